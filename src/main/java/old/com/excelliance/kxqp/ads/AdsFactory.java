package old.com.excelliance.kxqp.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the ads of one source. getAD: 1 native, 2 interstitial, 7 reward; any other type gives null.
 * The slot data (source, upload flag, bid) is set by the ad managers from the "adSwitcher" prefs.
 */
public abstract class AdsFactory {
    private int ad_source;
    private int ad_flag_upload;
    private String ad_bid;
    private final List<Object> ads = new ArrayList<>();

    protected abstract NativeAd newNativeAd();

    protected abstract InterstitialAd newInterstitialAd();

    protected abstract RewardAd newRewardAd();

    public Object getAD(int type) {
        Object ad;
        switch (type) {
            case 1:
                ad = newNativeAd();
                break;
            case 2:
                ad = newInterstitialAd();
                break;
            case 7:
                ad = newRewardAd();
                break;
            default:
                return null;
        }
        ads.add(ad);
        return ad;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    /** Resumes the rewarded ads this factory made. */
    public void resumAd() {
        for (Object ad : ads) {
            if (ad instanceof RewardAd) {
                ((RewardAd) ad).resume();
            }
        }
    }

    /** Destroys every ad this factory made. */
    public void destory() {
        for (Object ad : ads) {
            if (ad instanceof NativeAd) {
                ((NativeAd) ad).destroy();
            } else if (ad instanceof InterstitialAd) {
                ((InterstitialAd) ad).destroy();
            } else if (ad instanceof RewardAd) {
                ((RewardAd) ad).destroy();
            }
        }
        ads.clear();
    }
}
