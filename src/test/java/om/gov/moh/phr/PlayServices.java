package om.gov.moh.phr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

/**
 * Test helper: puts Google Play services and the Play Store on the Robolectric device, the way a
 * phone has them. The real availability check (play-services-basement) accepts only packages
 * signed with Google's certificate, so they carry the first certificate that the library itself
 * knows as Google's.
 */
public final class PlayServices {
    private PlayServices() {
    }

    public static void install(Context context) throws Exception {
        Field known = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzb");
        known.setAccessible(true);
        Signature google = new Signature((byte[]) ((Iterable<?>) known.get(null)).iterator().next());
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = Integer.MAX_VALUE;
            info.signatures = new Signature[]{google};
            info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(info.signingInfo).setSignatures(info.signatures);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            info.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }
}
