/*
 * Shows native ad banners in a ViewPager with a row of page indicators, and auto-scrolls with
 * wrap-around once three or more banners are present. Callers add banners through addBanner. It
 * inserts a banner at once when the pager is idle, or queues it in pendingList for a later flush
 * driven by handler messages or by the scroll-idle callback. The inner CarouselAdapter owns the
 * banner list and the indicator views, and in wrap mode it maps pages to banners using two extra
 * edge pages. One Handler carries the auto-scroll, flush and first-page messages, and
 * PageChangeListener re-arms auto-scroll each time the pager settles.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.ads.InitFactory;

public class BannerCarousel extends RelativeLayout {

    public ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private CarouselAdapter adapter;

    private PageChangeListener pageChangeListener;
    private ViewPager.OnPageChangeListener externalPageListener;

    /**
     * Auto-scroll delay in milliseconds; addBanner and insertBanner overwrite it from prefs on
     * every insert.
     */
    public long intervalMillis = 5000;
    /**
     * Gate for scheduleNext: only one auto-scroll message is pending at a time, and the flag is
     * reset when that message runs or auto-scroll is paused.
     */
    public boolean autoScrollReady = true;

    /**
     * Set once an inserted banner replaces a placeholder whose ad source is -1; message 2 jumps to
     * the first page only while this is still false.
     */
    public boolean adPlaced = false;
    int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Time of the last insert; starting at -1 makes the first elapsed-time check in the idle
     * callback pass.
     */
    long lastUpdateTime = -1;

    private boolean autoScrollEnabled = true;
    private boolean cloneOnUpdate = false;

    private boolean firstLoad = true;
    /**
     * While true, onInterceptTouchEvent swallows touches so the pager cannot be dragged during
     * flushPending.
     */
    private boolean interceptTouch;

    private EnabledFlag carouseUtil = new EnabledFlag();

    private SharedPreferences prefs;
    private Context context;
    /**
     * Banners waiting to be inserted; also used as the lock object inside flushPending.
     */
    private ArrayList<NativeAdSlot> pendingList = new ArrayList<>(1);


    public CarouselListener callback;

    public interface CarouselListener {
        void onChanged();
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the view, so all three
     * messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /* auto-scroll to the next page */
                case 0:
                    // A pause clears autoScrollEnabled, so a message that was already queued
                    // before the pause is ignored.
                    if (autoScrollEnabled) {
                        autoScrollReady = true;
                        removeMessages(0);
                        if (viewPager != null && adapter != null) {
                            if (adapter.isFull()) {
                                // Advances one page modulo the page count; with 3 banners there
                                // are 5 pages, so page 4 wraps to 0 and the idle callback then
                                // jumps to the matching middle page.
                                viewPager.setCurrentItem(
                                        (viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
                            }
                        }
                    }
                    break;
                case 1:
                    removeMessages(1);
                    // A flush is only needed while wrap mode has not been reached; once the
                    // adapter is full, pending banners wait for the idle callback instead.
                    if (!isAdapterFull()) {
                        flushPending();
                    }
                    break;
                case 2:
                    // Fires after the delay set in insertBanner; if no real ad has taken the
                    // current slot by then, it shows the first banner without animation.
                    if (!adPlaced) {
                        selectPage(0, false);
                    }
                    break;
            }
        }
    };


    public BannerCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BannerCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
        // The same "adSwitcher" file is read by insertBanner; on API 11 and above it is opened in
        // multi-process mode.
        prefs = context.getSharedPreferences("adSwitcher",
                android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        InitFactory.getPref("bl", 0);

    }

    private int refreshIndicator(int currentPosition) {
        return updateIndicator(currentPosition, false);
    }


    /**
     * Adds the given banners to the carousel.
     */
    private int addPending(List<NativeAdSlot> banners) {
        // In copy mode the new banners go into a fresh adapter that is then swapped into the
        // pager, and the old adapter's list is emptied. Otherwise each banner is inserted through
        // addItem and the caller's list is cleared. The result is always 1.
        synchronized (this) {
            if (cloneOnUpdate) {
                CarouselAdapter others = adapter;
                adapter = adapter.copy();
                for (int i = 0; i < banners.size(); i++) {
                    adapter.insertBanner(banners.get(i));
                }
                viewPager.setAdapter(adapter);
                others.banners.clear();
            } else {
                for (int i = 0; i < banners.size(); i++) {
                    addItem(banners.get(i));
                }
                banners.clear();
            }
            if (callback != null) {
                callback.onChanged();
            }
            lastUpdateTime = System.currentTimeMillis();
            return 1;
        }
    }

    /**
     * Adds a single banner to the carousel.
     */
    private int addItem(NativeAdSlot banner) {
        // Returns insertBanner's result (0 added, -1 duplicate), -2 when there is no adapter, or 1
        // in copy mode whatever the insert did. The callback and timestamp are updated in every
        // case.
        synchronized (this) {
            int rs;
            if (cloneOnUpdate) {
                adapter = adapter.copy();
                adapter.insertBanner(banner);
                viewPager.setAdapter(adapter);
                rs = 1;
            } else {
                rs = adapter == null ? -2 : adapter.insertBanner(banner);
            }
            if (callback != null) {
                callback.onChanged();
            }
            lastUpdateTime = System.currentTimeMillis();
            return rs;
        }
    }

    /* Moves the pending banners into the adapter while touches are intercepted */
    private void flushPending() {
        synchronized (this) {
            if (pendingList.isEmpty()) {
                return;
            }
            // Touches stay blocked from here until the pending banners have been inserted, so a
            // drag cannot start while the page set changes.
            interceptTouch = true;
            synchronized (pendingList) {
                getBanner(viewPager.getCurrentItem(), false);
                addPending(pendingList);
                // The list is cleared here as well, because addPending leaves it intact in copy
                // mode.
                pendingList.clear();
            }
            interceptTouch = false;
        }
    }


    public int addBanner(NativeAdSlot newBanner) {
        // Reads the per-position interval from prefs in seconds and converts it to milliseconds;
        // with the default 5000, the fallback is 5 seconds and the interval stays 5000.
        String key = InitFactory.getPref("bl", newBanner.position);
        int sctiTime = prefs.getInt(key + "scti", (int) intervalMillis / 1000) * 1000;
        intervalMillis = sctiTime;
        // True when the last insert was within one interval and the carousel is already wrapping.
        boolean pendingImmediately =
                System.currentTimeMillis() - lastUpdateTime <= intervalMillis && isAdapterFull();
        /* Already present: just refresh */
        if (adapter != null && adapter.containsBanner(newBanner)) {
            adapter.notifyDataSetChanged();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(getCurrentItem());
            }
            return 1;
        }
        /* Add directly when idle, unless a copied adapter was swapped in only recently */
        if (scrollState == ViewPager.SCROLL_STATE_IDLE && (!cloneOnUpdate || !pendingImmediately)) {
            return addItem(newBanner);
        }
        // Returns 2 when the banner is newly queued and 3 when it is already waiting.
        if (!pendingList.contains(newBanner)) {
            pendingList.add(newBanner);
            /* flush later unless the adapter is already full */
            if (!isAdapterFull()) {
                // With a 5000 ms interval the flush is tried after 2500 ms.
                handler.sendEmptyMessageDelayed(1, intervalMillis / 2);
            }
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * When real is false, position is a pager page and is mapped to its banner index first; for
     * example, with 3 banners page 0 maps to banner 2. The modulo keeps the index inside the list.
     * Returns null when there are no banners.
     */
    public NativeAdSlot getBanner(int position, boolean real) {
        if (viewPager == null || adapter == null || adapter.banners.isEmpty()) {
            return null;
        }
        if (!real) {
            position = adapter.previousIndex(position);
        }
        return adapter.banners.get(position % adapter.getItemCount());
    }

    public void cancelScheduled() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A zero interval schedules nothing. The message is posted only when no other auto-scroll is
     * pending, and it re-enables auto-scroll after a pause.
     */
    public void scheduleNext(long interval, Object tagObject) {
        if (interval == 0) {
            return;
        }

        if (autoScrollReady) {
            autoScrollReady = false;
            handler.removeMessages(0);
            Message message = handler.obtainMessage(0);
            message.obj = tagObject;
            autoScrollEnabled = true;
            handler.sendMessageDelayed(message, interval);
        }
    }

    /**
     * Pager adapter that wraps around once the banner count reaches maxVisible.
     */
    public class CarouselAdapter extends PagerAdapter {

        /**
         * Private copy of the caller's list, owned by this adapter.
         */
        private ArrayList<NativeAdSlot> banners;
        /**
         * Banner count at which wrap mode starts: two extra edge pages are added and auto-scroll
         * begins.
         */
        private int maxVisible = 3;

        public CarouselAdapter(ArrayList<NativeAdSlot> banners) {
            this.banners = (ArrayList<NativeAdSlot>) banners.clone();
        }

        private ImageView createIndicator(Context context) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 24 px start margin separates the indicator dots; updateIndicator sets the one for
            // the current banner enabled.
            params.setMargins(24, 0, 0, 0);
            imageView.setLayoutParams(params);
            int layoutResId =
                    context.getResources().getIdentifier("img_indicater_select", "drawable",
                            context.getPackageName());
            if (layoutResId > 0) {
                imageView.setBackgroundResource(layoutResId);
            }
            imageView.setEnabled(false);
            return imageView;
        }

        /**
         * Converts a page to a banner index. In wrap mode it shifts back by one with wrap: for 3
         * banners, pages 0 to 4 map to banners 2, 0, 1, 2, 0. Below the threshold, pages and
         * banners line up one to one.
         */
        public int previousIndex(int currentPosition) {
            int position = currentPosition;
            if (isFull()) {
                final int count = getItemCount();
                position = (currentPosition + count - 1) % count;
            }
            return position;
        }

        /**
         * Inserts a banner and its indicator; returns 0 if added, -1 if already present.
         */
        public int insertBanner(NativeAdSlot newBanner) {
            SharedPreferences sp = context.getSharedPreferences("statistics",
                    android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS);
            SharedPreferences sps = context.getSharedPreferences("adSwitcher",
                    android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS);
            // With no stored time the default is now, so the elapsed time is 0 and the whole delay
            // (1000 ms by default) still remains.
            long endBannerTimeStamp = sp.getLong("BannerLastTime", System.currentTimeMillis());
            long timestamp = System.currentTimeMillis() - endBannerTimeStamp;
            long showAfterSack = sps.getLong("bdBannerDelayTime", 1000);
            // On the first insert while banners already exist, message 2 is scheduled for the rest
            // of the delay; for example, a 1000 ms delay with 400 ms elapsed posts after 600 ms.
            if (firstLoad && banners.size() > 0) {
                firstLoad = false;
                if (showAfterSack - timestamp > 0) {
                    handler.sendEmptyMessageDelayed(2, showAfterSack - timestamp);
                }
            }

            boolean loadZhaoDan = false, loadNomalAfter = false;
            // Within the delay only a position-1 banner qualifies; after it, any banner does.
            if (timestamp < showAfterSack) {
                if (newBanner.position == 1) {
                    loadZhaoDan = true;
                }
            } else {
                loadNomalAfter = true;
            }

            NativeAdSlot curBanner = getBanner(viewPager.getCurrentItem(), false);
            // When the page on screen is a placeholder (ad source -1), a qualifying banner
            // replaces it as the page to show, and adPlaced stops any later replacement.
            if (!adPlaced && curBanner != null && curBanner.getAd_source() == -1) {
                if ((newBanner.getAd_source() == 3 && newBanner.position == 1)
                        || (newBanner.getAd_source() != 3 && loadZhaoDan)
                        || (newBanner.getAd_source() != 3 && loadNomalAfter)
                ) {
                    adPlaced = true;
                    curBanner = newBanner;
                }
            }

            String key = InitFactory.getPref("bl", newBanner.position);
            int sctiTime = prefs.getInt(key + "scti", (int) intervalMillis / 1000) * 1000;
            intervalMillis = sctiTime;
            int position = newBanner.findInsertIndex(this.banners);
            if (!containsBanner(newBanner)) {
                this.banners.add(position, newBanner);
                // One indicator per banner keeps the indicator row's children in step with banner
                // indices.
                indicatorLayout.addView(createIndicator(newBanner.adView.getContext()));

                if (indicatorLayout.getChildCount() == 1) {

                    // A single dot carries no information, so the row is hidden until there are
                    // two.
                    indicatorLayout.setVisibility(View.GONE);
                } else {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
                // Inserting shifts indices, so the banner that was on screen, or the newly placed
                // one, is selected again without animation.
                setCurrentItem(curBanner);
                if (isFull()) {
                    // Reaching or staying in wrap mode starts auto-scroll; scheduleNext ignores
                    // this while a scroll is already pending.
                    scheduleNext(intervalMillis, "addCarouselement");
                }
                return 0;
            } else {
                notifyDataSetChanged();
                return -1;
            }
        }

        public boolean isFull() {
            return this.banners.size() >= maxVisible;
        }

        /**
         * Returns the number of banners.
         */
        public int getItemCount() {
            return this.banners.size();
        }

        /**
         * if the banner exists in the data set of adapter
         */
        public boolean containsBanner(NativeAdSlot banner) {
            return this.banners.contains(banner);
        }

        /**
         * create a copied Adapter
         */
        public CarouselAdapter copy() {
            // The constructor clones the list, so the copy and this adapter can be changed
            // separately.
            CarouselAdapter copy = new CarouselAdapter(this.banners);
            copy.maxVisible = this.maxVisible;
            return copy;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // In wrap mode one banner view backs two pages, so views are not removed here;
            // instantiateItem detaches a view from any earlier parent before adding it.
            if (this.banners.size() < maxVisible) {
                View view = (View) object;
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            int bannersSize = this.banners.size();
            if (bannersSize < maxVisible) {
                return bannersSize;
            } else {
                // The two extra pages duplicate the last banner at page 0 and the first banner at
                // the last page, for example 3 banners give 5 pages.
                return bannersSize + 2;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager rebuild every page on each data change, because inserts and removals
            // move banners between pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = this.banners.get(previousIndex(position)).adView;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // removeShareBanner calls this method again after it removes a banner; the recursion
            // stops once no banner's first tag matches the share label.
            if (getCarouseUtil().enabled) {
                if (getCount() > 1) {
                    removeShareBanner();
                }
            }
        }
    }

    public int selectPage(int targetPage, boolean smoothScroll) {
        int target;
        if (adapter.isFull()) {
            // Converts a banner index to its page; in wrap mode the +1 skips the leading edge
            // page, so with 3 banners banner 2 is page 3.
            target = (targetPage + 1) % adapter.getCount();
        } else {
            target = targetPage;
        }
        viewPager.setCurrentItem(target, smoothScroll);
        return target;
    }

    public void removeShareBanner() {
        try {
            if (adapter == null) {
                return;
            }
            boolean exists = false;
            for (NativeAdSlot nativeAdSlot : adapter.banners) {
                if (nativeAdSlot == null) {
                    continue;
                }
                // Share banners are only pruned when a position-1 banner with a positive ad source
                // is present.
                if (nativeAdSlot.position == 1 && nativeAdSlot.getAd_source() > 0) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return;
            }
            for (NativeAdSlot nativeAdSlot : adapter.banners) {
                if (nativeAdSlot == null) {
                    continue;
                }
                SparseArray<?> viewTags = nativeAdSlot.adViews;
                if (viewTags != null) {
                } else {
                    continue;
                }
                // The share label is looked up by resource name; if there is no such string,
                // nothing is removed.
                int id = context.getResources().getIdentifier("ic_share", "string",
                        context.getPackageName());
                if (id > 0) {
                    String shareStr = context.getResources().getString(id);
                    if (viewTags.size() > 0) {
                        Object obj = viewTags.get(0);
                        if (obj == null) {
                            continue;
                        }
                        String result = obj.toString();
                        if (result.equals(shareStr)) {
                            adapter.banners.remove(nativeAdSlot);
                            // Indicators are identical views, so removing the first keeps their
                            // count equal to the banner count.
                            indicatorLayout.removeView(indicatorLayout.getChildAt(0));
                            adapter.notifyDataSetChanged();
                            // Stops after one removal, because the list was changed during
                            // iteration.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When contains is true the index is already a banner index; otherwise it is a page and is
     * mapped through previousIndex. The returned value is the selected banner index.
     */
    public int updateIndicator(int newPageIndex, boolean contains) {
        int count = adapter.getItemCount();
        int selectIndex = adapter != null && !contains ? adapter.previousIndex(newPageIndex)
                : newPageIndex;
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if (imageView != null) {
                if (selectIndex == i) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
            }
        }
        return selectIndex;
    }

    /* tearDown layouts of banners*/
    public void clearBanners() {
        try {
            if (adapter == null || adapter.banners == null) {
                return;
            }
            adapter.banners.clear();
            if (indicatorLayout != null) {
                indicatorLayout.removeAllViews();
            }
            viewPager.setAdapter(null);
            removeView(indicatorLayout);
            removeView(viewPager);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops auto-scrolling.
     */
    public void pauseAutoScroll() {
        // Setting the ready flag again lets the next scheduleNext post even though the removed
        // message never ran.
        autoScrollEnabled = false;
        autoScrollReady = true;
        handler.removeMessages(0);
    }

    public boolean isAdapterFull() {
        return adapter != null && adapter.isFull();
    }

    public EnabledFlag getCarouseUtil() {
        return carouseUtil;
    }

    /**
     * Number of banners, not pager pages; the two counts differ by 2 in wrap mode.
     */
    public int getCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int getCurrentItem() {
        if (viewPager == null) {
            // -1 signals that there is no pager.
            return -1;
        } else {
            return viewPager.getCurrentItem();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-scrolling that was paused when the view was detached.
        if (isAdapterFull()) {
            scheduleNext(intervalMillis, "onAttachedToWindow");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the handler from scrolling a pager that is no longer on screen.
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }

    public void initViews(Context context) {
        viewPager = new ViewPager(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, params);
        // The pager needs an id for the bottom bar's ALIGN_BOTTOM rule to refer to it.
        viewPager.setId(android.R.id.list);

        RelativeLayout bottomLayout = new RelativeLayout(context);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                ResourceUtil.dpToPx(context, 40.0F));
        // A 40 dp bar overlays the bottom edge of the pager and holds the indicators at its end,
        // 23 dp from the edge.
        params2.addRule(ALIGN_BOTTOM, viewPager.getId());
        bottomLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bottomLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "banner_bottom_bg"));
        addView(bottomLayout, params2);
        indicatorLayout = new LinearLayout(context);
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params3.setMargins(0, 0, ResourceUtil.dpToPx(context, 23.0F), 0);
        bottomLayout.addView(indicatorLayout, params3);
        adapter = new CarouselAdapter(new ArrayList<>(3));
        viewPager.setAdapter(adapter);
        pageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Cleared during a wrap jump so the external listener does not see the duplicate-page
         * switch.
         */
        boolean forwardEvents = true;
        /**
         * Cached share string; it becomes empty when the resource is missing, so the lookup runs
         * only once.
         */
        String shareLabel;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (forwardEvents && externalPageListener != null) {
                externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The external listener receives a banner index, not a raw page number.
            final int selectIndex = refreshIndicator(position);
            if (forwardEvents && externalPageListener != null) {
                externalPageListener.onPageSelected(selectIndex);
            } else if (!forwardEvents) {
                // the wrap-around jump has been skipped, forward events again
                forwardEvents = true;
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            // Checked by addBanner: banners are inserted directly only when this is idle.
            scrollState = state;
            switch (state) {

                case ViewPager.SCROLL_STATE_DRAGGING:
                    // A user drag cancels the pending auto-scroll; it is scheduled again when the
                    // pager goes idle.
                    pauseAutoScroll();
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // 为什么需要重复设置pages
                    // 在不断循环轮播的过程中，存在两个页面最为首页和尾页
                    // 为了使页面衔接地更自然，在 首页和尾页 连接的时候不产生滑动动画
                    // 需要通过修改指针，指向另一个附属的图片 手动触发onPageSelected()，切换到正常的页面

                    int currentPosition = viewPager.getCurrentItem();
                    // Pending banners are inserted only once a full interval has passed since the
                    // last insert.
                    if (System.currentTimeMillis() - lastUpdateTime >= intervalMillis) {
                        flushPending();
                    }
                    if (isAdapterFull()) {
                        if (currentPosition == 0) {
                            forwardEvents = false;
                            viewPager.setCurrentItem(adapter.getItemCount(), forwardEvents);
                            currentPosition = adapter.getItemCount();
                        } else if (currentPosition == adapter.getCount() - 1) {
                            forwardEvents = false;
                            viewPager.setCurrentItem(1, forwardEvents);
                            currentPosition = 1;
                        }
                        long intervalTime = intervalMillis;

                        // After the jumps above the page lies between 1 and the banner count, so
                        // it maps to a real banner.
                        if (currentPosition < adapter.getItemCount() + 1) {
                            NativeAdSlot banner = getBanner(currentPosition, false);
                            /* Use a fixed 3-second interval on the share page */
                            if (banner != null && banner.adViews != null
                                    && banner.adViews.size() > 0) {
                                if (shareLabel == null) {
                                    int id = context.getResources().getIdentifier("ic_share",
                                            "string", context.getPackageName());
                                    if (id == 0) {
                                        shareLabel = "";
                                    } else {
                                        shareLabel =
                                                context.getResources().getString(id);
                                    }
                                }
                                // A banner whose first view tag equals the share label gets a 3000
                                // ms interval instead of the configured one.
                                String str = (String) banner.adViews.get(0);
                                if (shareLabel != null && shareLabel.equals(str)) {
                                    intervalTime = 3000;
                                }
                            }
                        }
                        scheduleNext(intervalTime, "SCROLL_STATE_IDLE");
                    }
                    break;
            }
            // After a wrap jump this is still false, so the idle state is not forwarded; the
            // onPageSelected call from the jump sets it back to true.
            if (forwardEvents && externalPageListener != null) {
                externalPageListener.onPageScrollStateChanged(state);
            }
        }

    }

    public void setCurrentItem(NativeAdSlot nativeAdSlot) {
        if (adapter != null && adapter.getCount() > 0) {
            // Does nothing for a banner that is not in the list; otherwise it selects the banner's
            // page and marks its indicator by banner index.
            int index = adapter.banners.indexOf(nativeAdSlot);
            if (index >= 0) {
                selectPage(index, false);
                updateIndicator(index, true);
            }
        }
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener viewPag) {
        externalPageListener = viewPag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Set only while flushPending runs, so the pager gets no gestures while its pages are
        // replaced.
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
