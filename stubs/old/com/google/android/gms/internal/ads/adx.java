// Stand-in for the play-services-ads internal interface com.google.android.gms.internal.ads.adx: one
// mixing step over two byte arrays.
package old.com.google.android.gms.internal.ads;

interface adx {
    void a(byte[] in, byte[] in2);
}
