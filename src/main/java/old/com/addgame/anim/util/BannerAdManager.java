/*
 * Keeps a home-screen banner carousel and a splash ad request working from ad settings saved in
 * SharedPreferences. loadBannerConfig reads those settings into banner slots, the share slot and
 * an ordered list of splash sources, so it must run before initBanner. initBanner then binds the
 * carousel and title views and adds the share banner and share banners to the carousel.
 * fetchBannerAd starts a native ad request for each slot, and fetchSplashAd rotates between splash
 * sources based on a saved failure counter. destroyAds releases every slot, factory and carousel
 * page when the screen goes away.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import androidx.viewpager.widget.ViewPager;
import old.com.excelliance.kxqp.ads.AdSplashCallBack;
import old.com.excelliance.kxqp.ads.AdStatisticUtil;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.InitFactory;
import old.com.excelliance.kxqp.ads.InterstitialAd;
import old.com.excelliance.kxqp.ads.NativeAd;
import old.com.excelliance.kxqp.ads.NativeListAd;
import old.com.pi1d.l6v.addgame.AdInterceptor;
import old.com.app.core.addgame.vip.VipManager;
import old.com.pi1d.l6v.addgame.BaseFragment;
import old.com.pi1d.l6v.addgame.ReflectionUtil;
import old.com.pi1d.l6v.addgame.StatisticsBuilder;

/**
 * banner广告管理
 */
public class BannerAdManager {

    private Context context;
    private Resources resources;

    /**
     * 包名
     */
    private String packageName;

    private SharedPreferences adSwitcherPrefs;

    private SharedPreferences adSwitcherTimePrefs;

