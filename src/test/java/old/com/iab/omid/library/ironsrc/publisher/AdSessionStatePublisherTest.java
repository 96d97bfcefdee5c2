/*
 * Robolectric tests of AdSessionStatePublisher and of b over WebViews. Each publisher call is
 * observed as the javascript: URL it loads, which starts with the bridge prefix. recording()
 * builds a bare publisher whose WebView records those URLs with the prefix removed, and args()
 * parses a call back into a JSON array. The cases cover b's WebView setup and session start, time-
 * and repeat-based dropping of visibility events, the order of session calls until the WebView is
 * cleared, and the delayed destruction of b's WebView.
 */
package old.com.iab.omid.library.ironsrc.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import old.com.iab.omid.library.ironsrc.adsession.AdSessionConfiguration;
import old.com.iab.omid.library.ironsrc.adsession.AdSessionContext;
import old.com.iab.omid.library.ironsrc.adsession.ErrorType;
import old.com.iab.omid.library.ironsrc.adsession.Partner;
import old.com.iab.omid.library.ironsrc.adsession.VerificationScriptResource;
import old.com.iab.omid.library.ironsrc.b.c;
import old.com.iab.omid.library.ironsrc.d.d;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSessionStatePublisherTest {
    private static final String BRIDGE = "javascript: omidBridge.";
    private Application app;
    private final List<String> calls = new ArrayList<>();
    private VerificationScriptResource script;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        c.a().a(app);
        script = new VerificationScriptResource("vendorA", new URL("https://verify.example.com/a.js"), "p=1");
    }

    /** A publisher over a WebView that records every JavaScript call it is given. */
    private AdSessionStatePublisher recording() {
        AdSessionStatePublisher p = new AdSessionStatePublisher() {
        };
        // The overridden loadUrl loads nothing. It stores each URL with the prefix's length cut
        // off the front, so the list holds bare calls such as setState("foregrounded").
        p.a(new WebView(app) {
            @Override
            public void loadUrl(String url) {
                calls.add(url.substring(BRIDGE.length()));
            }
        });
        return p;
    }

    /** The arguments of a bridge call, e.g. startSession("id",{..}) -> ["id",{..}]. */
    private static JSONArray args(String url, String method) throws Exception {
        String prefix = BRIDGE + method + "(";
        assertTrue(url, url.startsWith(prefix));
        // The last character, the closing parenthesis, is dropped and the rest is bracketed so
        // JSONArray can parse the comma-separated arguments. The assert first checks the method
        // name.
        return new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]");
    }

    @Test
    public void ownWebViewLoadsContentInjectsScriptsAndStartsSession() throws Exception {
        b publisher = new b(Collections.singletonMap("vendorA", script), "<html>ad</html>");
        // After a() the test expects JavaScript enabled, the HTML loaded with a base URL, and the
        // last URL to be the injection of vendorA's script URL with its vendor key.
        publisher.a();

        WebView webView = publisher.getWebView();
        assertTrue(publisher.e());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("<html>ad</html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        JSONArray inject = args(shadowOf(webView).getLastLoadedUrl(), "injectVerificationScript");
        assertEquals("https://verify.example.com/a.js", inject.getString(0));
        assertEquals("vendorA", inject.getString(1));

        old.com.iab.omid.library.ironsrc.adsession.a session = new old.com.iab.omid.library.ironsrc.adsession.a();
        publisher.a(session, new AdSessionContext(new Partner("Ironsrc", "7.1"),
                Collections.singletonList(script), "ref-42", "html"));
        // startSession takes, in order, the session id, the properties, the verification
        // parameters by vendor and the extra data. The properties pinned include environment,
        // session type, supports, partner and library version.
        JSONArray start = args(shadowOf(webView).getLastLoadedUrl(), "startSession");
        assertEquals(session.getAdSessionId(), start.getString(0));
        JSONObject props = start.getJSONObject(1);
        assertEquals("app", props.getString("environment"));
        assertEquals("html", props.getString("adSessionType"));
        assertEquals("[\"clid\",\"vlid\"]", props.getJSONArray("supports").toString());
        assertEquals("Ironsrc", props.getJSONObject("omidNativeInfo").getString("partnerName"));
        assertEquals("7.1", props.getJSONObject("omidNativeInfo").getString("partnerVersion"));
        assertEquals(app.getPackageName(), props.getJSONObject("app").getString("appId"));
        assertEquals("1.2.22-Ironsrc", props.getJSONObject("app").getString("libraryVersion"));
        assertEquals("ref-42", props.getString("customReferenceData"));
        assertEquals("p=1", start.getJSONObject(2).getString("vendorA"));
        // b passes the injected resources, by vendor key, as the extra data
        assertTrue(start.getJSONObject(3).has("vendorA"));

        // the base start has no extra data; no reference data leaves the key out
        AdSessionStatePublisher base = recording();
        base.a(session, new AdSessionContext(new Partner("Ironsrc", "7.1"),
                Collections.<VerificationScriptResource>emptyList(), null, "native"));
        // The recorded calls lack the prefix, so it is added back for args(). With no scripts,
        // index 2 is an empty object and index 3 is JSON null.
        JSONArray baseStart = args(BRIDGE + calls.get(0), "startSession");
        assertFalse(baseStart.getJSONObject(1).has("customReferenceData"));
        assertEquals(0, baseStart.getJSONObject(2).length());
        assertTrue(baseStart.isNull(3));
    }

    @Test
    public void visibilityDropsStaleEventsAndRepeatedNotVisible() {
        // beforeReset is read before the publisher exists and reduced by one, and the test expects
        // both events carrying it to be dropped.
        long beforeReset = d.a() - 1;
        AdSessionStatePublisher p = recording();
        p.a("s1", beforeReset);   // visible, older than the constructor's reset
        p.b("s1", beforeReset);   // not visible, older too
        assertEquals(0, calls.size());

        long now = d.a();
        p.a("s1", now);
        p.a("s1", now);           // visible repeats are forwarded
        p.b("s1", now);
        p.b("s1", now);           // a second not-visible in a row is not
        // Two visible events plus the first not-visible make three calls; the repeated not-visible
        // adds none.
        assertEquals(3, calls.size());
        p.a("s1", now);
        p.b("s1", now);           // not-visible again after a visible
        // A visible event in between lets the next not-visible through again, so these two add two
        // calls, five in all.
        assertEquals(5, calls.size());

        p.h();                    // reset: new cutoff, idle state
        p.b("s1", now);
        // After h() the earlier now value is dropped, while a freshly read d.a() value passes and
        // is sent as setNativeViewHierarchy with the session id.
        assertEquals(5, calls.size());
        p.b("s1", d.a());
        assertEquals(6, calls.size());
        assertEquals("setNativeViewHierarchy(\"s1\")", calls.get(5));
    }

    @Test
    public void sessionCallsReachWebViewUntilItIsCleared() throws Exception {
        AdSessionStatePublisher p = recording();
        p.a(new AdSessionConfiguration("native"));
        p.a(true);
        p.a(false);
        p.a(0.5f);
        p.a("loaded", new JSONObject().put("skippable", true));
        p.a(ErrorType.VIDEO, "stalled");
        p.g();
        p.f();
        // Each call maps to one bridge method in call order. true and false become the
        // foregrounded and backgrounded states, and event data is passed as JSON.
        assertEquals(Arrays.asList(
                "init({\"impressionOwner\":\"native\"})",
                "setState(\"foregrounded\")",
                "setState(\"backgrounded\")",
                "setDeviceVolume(0.5)",
                "publishEvent(\"loaded\",{\"skippable\":true})",
                "error(\"VIDEO\",\"stalled\")",
                "publishImpressionEvent()",
                "finishSession()"), calls);

        p.b();
        // After b() the publisher has no WebView and e() is false. Later calls are not recorded,
        // so the count stays at eight.
        assertFalse(p.e());
        assertNull(p.getWebView());
        p.a(true);
        assertEquals(8, calls.size());
    }

    @Test
    public void ownWebViewIsDestroyedFourSecondsAfterLoad() {
        Map<String, VerificationScriptResource> none = Collections.emptyMap();
        b publisher = new b(none, "<html>ad</html>");
        publisher.a();
        WebView webView = publisher.getWebView();

        publisher.b();
        assertNull(publisher.getWebView());
        // b() clears getWebView at once, but the WebView itself is destroyed only four seconds
        // later: still alive after three, destroyed after one more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(webView).wasDestroyCalled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
