package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Input must be a String; createIntent and getSynchronousResult cast it and throw
 * ClassCastException otherwise.
 */
public final class f_2 extends a_2 {
    @Override
    public Intent createIntent(Context context, Object input) {
        return d(context, (String) input);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return e(context, (String) input);
    }

    public Intent d(Context context, String input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return new ActivityResultContracts.RequestMultiplePermissions().createIntent(context, new String[]{input});
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        int[] intArrayExtra;
        // -1 is the OK result code; 0 marks a granted permission
        if (intent == null || resultCode != -1 || (intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")) == null) {
            return Boolean.FALSE;
        }
        // True if any entry is 0; an empty result array gives false.
        boolean granted = false;
        for (int result : intArrayExtra) {
            if (result == 0) {
                granted = true;
            }
        }
        return granted;
    }

    public SynchronousResult<Object> e(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "input");
        // A 0 here returns TRUE without launching; otherwise null, so the intent from d is used.
        return ContextCompat.checkSelfPermission(context, str) == 0 ? new SynchronousResult<>(Boolean.TRUE) : null;
    }
}
