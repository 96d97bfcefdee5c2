/*
 * Runnable that reports a banner ad as shown at most once per carousel position, using the
 * fragment manager's set of already-shown position keys as state shared across runs.
 */
package old.com.pi1d.l6v.addgame;

import android.util.Log;

import java.util.HashSet;

/**
 * Calls whenShow only the first time a banner position is seen, tracked in the set shared through
 * the fragment's banner manager.
 */
class BannerFirstShowTask implements Runnable {
    final BaseFragment.BannerAdCallBack bannerAdCallBack;

    BannerFirstShowTask(BaseFragment.BannerAdCallBack bannerAdCallBack) {
        this.bannerAdCallBack = bannerAdCallBack;
    }

    @Override
    public void run() {
        HashSet<String> set = this.bannerAdCallBack.fragment.splashAdManager.getShownBannerKeys();
        // Positions are keyed as decimal strings, so position 3 is stored and checked as "3".
        boolean contains = set.contains(String.valueOf(this.bannerAdCallBack.adConfig.position));
        Log.d("MainFragment", "bannerTest run: contains = " + contains);
        if (!contains) {
            if (this.bannerAdCallBack.adConfig.nativeAd != null) {
                this.bannerAdCallBack.adConfig.nativeAd.whenShow();
                Log.d("MainFragment", "bannerTest onPageSelected: whenShow");
                Log.d("MainFragment", "bannerTest current carouslement postion:" + this.bannerAdCallBack.adConfig.position);
            }
            // The key is added even when nativeAd is null, so a later run for that position skips
            // whenShow.
            set.add(String.valueOf(this.bannerAdCallBack.adConfig.position));
        }
    }
}
