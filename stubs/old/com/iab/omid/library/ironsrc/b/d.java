// Stand-in for OMID (ironSource build) b.d: the bridge that passes session calls to the ad WebView as
// JavaScript calls of a plain "omidBridge" object. A null WebView drops the call.
package old.com.iab.omid.library.ironsrc.b;

import android.webkit.WebView;

import org.json.JSONObject;

import old.com.iab.omid.library.ironsrc.adsession.ErrorType;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    private void call(WebView webView, String method, Object... args) {
        if (webView == null) return;
        StringBuilder js = new StringBuilder("javascript: omidBridge.").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(',');
            Object arg = args[i];
            js.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        webView.loadUrl(js.append(')').toString());
    }

    public void a(WebView webView, float volume) {
        call(webView, "setDeviceVolume", volume);
    }

    public void a(WebView webView, String event, JSONObject data) {
        call(webView, "publishEvent", event, data);
    }

    public void b(WebView webView, String adSessionId) {
        call(webView, "setNativeViewHierarchy", adSessionId);
    }

    public void a(WebView webView, JSONObject configuration) {
        call(webView, "init", configuration);
    }

    public void a(WebView webView, ErrorType error, String message) {
        call(webView, "error", error.toString(), message);
    }

    public void a(WebView webView, String adSessionId, JSONObject props, JSONObject verifications, JSONObject extra) {
        call(webView, "startSession", adSessionId, props, verifications, extra);
    }

    public void c(WebView webView, String state) {
        call(webView, "setState", state);
    }

    public void a(WebView webView) {
        call(webView, "finishSession");
    }

    public void b(WebView webView) {
        call(webView, "publishImpressionEvent");
    }

    public void a(WebView webView, String html) {
        if (webView != null) webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void a(WebView webView, String url, String key) {
        call(webView, "injectVerificationScript", url, key);
    }
}