    /**
     * Both preference files use MODE_MULTI_PROCESS from API 11 upward so that values written by
     * other processes are read again; older devices fall back to MODE_PRIVATE.
     */
    public BannerAdManager(Context context) {
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();
        adSwitcherPrefs = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context
                .MODE_MULTI_PROCESS);
        adSwitcherTimePrefs = context.getSharedPreferences("adSwitcherTime", Build.VERSION.SDK_INT < 11 ? Context
                .MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * 上次点击时间，用于防止频繁点击
     */
    private long lastClickTime;
    /**
     * Key under which initShareBanner tags the share view with its NativeAdHolder; it is resolved
     * in initBanner before initShareBanner runs.
     */
    int viewHolderId;


    private FrameLayout titleLayout; // 广告标题容器
    private ViewGroup bannerInfoLayout; // banner信息布局
    private Button actionButton; // 广告按钮
    private TextView titleView; // 广告标题

    AdsFactory bannerFactory;
    AdsFactory fallbackFactory;
    /**
     * 分享banner
     */
    NativeAdSlot shareBanner;


    /**
     * Distinct splash sources in the order they are configured; fetchSplashAd picks index 0, 1 or
     * 2 from this list.
     */
    private ArrayList<AdsFactory> splashFactories = new ArrayList<AdsFactory>();
    /**
     * Factory for the first configured splash type, set by loadBannerConfig.
     */
    private AdsFactory lastFactory;


    /**
     * banner广告位信息映射
     */
    Map<String, NativeAdSlot> bannerMap = new HashMap<>();

    /**
     * 分享banner列表
     */
    ArrayList<NativeAdSlot> shareBanners = new ArrayList<>();


    // 已展示的banner位置
    private HashSet<String> shownBannerKeys = new HashSet<>();

    /**
     * Carousel found by the "cb" id; it stays null when the layout lacks that view, and most view
     * updates check for this.
     */
    public BannerCarousel pager;

    public NativeListAd nativeAdList;

    /**
     * Tracks whether the user is dragging the carousel; it only changes while there is more than
     * one page.
     */
    private boolean isDragging;

    public HashSet<String> getShownBannerKeys() {
        return shownBannerKeys;
    }




    /**
     * Requires loadBannerConfig to have run first, because initShareBanner reads
     * shareBanner.position and shareBanner is created there.
     */
    public void initBanner(ViewGroup viewGroup) {
        // Must be set before initShareBanner, which uses it as the setTag key; setTag rejects a
        // key that is not an app resource id, so a missing "viewholder" id makes that call throw.
        viewHolderId = resources.getIdentifier("viewholder", "id", context.getPackageName());
        initShareBanner();

        Log.d("AdManagerOfMain", "initAdvNew");
        View sepView = viewGroup.findViewById(resources.getIdentifier("viewpage_rela", "id", packageName));
        if (sepView != null) {
            sepView.setVisibility(View.GONE);
        }

        if (!isFixedText) {
            bindBannerViews(viewGroup);
        }

         pager = viewGroup.findViewById(resources.getIdentifier("cb", "id", packageName));
        titleLayout = viewGroup.findViewById(resources.getIdentifier("adv_title_fl", "id", packageName));

        if (pager != null) {
            // Applies the VIP show/hide rule before any pages are added.
            updateBannerVisibility();
            pager.callback = pageListener;
            pager.setPagerChangeListener(new ViewPager.OnPageChangeListener() {

                NativeAdSlot lastSelected = null;

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // The values are the ViewPager scroll states: 0 is idle and 1 is dragging.
                    // State 2 (settling) is ignored, so the flag keeps its dragging value until
                    // the pager becomes idle.
                    switch (arg0) {
                        case 0: // 空闲
                            if (pager.getCount() > 1) {
                                isDragging = false;
                            }
                            break;
                        case 1: // 拖动中
                            if (pager.getCount() > 1) {
                                isDragging = true;
                            }
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int realPosition) {
                    // adViews index 0 holds the title text and index 1 holds the button text, the
                    // same layout initShareBanner fills in.
                    NativeAdSlot banner = pager.getBanner(realPosition, true);
                    if (banner != null) {
                        if (!isFixedText) {
                            actionButton.setText(banner.adViews.get(1));
                            titleView.setText(banner.adViews.get(0));
                        }
                        // whenShow fires when the selection moves to a different slot. Returning
                        // to a slot after viewing another fires it again, but a second selection
                        // of the same slot does not.
                        if (lastSelected != banner) {
                            lastSelected = banner;
                            if (banner.nativeAd != null) {
                                banner.nativeAd.whenShow();
                            }
                        }

                        // Only slots with an ad source of 1 or more are recorded. Because the set
                        // keys on the position string, each position is added once however often
                        // it is shown.
                        if (banner.getAd_source() >= 1) {
                            boolean contains = shownBannerKeys.contains(String.valueOf(banner.position));
                            Log.d("AdManagerOfMain", "bannerTest onPageSelected: " + contains);
                            if (banner != null && !contains) {
                                Log.v("AdManagerOfMain", " bd to show " + banner.position + ", fg = " + banner.getAd_flag_upload());
                                shownBannerKeys.add(String.valueOf(banner.position));
                            }
                        }

                        currentPosition = realPosition;
                        Log.v("AdManagerOfMain", "realPosition:" + realPosition + "  pos:" + banner.position + "  con(ad source):" + banner.getAd_source() + "  bid:" + banner.getAd_bid() +
                                " flag:" + banner.getAd_flag_upload());
                    }
                }
            });

            if (pager != null) {
                // The share banner is added first, ahead of the config-driven share banners, and
                // only once initShareBanner has built its view.
                if (shareBanner != null && shareBanner.adView != null) {
                    pager.addBanner(shareBanner);
                }
                Log.v("AdManagerOfMain", "htcbanners.size():" + shareBanners.size());
                if (shareBanners.size() > 0) {
                    for (NativeAdSlot temp1 : shareBanners) {
                        pager.addBanner(temp1);
                    }
                }
            }

        }
    }

    /**
     * Runs when the carousel reports a change, so the title and button text follow the current
     * page.
     */
    public BannerCarousel.CarouselListener pageListener = new BannerCarousel.CarouselListener() {
        @Override
        public void onChanged() {
            updateBannerText();
        }

    };
    /**
     * Last page index reported by onPageSelected.
     */
    private int currentPosition = 0;

    /**
     * 每个广告项请求
     */
    public void fetchBannerAd(BaseFragment fragment) {
        Log.v("AdManagerOfMain", "fetchAd of banner");
        // VIP users and intercepted contexts get no banner requests at all, so the slots keep
        // whatever ad they already had.
        if (VipManager.getInstance().isVipActive(context)) {
            return;
        }

        if (AdInterceptor.shouldIntercept(context)) {
            return;
        }

        // The first banner fetch switches the statistics state from cold launch to hot launch;
        // later fetches leave it alone.
        if (AdStatisticUtil.getInstance().isBannerColdLaunch()) {
            AdStatisticUtil.getInstance().setBannerHotLaunch();
        }

        for (Map.Entry<String, NativeAdSlot> entry : bannerMap.entrySet()) {
            NativeAdSlot banner = entry.getValue();
            // Each slot gets its own inner-class callback bound to the given fragment instance, so
            // results are delivered to that fragment for that slot.
            BaseFragment.BannerAdCallBack bannerAdCallBack = fragment.new BannerAdCallBack(banner);
            applyNativeAd(context, banner, bannerAdCallBack);
        }

    }

    /**
     * Does nothing when the slot has no factory. When a native ad exists, its request is started
     * and the time is saved as BannerLastTime in the "statistics" preferences.
     */
    public static void applyNativeAd(Context context, NativeAdSlot banner, BaseFragment.BannerAdCallBack
            bannerAdCallBack) {
        if (banner.adsFactory != null) {
            banner.nativeAd = (NativeAd) banner.adsFactory.getAD(1);
            if (banner.nativeAd != null) {
                banner.nativeAd.applyNativeAd(context, bannerAdCallBack);
                context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putLong
                        ("BannerLastTime", System.currentTimeMillis()).commit();
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not native ad!!");
            }
        }
    }

    /**
     * Returns true only when a splash source produced an interstitial and its request was started,
     * not when an ad has actually loaded.
     */
    public boolean fetchSplashAd(AdSplashCallBack splashAdCallBack) {
        Log.d("AdManagerOfMain", "fetchSplashNew: ");
        if (VipManager.getInstance().isVipActive(context)) {
            return false;
        }

        if (AdInterceptor.shouldIntercept(context)) {
            return false;
        }

        InterstitialAd interstitialAd;
        boolean isLoaded = false;

        // The failure counter is stored under the first splash prefix plus "failedcount". A
        // positive "splashRequestCount" replaces the global maximum; zero or absent keeps the
        // existing value.
        int failed_count = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "failedcount", 0);
        int failedMaxCount = adSwitcherPrefs.getInt("splashRequestCount", 0);
        if (failedMaxCount > 0) {
            InitFactory.failedMaxCount = failedMaxCount;
        }
        Log.d("AdManagerOfMain", "fetchSplashNew: failedMaxCount:" + InitFactory.failedMaxCount);

        // At or above the maximum: if no time was ever stored in adSwitcherTime, the request goes
        // on with the counter unchanged. Otherwise both timestamps are set to now and the counter
        // is reset to 0. The request only goes on when the configured minutes are positive and
        // have passed, for example 30 minutes is 1,800,000 ms. In every other case it returns
        // false.
        if (failed_count >= InitFactory.failedMaxCount) {
            long lasttime = adSwitcherPrefs.getLong("lasttime", 0);
            long lastTime2 = adSwitcherTimePrefs.getLong("lasttime", 0);
            if (lastTime2 != 0) {
                long val = System.currentTimeMillis() - lastTime2;
                int minute = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
                Log.d("AdManagerOfMain", "fetchSplashNew: lasttime2:" + lastTime2 + " intervalTime:" + val);
                if (minute > 0 && val > minute * 60 * 1000L) {
                    adSwitcherPrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                    adSwitcherTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                    adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).commit();
                } else {
                    adSwitcherPrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                    adSwitcherTimePrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                    adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).commit();
                    Log.v("AdManagerOfMain", "failed to:" + failed_count);
                    return isLoaded;
                }
            }
        } else {
            // Below the maximum the counter is incremented and saved, and the incremented value
            // drives the source choice below.
            adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", ++failed_count)
                    .commit();
        }

        // 按失败次数交替使用所有开屏广告源
        boolean hasSplashLoad = splashFactories != null;
        Log.v("AdManagerOfMain", "failed_count:" + failed_count);
        if (hasSplashLoad) {
            AdsFactory adsFactory = null;
            // Worked cycle with three sources: a stored 0 becomes 1 and picks index 0, a stored 1
            // becomes 2 and picks index 1, a stored 2 becomes 3, so 3 % 3 = 0 picks index 2. With
            // fewer sources, cases 2 and 0 fall back to index 0.
            switch (failed_count % 3) {
                case 1:
                    if (splashFactories.size() > 0) {
                        adsFactory = splashFactories.get(0);
                    }
                    break;
                case 2:
                    if (splashFactories.size() > 1) {
                        adsFactory = splashFactories.get(1);
                    } else if (splashFactories.size() > 0) {
                        adsFactory = splashFactories.get(0);
                    }
                    break;

                case 0:
                    if (splashFactories.size() > 2) {
                        adsFactory = splashFactories.get(2);
                    } else if (splashFactories.size() > 0) {
                        adsFactory = splashFactories.get(0);
                    }
                    break;
            }

            if (adsFactory != null && (interstitialAd = (InterstitialAd) adsFactory.getAD(2)) != null) {
                interstitialAd.applyInterstitialAd(context, splashAdCallBack);
                isLoaded = true;
            }

        } else {
            Log.v("AdManagerOfMain", "fetSplashAd: no splashFatcory!");
        }
        return isLoaded;

    }

    /**
     * 根据配置表，放入启动数据
     */
    public void loadBannerConfig() {
        // Rebuilds the banner slots from scratch each time, so slots from an earlier load do not
        // linger.
        bannerMap.clear();
        shareBanners.clear();
        // The total is also stored on InitFactory, so other code that reads InitFactory.b_total
        // sees this load's count.
        InitFactory.b_total = adSwitcherPrefs.getInt("b_total", 0);
        Log.v("AdManagerOfMain", "InitFactory.b_total:" + InitFactory.b_total);
        int positionOfShareBanner = 0;
        boolean isPlaceShareInEnd = false;
        for (int i = 1; i <= InitFactory.b_total; i++) {
            String pref = InitFactory.getPref("bl", i);
            int con = adSwitcherPrefs.getInt(pref + "con", -1);
            int flag = adSwitcherPrefs.getInt(pref + "flag", 0);
            String bid = adSwitcherPrefs.getString(pref + "bid", null);
            Log.v("AdManagerOfMain", "type:" + con + "  flag:" + flag + "  bid:" + bid + " pref:" + pref);
            // The slot position comes from the "pos" setting and defaults to the loop index i; the
            // map key is the "bl" prefix for i.
            NativeAdSlot banner = new NativeAdSlot(adSwitcherPrefs.getInt(pref + "pos", i));
            banner.adsFactory = InitFactory.getFactoryByType(context, con);
            banner.adKey = pref;

            // When the configured type has no factory, type 8 is tried instead and recorded as the
            // source. A slot that still has no factory is left out of bannerMap.
            if (banner.adsFactory == null) {
                banner.adsFactory = InitFactory.getFactoryByType(context, 8);
                if (banner.adsFactory != null) {
                    banner.adsFactory.setAd_source(8);
                }
            } else {
                banner.adsFactory.setAd_source(con);
            }

            if (banner.adsFactory != null) {
                banner.adsFactory.setAd_flag_upload(flag);
                banner.adsFactory.setAd_bid(bid);
                banner.cloneBaseData(banner.adsFactory);
                bannerMap.put(pref, banner);
                // If any slot sits at position 1, the share banner moves after every configured
                // slot. For example, with b_total = 3 it takes position 4; otherwise it takes
                // position 0.
                if (banner.position == 1) {
                    isPlaceShareInEnd = true;
                }
                continue;
            }
        }
        if (isPlaceShareInEnd) {
            positionOfShareBanner = InitFactory.b_total + 1;
        }
        // The existing share slot is reused, so a view already built by initShareBanner survives a
        // reload.
        if (shareBanner == null) {
            shareBanner = new NativeAdSlot(positionOfShareBanner);
        } else {
            shareBanner.position = positionOfShareBanner;
        }
        Log.v("AdManagerOfMain", "isPlaceShareInEnd>>>" + isPlaceShareInEnd);

        splashFactories.clear();
        ArrayList<Integer> integers = new ArrayList<>();
        int lastCon = -1;
        // Reads "con", "con2" and "con3" under the first splash prefix. Values of -1 and repeats
        // are skipped, so types 5, 5, 7 give two sources in the order 5 then 7.
        for (int i = 1; i <= 3; i++) {
            int con = -1;
            if (i == 1) {
                con = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "con", -1);
                lastCon = con;
            } else {
                con = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "con" + i, -1);
            }

            if (con != -1 && !integers.contains(con)) {
                integers.add(con);
            } else {
                continue;
            }
            // fallbackFactory is overwritten on each pass, so it ends up holding the last lookup,
            // which may be null.
            fallbackFactory = InitFactory.getFactoryByType(context, con);
            if (fallbackFactory != null) {
                fallbackFactory.setAd_source(con);
                splashFactories.add(fallbackFactory);
            }
        }

        Log.v("AdManagerOfMain", "integers:" + integers.toString());

        lastFactory = InitFactory.getFactoryByType(context, lastCon);
        if (lastFactory != null) {
            lastFactory.setAd_source(lastCon);
        }
    }

    /**
     * Resumes the factory of every configured slot; slots without a factory are skipped.
     */
    public void resumeAds() {
        Log.v("AdManagerOfMain", "fetchAd of banner");
        for (Map.Entry<String, NativeAdSlot> entry : bannerMap.entrySet()) {
            NativeAdSlot banner = entry.getValue();
            if (banner != null && banner.adsFactory != null) {
                banner.adsFactory.resumAd();
            }
        }
    }

    /**
     * Checked before the title and button are touched; when true, view binding and text updates
     * are skipped.
     */
    private boolean isFixedText;

    /**
     * getIdentifier returns 0 for a missing resource, and in that case titleView or actionButton
     * is left unset.
     */
    private void bindBannerViews(ViewGroup container) {
        bannerInfoLayout = container.findViewById(resources.getIdentifier("banner_info_Rl", "id", packageName));
        if (bannerInfoLayout != null) {
            bannerInfoLayout.setVisibility(View.VISIBLE);
        }

        int resId = resources.getIdentifier("adv_title", "id", packageName);
        if (resId != 0) {
            titleView = container.findViewById(resId);
        }

        resId = resources.getIdentifier("adv_but", "id", packageName);
        if (resId != 0) {
            actionButton = container.findViewById(resId);
        }
    }

    /**
     * Needs actionButton, titleView and pager to be bound; it reads texts 0 and 1 of the
     * carousel's current item.
     */
    public void updateBannerText() {
        if (isFixedText) {
            return;
        }
        actionButton.setText(pager.getBanner(pager.getCurrentItem(), false).adViews.get(1));
        titleView.setText(pager.getBanner(pager.getCurrentItem(), false).adViews.get(0));
    }


    /**
     * 初始化分享banner
     */
    public void initShareBanner() {
        Log.v("AdManagerOfMain", "clSharebanner.i:" + shareBanner.position);
        // Builds the share view only once; later calls return right away.
        if (shareBanner.adView != null) {
            return;
        }
        NativeAdHolder holder = new NativeAdHolder(context);
        // The share page hides the ad button and uses the same localized "ic_share" string for
        // both the title and the button text.
        holder.adButton.setVisibility(View.GONE);
        shareBanner.loaded = false;

        int shareImg = resources.getIdentifier("ic_share", "string", context.getPackageName());

        shareBanner.adView = holder.layout;
        shareBanner.adView.setTag(viewHolderId, holder);

        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            if ("zh".equals(language)) {

            }
        }
        int id = resources.getIdentifier("share", "drawable", packageName);
        if (id != 0) {
            holder.mediaView.setImageDrawable(context.getResources().getDrawable(id));
        }

        if (shareImg != 0) {
            String txt = resources.getString(shareImg);
            shareBanner.adViews.append(0, txt);
            shareBanner.adViews.append(1, txt);
        }


        shareBanner.adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
    }


    /**
     * Releases each slot's native ad and factory, then the list ad, then the banner and fallback
     * factories, and finally empties the carousel and cancels its scheduled work.
     */
    public void destroyAds() {
        for (Map.Entry<String, NativeAdSlot> entry : bannerMap.entrySet()) {
            NativeAdSlot banner = entry.getValue();
            if (banner.nativeAd != null) {
                banner.nativeAd.destroy();
            }
            if (banner.adsFactory != null) {
                banner.adsFactory.destory();
            }
        }

        ArrayList<Object> nativeAds = new ArrayList<>();
        nativeAds.add(nativeAdList);
        for (int i = 0; i < nativeAds.size(); i++) {
            if (nativeAds.get(i) != null) {
                ((NativeAd) nativeAds.get(i)).destroy();
            }
        }
        nativeAds.clear();
        ArrayList<AdsFactory> adsFactories = new ArrayList<>();
        adsFactories.add(bannerFactory);
        adsFactories.add(fallbackFactory);

        for (int i = 0; i < adsFactories.size(); i++) {
            if (adsFactories.get(i) != null) {
                adsFactories.get(i).destory();
            }
        }

        if (pager != null) {
            pager.clearBanners();
            pager.cancelScheduled();
        }
    }

    /**
     * 分享点击处理：上报统计后，通过反射调用分享
     */
    public void onShareClick() {
        // The click statistic is uploaded before the throttle check, so throttled taps are still
        // counted.
        StatisticsBuilder.create().newBean().withDescription("点击banner分享页").withPriKey1(38000).withPriKey2(1).withIntKey0().uploadImmediate(context);

        if (isClickThrottled()) {
            return;
        }

        // Builds the share class by name with the context and invokes its share method by
        // reflection; any exception is swallowed, so a failed share has no visible effect.
        try {
            String result = (String) ReflectionUtil.invokeMethod(String.class, "facebook", "execushare",
                    ReflectionUtil.newInstance(Context.class, context, "com.excelliance.kxqp.share.exec.ShareExcute"));
        } catch (Exception e) {
        }
    }

    /**
     * 检查点击是否过于频繁
     *
     * @return true表示点击过于频繁
     */
    private boolean isClickThrottled() {
        // lastClickTime only moves on accepted clicks. For example, with an accepted click at 1000
        // ms, a tap at 1300 ms is rejected and a tap at 1600 ms (600 ms later) is accepted.
        long currentClickTime = System.currentTimeMillis();
        long interval = currentClickTime - lastClickTime;
        if (interval < 500) {
            return true;
        } else {
            lastClickTime = currentClickTime;
            return false;
        }
    }

    /**
     * VIP users have the carousel, its parent and the title container hidden; everyone else has
     * them shown. Exceptions are only printed, so a missing titleLayout leaves the pager changes
     * already made in place.
     */
    public void updateBannerVisibility() {
        if (pager != null) {
            try {
                if (VipManager.getInstance().isVipActive(context)) { // vip用户
                    pager.setVisibility(View.GONE);
                    if (pager.getParent() != null) {
                        ((View) pager.getParent()).setVisibility(View.GONE);
                    }

                    titleLayout.setVisibility(View.GONE);

                } else {
                    pager.setVisibility(View.VISIBLE);
                    if (pager.getParent() != null) {
                        ((View) pager.getParent()).setVisibility(View.VISIBLE);
                    }
                    titleLayout.setVisibility(View.VISIBLE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
