package stub.device;

import android.content.pm.ProviderInfo;
import android.provider.CalendarContract;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.shadows.ShadowContentResolver;

import om.gov.moh.phr.models.App;

/**
 * The app's Application (models.App) on the Robolectric host, with what a device has and the host
 * lacks put in place: the calendar provider (CalendarProvider) under CalendarContract's authority,
 * and the content provider that the manifest declares for Picasso (a device makes it at the app's
 * start, the host does not; Picasso.get() takes the app's context from it).
 * Named in robolectric.properties (application=), so every test and the start run on it.
 */
public class HostApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        CalendarProvider calendar = new CalendarProvider();
        calendar.attachInfo(this, info);
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, calendar);
        ProviderInfo picasso = new ProviderInfo();
        picasso.authority = getPackageName() + ".com.squareup.picasso";
        new PicassoProvider().attachInfo(this, picasso);
    }
}
