// Stand-in for play-services-ads 19.x com.google.android.gms.ads.formats.NativeAdOptions.
package old.com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

    /**
     * No getters, unlike the SDK's, so the chosen options reach nothing.
     */
    private final int mediaAspectRatio;
    private final boolean customMuteThisAd;

    private NativeAdOptions(Builder b) {
        mediaAspectRatio = b.mediaAspectRatio;
        customMuteThisAd = b.customMuteThisAd;
    }

    public static final class Builder {
        private int mediaAspectRatio;
        private boolean customMuteThisAd;

        public Builder setMediaAspectRatio(int ratio) {
            mediaAspectRatio = ratio;
            return this;
        }

        public Builder setRequestCustomMuteThisAd(boolean request) {
            customMuteThisAd = request;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
