package old.com.excelliance.kxqp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Background helpers (also called by reflection: setBackgroundDrawable(int, View, Resources)). */
public class Versioning {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) view.setBackground(drawable);
    }

    /** The drawable resId from res as the background of view; resId 0 clears it. */
    public static void setBackgroundDrawable(int resId, View view, Resources res) {
        if (view == null) return;
        view.setBackground(resId != 0 ? res.getDrawable(resId, null) : null);
    }

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        setBackgroundDrawable(resId, view, context.getResources());
    }
}
