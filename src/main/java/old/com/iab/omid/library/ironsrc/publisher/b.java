package old.com.iab.omid.library.ironsrc.publisher;

import android.os.Handler;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import old.com.iab.omid.library.ironsrc.adsession.AdSessionContext;
import old.com.iab.omid.library.ironsrc.adsession.VerificationScriptResource;
import old.com.iab.omid.library.ironsrc.b.c;
import old.com.iab.omid.library.ironsrc.d.d;

import org.json.JSONObject;

/**
 * Implementation of {@link AdSessionStatePublisher} that creates and owns its own WebView
 */
public class b extends AdSessionStatePublisher {

    private final String d_4;
    private WebView a;
    /**
     * Time the content was loaded, from d.a(). It stays null until i() runs.
     */
    private Long b_4 = null;
    private Map<String, VerificationScriptResource> c_4;

    /**
     * Construct the publisher with given set of VerificationScripts and content string
     *
     * @param resourceMap map of {@link VerificationScriptResource}
     *                    for all the verification scripts
     *                    to be injected into the WebView
     * @param html        content loaded into the WebView
     */
    public b(Map<String, VerificationScriptResource> resourceMap, String html) {
        c_4 = resourceMap;
        d_4 = html;
    }

    /**
     * Creates the WebView and loads the content
     */
    @Override
    public void a() {
        super.a();
        // super.a() does nothing, so the WebView is created only in i().
        i();
    }

    /**
     * Start the given adSession, passing the injected resources as extra data.
     */
    @Override
    public void a(old.com.iab.omid.library.ironsrc.adsession.a adSession, AdSessionContext context) {
        JSONObject injectedResourcesList = new JSONObject();
        Map<String, VerificationScriptResource> injectedResources = context.getInjectedResourcesMap();
        for (String key : injectedResources.keySet()) {
            old.com.iab.omid.library.ironsrc.d.b.a(injectedResourcesList, key, injectedResources.get(key));
        }
        a(adSession, context, injectedResourcesList);
    }

    /**
     * Clears the webView and destroys it after a delay
     */
    @Override
    public void b() {
        super.b();
        // Destroy the WebView no sooner than 2 s from now and 4 s after it was loaded.
        final long startLimitMillis = 4 * 1000;
        final long endLimitMillis = 2 * 1000;
        // For example, content loaded 1500 ms ago gives 4000 - 1500 = 2500 ms. Content never
        // loaded gives 0, which is raised to 2000 ms.
        long delay = startLimitMillis -
                (b_4 == null ? startLimitMillis : (TimeUnit.MILLISECONDS.convert(d.a() - b_4, TimeUnit.NANOSECONDS)));

        // The Handler binds to the calling thread's Looper, so b() must run on a thread that has
        // one.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            // Captures the WebView now, because the field is nulled below before the runnable
            // runs.
            private WebView b_3 = a;

            @Override
            public void run() {
                b_3.destroy();
            }
        };
        handler.postDelayed(runnable, Math.max(delay, endLimitMillis));
        a = null;
    }

    /**
     * Creates the webView, loads the content and then the verification script URLs
     */
    void i() {
        a = new WebView(c.a().b());
        a.getSettings().setJavaScriptEnabled(true);
        // Attached before loading so base-class calls through getWebView() reach this WebView.
        a(a);
        old.com.iab.omid.library.ironsrc.b.d.a().a(a, d_4);
        for (String key : c_4.keySet()) {
            String urlInString = c_4.get(key).getResourceUrl().toExternalForm();
            old.com.iab.omid.library.ironsrc.b.d.a().a(a, urlInString, key);
        }
        // Stamped after the content and scripts are queued, so the destroy delay counts from here.
        b_4 = d.a();
    }

}
