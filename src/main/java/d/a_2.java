package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import kotlin.jvm.internal.Intrinsics;

/**
 * Subclasses build the Intent in createIntent, may answer early in getSynchronousResult, and
 * turn resultCode and Intent into output in parseResult.
 */
public abstract class a_2 extends ActivityResultContract<Object, Object> {
    @Override
    public abstract Intent createIntent(Context context, Object input);

    public static final class a_3 {
        private final Object a;

        public a_3(Object value) {
            this.a = value;
        }

        public final Object a() {
            return this.a;
        }
    }

    // Immediate result, or null when the intent has to be launched
    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    @Override
    public abstract Object parseResult(int resultCode, Intent intent);
}
