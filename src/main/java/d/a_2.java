package d;

import android.content.Context;
import android.content.Intent;

import t4.p_2;

/**
 * Subclasses build the Intent in a, may answer early in b, and turn resultCode and Intent into
 * output in c.
 */
public abstract class a_2 {
    public abstract Intent a(Context context, Object input);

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
    public a_3 b(Context context, Object input) {
        p_2.f(context, "context");
        return null;
    }

    public abstract Object c(int resultCode, Intent intent);
}
