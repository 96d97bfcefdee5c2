/*
 * Null-tolerant helpers for views found by resource name. The two finders turn the name into an id
 * through ResourceUtil and search an Activity or a view tree. The setters apply a color, drawable
 * or image only when the view is non-null; otherwise they log the caller's tag so the missing view
 * can be traced.
 */
package old.com.addgame.anim.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class ViewUtils {

    /**
     * 从Activity查找View
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewByNameInActivity(String name, Activity activity) {
        if (activity != null) {
            // The result takes whatever view type the caller assigns it to; a wrong type fails
            // with ClassCastException at the call site.
            return activity.findViewById(ResourceUtil.getViewId(activity, name));
        }
        return null;
    }

    /**
     * 从View查找view
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewByNameInView(String name, View parentView) {
        if (parentView != null) {
            // The id is resolved with the parent view's own context.
            return parentView.findViewById(ResourceUtil.getViewId(parentView.getContext(), name));
        }
        return null;
    }

    public static void setBackgroundColor(View view, int color, String tag) {
        if (view != null) {
            view.setBackgroundColor(color);
        } else {
            Log.e("ViewUtils", "setBgColor: view==null:" + tag);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable, String tag) {
        if (view != null) {
            // setBackground exists only from API 16; older versions use the deprecated setter,
            // which is why the deprecation warning is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {    //4.1（api16）及以上使用setBackground
                view.setBackground(drawable);
            } else {    //低于4.1的，使用setBackgroundDrawable
                view.setBackgroundDrawable(drawable);
            }
        } else {
            Log.e("ViewUtils", "setBgDrawable: view==null:" + tag);
        }
    }

    public static void setImageSource(ImageView imageView, Drawable drawable, String tag) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        } else {
            Log.e("ViewUtils", "setImageSrc: imageView==null:" + tag);
        }
    }

    public static void setTextColor(TextView textView, int color, String tag) {
        if (textView != null) {
            textView.setTextColor(color);
        } else {
            Log.e("ViewUtils", "setTextColor: view==null:" + tag);
        }
    }
}
