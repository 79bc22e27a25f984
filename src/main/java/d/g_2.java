package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import t4.i_2;
import t4.p_2;

/**
 * Launches the given Intent as is; c wraps resultCode and a possibly null Intent without
 * interpreting them. b keeps the base null.
 */
public final class g_2 extends d.a_2 {
    public static final a_2 a = new a_2(null);

    public static final class a_2 {

        private a_2() {
        }

        public a_2(i_2 marker) {
            this();
        }
    }

    @Override
    public ActivityResult c(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override
    public Intent a(Context context, Object input) {
        return d(context, (Intent) input);
    }

    public Intent d(Context context, Intent intent) {
        p_2.f(context, "context");
        p_2.f(intent, "input");
        return intent;
    }
}
