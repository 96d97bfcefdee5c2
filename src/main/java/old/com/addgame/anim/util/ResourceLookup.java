/*
 * Resolves colors, drawables and layouts by name with an optional suffix: each lookup first tries
 * the name plus the suffix and falls back to the plain name when that id is 0. The suffix is one
 * static value shared by every caller and set through setResourceSuffix. For example, with suffix
 * "_dark", getColorByName(ctx, "title") tries "title_dark" and then "title".
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class ResourceLookup {
    /**
     * Process-wide; changing it affects every later lookup. Setting it to null makes each lookup
     * try the name followed by "null" before falling back.
     */
    private static String resourceSuffix = "";

    public static int getColor(Context ctx, final int resId) {
        // Id 0 means the name lookup failed; the returned 0 is a fully transparent ARGB color.
        if (resId != 0) {
            return ctx.getResources().getColor(resId);
        } else {
            Log.e("Style", "getColor: no exist "+resId);
            return 0;
        }
    }

    public static int getColorByName(Context ctx, final String colorName) {
        int colorId = ResourceUtil.getColorId(ctx, colorName + resourceSuffix);
        return getColor(ctx, colorId == 0 ? ResourceUtil.getColorId(ctx, colorName) : colorId);
    }

    /**
     * 获取当前资源的后缀名称
     */
    public static String getResourceSuffix() {
        return resourceSuffix;
    }

    /**
     * 设置当前资源后缀的名称
     */
    public static void setResourceSuffix(String resourceSuffix) {
        ResourceLookup.resourceSuffix = resourceSuffix;
    }

    public static Drawable getDrawable(Context ctx, final int resId) {
        if (resId != 0) {
            // The two-argument form with a null theme exists from Lollipop on; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return ctx.getResources().getDrawable(resId, null);
            }else {
                return ctx.getResources().getDrawable(resId);
            }
        } else {
            Log.e("Style", "getDrawable: no exist "+resId);
            // A missing drawable gives a transparent ColorDrawable instead of null, so callers can
            // apply the result directly.
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    public static Drawable getDrawableByName(Context ctx, final String drawableName) {
        int drawableId = ResourceUtil.getDrawableId(ctx, drawableName + resourceSuffix);
        return getDrawable(ctx, drawableId == 0 ? ResourceUtil.getDrawableId(ctx, drawableName) : drawableId);
    }

    public static View findViewByName(Context activity, String viewName) {
        // Inflates a new view tree on each call rather than searching existing views; returns null
        // when neither name inflates.
        View view = ResourceUtil.inflateLayout(activity, viewName + resourceSuffix);
        if (view == null) {
            view = ResourceUtil.inflateLayout(activity, viewName);
        }
        return view;
    }

    public static int getDrawableId(Context mContext, String drawableName) {
        int drawableId = ResourceUtil.getDrawableId(mContext, drawableName + resourceSuffix);
        if (drawableId == 0) {
            drawableId = ResourceUtil.getDrawableId(mContext, drawableName);
        }
        return drawableId;
    }

    public static int getColorId(Context mContext, String colorName) {
        int colorId = ResourceUtil.getColorId(mContext, colorName + resourceSuffix);
        if (colorId == 0) {
            colorId = ResourceUtil.getColorId(mContext, colorName);
        }
        return colorId;
    }
}
