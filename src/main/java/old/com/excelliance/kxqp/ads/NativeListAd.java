package old.com.excelliance.kxqp.ads;

/**
 * A native ad that serves a list of ads (app-download ads report their progress with it).
 */
public abstract class NativeListAd extends NativeAd {
    public NativeListAd(AdsFactory factory) {
        super(factory);
    }
}
