// Stand-in for the AppLovin SDK 9.x com.applovin.nativeAds.AppLovinNativeAdService: loads one
// placeholder native ad whose image is written to the cache dir.
package old.com.applovin.nativeAds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

public class AppLovinNativeAdService {
    private final Context context;

    public AppLovinNativeAdService(Context context) {
        this.context = context;
    }

    public void loadNextAd(final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = new File(context.getCacheDir(), "applovin_placeholder.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.LTGRAY);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(32);
                canvas.drawText("Ad", 40, 42, paint);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                listener.onNativeAdsFailedToLoad(-1);
                return;
            }
            listener.onNativeAdsLoaded(Collections.singletonList(new AppLovinNativeAd("file://" + file.getAbsolutePath())));
        });
    }
}
