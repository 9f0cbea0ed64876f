// Stand-in for the support library's ContextCompat (no served artifact has it): only the members
// that the app calls, each handing on to the framework's own Context method.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    /**
     * Always calls Context.getColor, unlike ContextCompat, which falls back to Resources.getColor
     * below API 23.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
