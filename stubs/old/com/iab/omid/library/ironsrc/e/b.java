// Stand-in for OMID (ironSource build) e.b: a weak holder of the ad WebView.
package old.com.iab.omid.library.ironsrc.e;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class b extends WeakReference<WebView> {
    public b(WebView webView) {
        super(webView);
    }
}
