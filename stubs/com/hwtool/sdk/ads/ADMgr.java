// Stand-in for the injected ad SDK com.hwtool.sdk.ads.ADMgr: records the interstitial requests it is given.
package com.hwtool.sdk.ads;

public class ADMgr {
    private static ADMgr instance;
    private int interstitialRequests;

    public static synchronized ADMgr I() {
        if (instance == null) {
            instance = new ADMgr();
        }
        return instance;
    }

    public void ShowInterstitial(Object listener) {
        interstitialRequests++;
    }
}
