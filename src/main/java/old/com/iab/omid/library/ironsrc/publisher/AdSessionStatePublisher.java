/*
 * Reports an ad session's lifecycle, visibility, focus, volume, errors and configuration to
 * JavaScript running in a WebView, by forwarding each call to the shared bridge returned by
 * b.d.a(). Every call passes the WebView currently stored in the holder a_4, which starts empty
 * and is replaced through a(WebView). Visibility calls are filtered by a reference time and a
 * small state machine, both reset by h(). Subclasses override a(), b() and the two-argument
 * session start to set up and tear down their own WebView.
 */
package old.com.iab.omid.library.ironsrc.publisher;

import android.webkit.WebView;

import old.com.iab.omid.library.ironsrc.adsession.AdEvents;
import old.com.iab.omid.library.ironsrc.adsession.AdSessionConfiguration;
import old.com.iab.omid.library.ironsrc.adsession.AdSessionContext;
import old.com.iab.omid.library.ironsrc.adsession.ErrorType;
import old.com.iab.omid.library.ironsrc.adsession.VerificationScriptResource;
import old.com.iab.omid.library.ironsrc.adsession.video.VideoEvents;
import old.com.iab.omid.library.ironsrc.b.c;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdSession state publisher
 */
public abstract class AdSessionStatePublisher {

    /**
     * Ad visibility state: h() resets it to AD_STATE_IDLE, and the visibility methods move it to
     * AD_STATE_VISIBLE or AD_STATE_NOTVISIBLE.
     */
    enum a {
        AD_STATE_IDLE, AD_STATE_VISIBLE, AD_STATE_NOTVISIBLE
    }

    /**
     * Holds the WebView that every bridge call targets; getWebView() and e() read it through
     * get(), and b() empties it through clear().
     */
    private old.com.iab.omid.library.ironsrc.e.b a_4;
    private VideoEvents c_3;
    private AdEvents b_3;
    private a d_3;
    /**
     * Reference time taken in h(); visibility events stamped earlier than it are ignored.
     */
    private long e;

    public AdSessionStatePublisher() {
        // Runs before the holder is created so that the state starts as AD_STATE_IDLE and the
        // reference time is the construction time.
        h();
        a_4 = new old.com.iab.omid.library.ironsrc.e.b(null);
    }

    public void a() {
    }

