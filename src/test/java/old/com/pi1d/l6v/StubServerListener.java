package old.com.pi1d.l6v;

import java.security.Security;

import old.com.stubserver.StubServer;

import org.conscrypt.Conscrypt;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in when a test JVM starts (surefire's listener), before any test builds the app:
 * the app's first start, as on a phone, finds its servers up.
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // the server's TLS is Conscrypt's, the provider that the app's connections use under Robolectric
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        StubServer.start();
    }
}
