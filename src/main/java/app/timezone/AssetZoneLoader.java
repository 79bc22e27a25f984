/*
 * Reads the TZDB data file named at construction from the app's assets and registers it as the
 * ThreeTen backport's zone rules provider when the backport asks its initializer for providers.
 */
package app.timezone;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

final class AssetZoneLoader extends ZoneRulesInitializer {
    private final Context context;
    private final String assetFileName;
    AssetZoneLoader(Context context, String assetFileName) {
        this.context = context;
        this.assetFileName = assetFileName;
    }

    @Override
    protected void initializeProviders() {
        InputStream is = null;
        TzdbZoneRulesProvider rules;
        try {
            is = context.getAssets().open(assetFileName);
            rules = new TzdbZoneRulesProvider(is);
        } catch (IOException error) {
            // A missing or unreadable asset becomes an IllegalStateException naming the file, so
            // the registration below is never reached.
            throw new IllegalStateException(assetFileName + " missing from assets", error);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        ZoneRulesProvider.registerProvider(rules);
    }

}
