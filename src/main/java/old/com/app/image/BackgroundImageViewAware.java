/*
 * Adapts Universal Image Loader's ImageViewAware so loaded images go into the ImageView's
 * background instead of its image. Each setter acts only on the main thread, with a live view, on
 * API 16+, and otherwise returns false to report that nothing was set.
 */
package old.com.app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class BackgroundImageViewAware extends ImageViewAware {

    public BackgroundImageViewAware(ImageView imageView) {
        this(imageView, true);
    }

    public BackgroundImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean setImageBitmap(Bitmap bitmap) {
        Log.d("BgImageViewAware", "setImageBitmap " + bitmap);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.d("BgImageViewAware", "viewRef = " + viewRef);
            if (viewRef != null) {
                // viewRef holds the view weakly, so get can return null once the view is gone.
                ImageView imageView = (ImageView) viewRef.get();
                if (imageView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The BitmapDrawable(Bitmap) constructor takes no Resources and is
                        // deprecated, which the suppression above covers.
                        imageView.setBackground(new BitmapDrawable(bitmap));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean setImageDrawable(Drawable drawable) {
        Log.d("BgImageViewAware", "setImageDrawable " + drawable);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.d("BgImageViewAware", "viewRef = " + viewRef);
            if (viewRef != null) {
                ImageView imageView = (ImageView) viewRef.get();
                if (imageView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.setBackground(drawable);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