    public void a(float volume) {
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView(), volume);
    }

    /**
     * Set WebView
     */
    void a(WebView webView) {
        a_4 = new old.com.iab.omid.library.ironsrc.e.b(webView);
    }

    public void a(String js) {
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView(), js, (JSONObject) null);
    }

    /**
     * on adSession became visible
     */
    public void a(String adSessionId, long eventTime) {
        // A stale event is dropped: if h() recorded 100 and eventTime is 90, nothing is sent.
        if (eventTime < e)
            return;
        // No check of the current state here, so repeated visible events each reach the bridge.
        d_3 = a.AD_STATE_VISIBLE;
        old.com.iab.omid.library.ironsrc.b.d.a().b(getWebView(), adSessionId);
    }

    public void a(String js, JSONObject jsonObject) {
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView(), js, jsonObject);
    }

    /**
     * Set Ad events
     */
    public void a(AdEvents adEvents) {
        this.b_3 = adEvents;
    }

    /**
     * Inject session configuration
     */
    public void a(AdSessionConfiguration configuration) {
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView(), configuration.toJsonObject());
    }

    /**
     * Notify Error to JS
     */
    public void a(ErrorType error, String message) {
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView(), error, message);
    }

    /**
     * start session
     */
    public void a(old.com.iab.omid.library.ironsrc.adsession.a adSession, AdSessionContext context) {
        a(adSession, context, null);
    }

    /**
     * start session with data
     */
    protected void a(old.com.iab.omid.library.ironsrc.adsession.a adSession, AdSessionContext context, JSONObject jsonObject) {
        // The payload is props (environment, session type, device info, supported ids, partner and
        // app info, optional custom data), the verification parameters keyed by vendor key, and
        // the caller's extra JSON.
        String id = adSession.getAdSessionId();
        JSONObject props = new JSONObject();
        old.com.iab.omid.library.ironsrc.d.b.a(props, "environment", "app");
        old.com.iab.omid.library.ironsrc.d.b.a(props, "adSessionType", context.getAdSessionContextType());
        old.com.iab.omid.library.ironsrc.d.b.a(props, "deviceInfo", old.com.iab.omid.library.ironsrc.d.a.d());
        JSONArray supports = new JSONArray();
        supports.put("clid");
        supports.put("vlid");
        old.com.iab.omid.library.ironsrc.d.b.a(props, "supports", supports);
        JSONObject omidNativeInfo = new JSONObject();
        old.com.iab.omid.library.ironsrc.d.b.a(omidNativeInfo, "partnerName", context.getPartner().getName());
        old.com.iab.omid.library.ironsrc.d.b.a(omidNativeInfo, "partnerVersion", context.getPartner().getVersion());
        old.com.iab.omid.library.ironsrc.d.b.a(props, "omidNativeInfo", omidNativeInfo);

        JSONObject app = new JSONObject();
        old.com.iab.omid.library.ironsrc.d.b.a(app, "libraryVersion", "1.2.22-Ironsrc");
        // The app id is the package name of the application context held by c.a().b().
        old.com.iab.omid.library.ironsrc.d.b.a(app, "appId", c.a().b().getApplicationContext().getPackageName());
        old.com.iab.omid.library.ironsrc.d.b.a(props, "app", app);

        // The customReferenceData key is left out entirely when the context has none.
        if (null != context.getCustomReferenceData())
            old.com.iab.omid.library.ironsrc.d.b.a(props, "customReferenceData", context.getCustomReferenceData());

        JSONObject verificationScriptResources = new JSONObject();
        for (VerificationScriptResource resource : context.getVerificationScriptResources()) {
            old.com.iab.omid.library.ironsrc.d.b.a(verificationScriptResources, resource.getVendorKey(), resource.getVerificationParameters());
        }
        // The two-argument overload passes null as the extra data; subclass b passes its injected
        // resources instead.
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView(), id, props, verificationScriptResources, jsonObject);
    }

    /**
     * Set video events
     */
    public void a(VideoEvents videoEvents) {
        this.c_3 = videoEvents;
    }

    /**
     * set is foregrounded
     */
    public void a(boolean isFocused) {
        // Focus changes are sent only while the holder has a WebView.
        if (e()) {
            String focusState = isFocused ? "foregrounded" : "backgrounded";
            old.com.iab.omid.library.ironsrc.b.d.a().c(getWebView(), focusState);
        }
    }

    public void b() {
        // Subclass b calls this first, then schedules destruction of its own WebView.
        a_4.clear();
    }

    /**
     * Update Ad state not visible
     */
    public void b(String adSessionId, long eventTime) {
        // Unlike the visible case, a repeat is suppressed: two not-visible events in a row send
        // only the first until a visible event or h() changes the state.
        if (eventTime < e || d_3 == a.AD_STATE_NOTVISIBLE)
            return;
        d_3 = a.AD_STATE_NOTVISIBLE;
        old.com.iab.omid.library.ironsrc.b.d.a().b(getWebView(), adSessionId);
    }

    public AdEvents c() {
        return b_3;
    }

    public VideoEvents d() {
        return c_3;
    }

    public boolean e() {
        WebView webView = a_4.get();
        return webView != null;
    }

    public void f() {
        old.com.iab.omid.library.ironsrc.b.d.a().a(getWebView());
    }

    public void g() {
        old.com.iab.omid.library.ironsrc.b.d.a().b(getWebView());
    }

    public WebView getWebView() {
        return a_4.get();
    }

    public void h() {
        // Resets both the reference time and the state, so later events must be newer than this
        // call.
        e = old.com.iab.omid.library.ironsrc.d.d.a();
        d_3 = a.AD_STATE_IDLE;
    }
}
