/*
 * Wraps the platform default SSLSocketFactory from HttpsURLConnection and sets the enabled
 * protocols of each socket it creates to TLSv1, TLSv1.1 and TLSv1.2. Each createSocket overload
 * forwards to the same overload of the delegate and passes the result through enableTls. The
 * cipher-suite queries go straight to the delegate, so only the protocol list differs from the
 * default factory.
 */
package old.com.pi1d.l6v.addgame;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Replaces the socket's enabled protocol list rather than adding to it. A name the platform
     * does not support makes setEnabledProtocols throw IllegalArgumentException.
     */
    private static final String[] tlsProtocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};

    final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        // Captured once at construction, so a later change to the default factory does not affect
        // this instance.
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(tlsProtocols);
        }

        return socket;
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress localHost,
                               final int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress host,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port,
                               final boolean autoClose) throws IOException {
        // The layered form wraps an already connected socket, such as one opened through a proxy,
        // and gets the same protocol list.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
