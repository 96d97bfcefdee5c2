// Stand-in for play-services-ads 19.x com.google.android.gms.ads.formats.NativeAd (only its Image type).
package old.com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
