// Stand-in for play-services-ads 19.x com.google.android.gms.ads.formats.MediaView: shows the placeholder.
package old.com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private ImageView.ScaleType scaleType;

    public MediaView(Context context) {
        super(context);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // Kept but unused, unlike the SDK's image scaling.
        this.scaleType = scaleType;
    }
}
