/*
 * Both display methods build fresh options through options(), which also sets up the shared
 * ImageLoader with default settings the first time. displayImage targets an ImageView with caching
 * on. displayImageBg targets an ImageAware and lets the caller choose caching.
 */
package old.com.excelliance.kxqp.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal-Image-Loader wrapper: the loader is set up on first use; the three image resources are
 * shown while loading, on failure and for an empty uri (0 = none).
 */
public class ImageLoaderUtil {

    /**
     * Returns the singleton as it is; this method does no setup, which happens only inside
     * options().
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    private static DisplayImageOptions options(Context context, int loadingRes, int failRes, int emptyRes, boolean cache) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // The application context is used so the loader, which lives as long as the process,
            // does not hold on to an activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // The one cache flag switches memory and disk caching together.
        return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageOnFail(failRes)
                .showImageForEmptyUri(emptyRes).cacheInMemory(cache).cacheOnDisk(cache).build();
    }

    public static void displayImage(Context context, String uri, ImageView view, ImageLoadingListener listener,
                                    int loadingRes, int failRes, int emptyRes) {
        // The options argument is evaluated before displayImage runs, so the loader is set up by
        // the time it is used.
        ImageLoader.getInstance().displayImage(uri, view, options(context, loadingRes, failRes, emptyRes, true), listener);
    }

    public static void displayImageBg(Context context, String uri, ImageAware view, ImageLoadingListener listener,
                                      int loadingRes, int failRes, int emptyRes, boolean cache) {
        ImageLoader.getInstance().displayImage(uri, view, options(context, loadingRes, failRes, emptyRes, cache), listener);
    }
}
