package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Launches the given Intent as is; parseResult wraps resultCode and a possibly null Intent
 * without interpreting them. getSynchronousResult keeps the base null.
 */
public final class g_2 extends d.a_2 {
    public static final a_2 a = new a_2(null);

    public static final class a_2 {

        private a_2() {
        }

        public a_2(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return d(context, (Intent) input);
    }

    public Intent d(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "input");
        return intent;
    }
}
