// Stand-in for the support library's ResourcesCompat (no served artifact has it): only the member
// that the app calls, handing on to the framework's Resources.getDrawable(id, theme).
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    /**
     * Always passes the theme on, unlike ResourcesCompat, which drops it below API 21.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
