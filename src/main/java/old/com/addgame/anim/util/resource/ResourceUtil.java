/*
 * Static helpers that resolve the app's resources by name through Resources.getIdentifier in the
 * context's package, log an error when a name is missing, and return 0 or null instead of
 * throwing. The id lookups are the base: getLayoutId goes through resolveLayoutId and feeds
 * inflateLayout, getStringId feeds getString2, and getColorId feeds getColor. Besides these
 * lookups there are helpers for dp conversion, the status bar height, app icons and bitmap loading
 * and rounding.
 */
package old.com.addgame.anim.util.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceUtil {

    private static final String TAG = "ResourceUtil";
    public static boolean debugMode = false;
    public static boolean verboseMode = false;

    public static int dpToPx(Context context, float f) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) ((f * context.getResources().getDisplayMetrics().density)+0.5f);
    }


    public static View inflateLayout(Context context, String layoutName) {
        int layoutID = getLayoutId(context, layoutName);
        if (layoutID == 0) {
            Log.e(TAG, "layout not exist:" + layoutName);
            return null;
        }
        // Inflating with no parent means the root's layout_ attributes from the XML are not
        // applied to the returned view.
        return LayoutInflater.from(context).inflate(layoutID, null);
    }


    /**
     * 获取id
     */
    public static int getViewId(Context mcontext, String idName) {
        int id = mcontext.getResources().getIdentifier(idName, "id", mcontext.getPackageName());
        if (id == 0) {
            Log.e(TAG, "view id " + " not exist:" + idName);
        }
        return id;
    }


    /**
     * @return 得到string的值
     */
    public static String getString2(Context context, String strName) {
        // Two failures give null: a name with no id, and a NotFoundException raised by getString.
        int strId = getStringId(context, strName);
        try {
            if (strId != 0) {
                return context.getResources().getString(strId);
            } else {
                Log.e(TAG, " string is not exists:" + strName);
                return null;
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "e:" + e.getLocalizedMessage());
            return null;
        }
    }


    /**
     * 获取图片的id
     */
    public static int getDrawableId(Context context, String id) {
        int resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, " drawable is not exists:" + id);
        }
        return resId;
    }

    /**
     * 获取string的id
     */
    public static int getStringId(Context context, String resName) {
        int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, " color is not exists:" + resName);
        }
        return resId;

    }

    /**
     * @return anim的id
     */
    public static int getAnimId(Context context, String id) {
        int resId = context.getResources().getIdentifier(id, "anim", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, "anim is not exists:" + id);
        }
        return resId;
    }


    /**
     * @return style的id
     */
    public static int getStyleId(Context context, String id) {
        int resId = context.getResources().getIdentifier(id, "style", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, " style is not exists:" + id);
        }
        return resId;
    }

    /**
     * @return Layout Id
     */
    public static int getLayoutId(Context context, String id) {
        return resolveLayoutId(context, id);
    }


    /**
     * 获取layoutresID
     */
    private static int resolveLayoutId(Context context, String id) {
        int resId = context.getResources().getIdentifier(id, "layout", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, "getIdofLayout: no exits " + id);
        }
        return resId;
    }

    /**
     * @return color的id
     */
    public static int getColorId(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, " color is not exists:" + name);
        }
        return resId;
    }

    /**
     * @return color by name, 0 (transparent) when missing
     */
    public static int getColor(Context context, String name) {
        int resId = getColorId(context, name);
        // 0 stands for both a missing name and a color that really is transparent, so callers
        // cannot tell them apart.
        return resId == 0 ? 0 : context.getResources().getColor(resId);
    }

    /**
     * @return a dimen by name, in pixels; 0 when missing
     */
    public static int getDimen(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        if (resId == 0) {
            Log.e(TAG, " dimen is not exists:" + name);
            return 0;
        }
        // getDimensionPixelSize rounds to whole pixels and makes any nonzero size at least 1 px.
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The app's text typeface: the platform default.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static int getStatusBarHeight() {
        // Reads the system resources, not the app's, so no Context is needed; it returns 0 when
        // the platform defines no such dimen.
        Resources res = Resources.getSystem();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId == 0 ? 0 : res.getDimensionPixelSize(resId);
    }

    public static Drawable getAppIcon(String packageName, Context context) {
        try {
            // An unknown package makes getApplicationIcon throw; that exception and any other are
            // turned into null.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            Log.e(TAG, "app icon not found:" + packageName);
            return null;
        }
    }

    /**
     * A bitmap from a drawable name, else from an assets path; null when neither exists.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId != 0) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        // The drawable name is tried first; the stream is closed by try-with-resources, and
        // decodeStream returns null without throwing when the data cannot be decoded.
        try (java.io.InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "bitmap not exists:" + name);
            return null;
        }
    }

    /**
     * A copy of bitmap with corners rounded by rx, ry pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int rx, int ry) {
        // ARGB_8888 gives the output an alpha channel for the transparent corners; the source
        // bitmap is only read.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded shape is drawn first as a mask; SRC_IN then keeps source pixels only where
        // the mask is opaque, which cuts away the corners.
        canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

}
