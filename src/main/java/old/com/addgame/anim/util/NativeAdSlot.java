package old.com.addgame.anim.util;

import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.NativeAd;

/**
 * One banner slot of the home carousel: its position, the ad factory and source serving it, the
 * loaded native ad, its view, and the texts shown under it (adViews: 0 = title, 1 = button).
 */
public class NativeAdSlot {
    public int position;
    public int priority;
    public String adKey;
    public AdsFactory adsFactory;
    public NativeAd nativeAd;
    public ViewGroup adView;
    public SparseArray<String> adViews = new SparseArray<>();
    public boolean loaded;
    private int ad_source;
    private String ad_bid;
    private int ad_flag_upload;

    public NativeAdSlot(int position) {
        this.position = position;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    /** Takes the source, bid and upload flag the factory was set up with. */
    public void cloneBaseData(AdsFactory factory) {
        if (factory == null) return;
        ad_source = factory.getAd_source();
        ad_bid = factory.getAd_bid();
        ad_flag_upload = factory.getAd_flag_upload();
    }

    /** The index that keeps slots ordered by position (after slots of the same position). */
    public int findInsertIndex(List<NativeAdSlot> slots) {
        int i = 0;
        while (i < slots.size() && slots.get(i).position <= position) i++;
        return i;
    }
}
