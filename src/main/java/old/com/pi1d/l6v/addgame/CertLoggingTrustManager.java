/*
 * Builds a TLS socket factory whose server checks run two checks on each presented certificate,
 * validity dates and a signature check against the certificate's own key, and only log their
 * failures. The whole chain then goes to the platform's default trust manager, and any exception
 * from it is what fails the check. createSslSocketFactory installs a fresh instance as the only
 * trust manager of a TLS context. defaultTrustManager is looked up again on every server check, so
 * no trust state is cached between handshakes.
 */
package old.com.pi1d.l6v.addgame;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertLoggingTrustManager implements X509TrustManager {

    public static SSLSocketFactory createSslSocketFactory() throws NoSuchAlgorithmException,
            KeyManagementException {
        // "TLS" lets the provider pick the protocol versions. Null key managers mean no client
        // certificate is offered, and a fresh SecureRandom seeds the context.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new CertLoggingTrustManager()},
                new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * The platform's default trust manager, which does the actual chain validation.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system's installed trust anchors.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is returned; if none is
            // present the loop falls through to the exception below.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // The lookup errors are wrapped so callers only deal with CertificateException, which
            // matches the checkServerTrusted signature.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /**
     * Client certificates are not inspected; the method returns normally for any input.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {

        if (x509Certificates != null) {
            for (X509Certificate cert : x509Certificates) {
                try {
                    // A date failure is only logged with the exception's message, and the loop
                    // goes on to the signature step for the same certificate.
                    cert.checkValidity();
                } catch (CertificateExpiredException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
                } catch (CertificateNotYetValidException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
                }
                try {
                    // This passes only when the certificate was signed with its own public key, as
                    // a self-signed one is. Every failure here is logged or ignored, and none is
                    // rethrown.
                    cert.verify(cert.getPublicKey());
                } catch (CertificateExpiredException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
                } catch (CertificateNotYetValidException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
                } catch (CertificateException e) {
                    Log.w("X509TrustManager", "Throw checkClientTrusted: " + e.getLocalizedMessage());
                } catch (NoSuchAlgorithmException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: NoSuchAlgorithmException:" + e.getLocalizedMessage());
                } catch (InvalidKeyException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: InvalidKeyException:" + e.getLocalizedMessage());
                } catch (NoSuchProviderException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: NoSuchProviderException:" + e.getLocalizedMessage());
                } catch (SignatureException e) {
                    Log.w("X509TrustManager",
                            "checkServerTrusted: SignatureException:" + e.getLocalizedMessage());
                } catch (Exception e) {
                    // Ignore
                }
            }
            // A null or empty chain skips the default check, and the method returns normally.
            // Otherwise any CertificateException from the platform manager propagates to the
            // caller.
            if (x509Certificates.length > 0) {
                defaultTrustManager().checkServerTrusted(x509Certificates, s);
            }
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array tells the peer that no particular issuers are listed as accepted.
        return new X509Certificate[0];
    }
}
