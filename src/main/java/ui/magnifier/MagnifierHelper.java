/*
 * Creates a platform Magnifier attached to the given view.
 */
package ui.magnifier;

import android.view.View;
import android.widget.Magnifier;

/**
 * 放大镜方法
 */
public abstract class MagnifierHelper
{
    /*
     * 新建 Magnifier
     */
    @androidx.annotation.NonNull
    public static Magnifier create(final @androidx.annotation.NonNull View view)
    {
        // android.widget.Magnifier exists only from API level 28.
        return new Magnifier(view);
    }
}
