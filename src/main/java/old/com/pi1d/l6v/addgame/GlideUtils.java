/*
 * Loads an image URL into an ImageView through Glide with a placeholder resource, using animated
 * GIF decoding when the URL ends in .gif and a still bitmap otherwise.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

// GlideUtils类定义
public class GlideUtils {

    public static void loadGif(Context context, String url, int placeResId, ImageView target) {
        Glide.with(context).asGif().load(url).placeholder(placeResId).into(target);
    }

    public static void loadBitmap(Context context, String url, int placeResId, ImageView target) {
        Glide.with(context).asBitmap().load(url).placeholder(placeResId).into(target);
    }

    public static void loadImage(Context context, String url, int placeResId, ImageView target) {
        // The check is case-sensitive, so a URL ending in .GIF, or one with a query string after
        // .gif, takes the bitmap path; a null url throws.
        if (url.endsWith(".gif")) {
            loadGif(context, url, placeResId, target);
        } else {
            loadBitmap(context, url, placeResId, target);
        }
    }

}
