// Stand-in helper for play-services-ads: the plain placeholder every stand-in ad loads and shows.
package old.com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class PlaceholderAd {
    public static final String TEXT = "Ad";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    /** A plain view with the word "Ad". */
    public static TextView view(Context context) {
        TextView view = new TextView(context);
        view.setText(TEXT);
        return view;
    }

    /** SDK events arrive later on the main thread, as from a network load. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
