package d;

import android.content.Context;
import android.content.Intent;

import t4.p_2;

/**
 * Input must be a String; a and b cast it and throw ClassCastException otherwise.
 */
public final class f_2 extends a_2 {
    @Override
    public Intent a(Context context, Object input) {
        return d(context, (String) input);
    }

    @Override
    public a_2.a_3 b(Context context, Object input) {
        return e(context, (String) input);
    }

    public Intent d(Context context, String input) {
        p_2.f(context, "context");
        p_2.f(input, "input");
        return e_2.a.a(new String[]{input});
    }

    @Override
    public Boolean c(int resultCode, Intent intent) {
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

    public a_2.a_3 e(Context context, String str) {
        p_2.f(context, "context");
        p_2.f(str, "input");
        // A 0 here returns TRUE without launching; otherwise null, so the intent from d is used.
        return androidx.core.content.a_2.a(context, str) == 0 ? new a_2.a_3(Boolean.TRUE) : null;
    }
}
