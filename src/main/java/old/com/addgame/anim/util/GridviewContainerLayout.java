/*
 * Builds and maintains a vertical stack of app grid pages, one per page number from 1 up to the
 * maximum reported by PlatSdk.getMaxUid. Each page is an AppGridView wrapped in a RelativeLayout
 * with a divider strip, a hat icon and a label. Page contents come from InitialData through
 * getAppList, and pages whose lists are empty are dropped. gridViews is kept in ascending tag
 * order, matching the order of the child layouts. The removedCount field is shared by the refresh
 * loops and the removal methods, so loops over a shrinking list can shift their index. Grids
 * report back through onResult, and a layout listener raises needScrollToAddPosition once the
 * bottom edge passes pageLimit.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import old.com.excelliance.kxqp.ui.InitialData;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.crashlog.PlatSdk;

public class GridviewContainerLayout extends LinearLayout implements IntCallback {

    /**
     * Shared by all instances; it is the source for nextSequenceId on older platform levels and
     * starts at 1, so 0 is never handed out.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    private List<AppGridView> gridViews;
    /**
     * Number of grids removed during the current pass. refreshAllGrids and initGridViews subtract
     * it from their loop index, because every removal shifts later entries down by one.
     */
    private int removedCount;
    /**
     * Second comma-separated field of GameHelper.getScreenSize; it stays 0 if that value cannot be
     * split or parsed.
     */
    private int pageLimit = 0;

    private boolean needScrollToAddPosition = false;

    private Context context;

    private SharedPreferences prefs;

    private String packageName;



    public GridviewContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridviewContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.packageName = context.getPackageName();
        this.prefs = context.getSharedPreferences("lyl_gridView_num", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        gridViews = new ArrayList<>();
        try {
            // For example, a value of "a,1800" gives pageLimit 1800. A string without a comma
            // throws, the exception is logged, and the limit stays 0.
            String[] gvconfig = GameHelper.getScreenSize(context).split(",");
            pageLimit = Integer.parseInt(gvconfig[1]);
        } catch (Exception e) {
            logDebug("e" + e);
        }

        // A view inflated as GONE builds no grids here; initGridViews is public and can be called
        // later.
        if (getVisibility() == GONE) return;
        initGridViews();
    }

    /**
     * Inserts after every child whose numeric tag is less than or equal to the new one. For
     * example, with child tags 1 and 3, tag 2 goes to index 1. Every child tag must parse as an
     * int; otherwise the exception is logged and the layout is not added.
     */
    private void addLayoutSorted(RelativeLayout layout, LayoutParams lp) {
        try {
            int tagLayout = Integer.valueOf(layout.getTag().toString());

            int index = 0;
            for (int i = 0; i < getChildCount(); i++) {
                int tagChild = Integer.valueOf(getChildAt(i).getTag().toString());
                if (tagChild <= tagLayout) {
                    index++;
                } else {
                    break;
                }
            }
            addView(layout, index, lp);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
    }

    private void logDebug(Object msg) {
        Log.d("GridviewContainerLayout", " " + msg);
    }

    /**
     * 底边有变化且新的底边超过配置的上限时返回true
     */
    private boolean isOverLimit(ViewGroup view, int top, int bottom, int oldBottom) {
        // Only bottom is compared with pageLimit. A layout whose bottom did not change never
        // counts as over the limit.
        if(bottom == oldBottom) return false;
        return bottom > pageLimit;
    }

    /**
     * Applies the same ordering rule as addLayoutSorted to the list, so list positions follow
     * ascending page numbers. A tag that cannot be parsed leaves the view out of the list,
     * although createGridView has already placed it inside its layout.
     */
    private void insertGridView(AppGridView view) {

        try {
            int tagView = Integer.valueOf(view.getTag().toString());

            int index = 0;
            for (int i = 0; i < gridViews.size(); i++) {
                int tagChild = Integer.valueOf(gridViews.get(i).getTag().toString());
                if (tagChild <= tagView) {
                    index++;
                } else {
                    break;
                }
            }
            gridViews.add(index, view);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }

    }


    /**
     * Generate a value suitable for use in View#setId(int).
     * This value will not collide with ID values generated at build time by aapt.
     *
     * @return a generated ID value
     */
    public static int nextSequenceId() {

        for (; ; ) {
            // Another thread may move the counter between get and compareAndSet; in that case the
            // loop retries with the fresh value. The value returned is the one read before the
            // increment.
            final int result = viewIdCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * Only page numbers in 1..getMaxGridViewNum() are looked up. Anything else, including 0,
     * yields an empty list rather than null.
     */
    private List<AppInfo> getAppList(int index) {
        List<AppInfo> list = new ArrayList<>();
        Logger2.logDebug("GridviewContainerLayout", "createList:" + index);
        if (index > 0 && index <= getMaxGridViewNum()) {
            list = InitialData.getInstance(context).getAppList(-1, index);
        }

        return list;
    }

    /**
     * index is the page number. It becomes the tag of both the grid and its wrapper, which the
     * sorting and lookup code parse back as ints.
     */
    private void createGridView(final int index) {
        Log.d("GridviewContainerLayout", "createView: tag = " + index);
        RelativeLayout layout = new RelativeLayout(context);
        // 8dp strip at the top of the page; the grid, the icon and the label are all placed below
        // it through its generated id.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.dpToPx(context, 8.0F));

        ImageView view = new ImageView(context);
        view.setBackgroundColor(ResourceLookup.getColorByName(context, "priv_main_color_bg"));
        view.setLayoutParams(layoutParams);
        view.setId(newViewId());
        layout.addView(view);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        AppGridView gridView = new AppGridView(context);
        gridView.setNumColumns(3);
        gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gridView.setBackgroundColor(ResourceLookup.getColorByName(context, "home_full_bg"));
        adParams.addRule(RelativeLayout.BELOW, view.getId());
        adParams.setMargins(0, ResourceUtil.dpToPx(context, 3.0F), 0, 0);
        gridView.setLayoutParams(adParams);
        gridView.setTag(index);
        layout.addView(gridView);

        // Registers the grid in the list before the wrapper is attached, so both stay ordered by
        // the same tag.
        insertGridView(gridView);

        // The grid calls back into onResult with a page number.
        gridView.setListener(this);

        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ResourceUtil.dpToPx(context, 28.0F), ResourceUtil.dpToPx(context, 28.0F));

        ImageView ivHat = new ImageView(context);

        ivParams.addRule(RelativeLayout.BELOW, view.getId());
        int uid = context.getResources().getIdentifier("hat", "drawable", packageName);
        Drawable hat = context.getResources().getDrawable(uid);
        ivHat.setImageDrawable(hat);

        ivHat.setLayoutParams(ivParams);



        layout.addView(ivHat);

        RelativeLayout.LayoutParams textViewParmas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12.0F);
        // The label shows index + 1, so page 1 is labelled 2.
        textView.setText("" + (index + 1));
        textViewParmas.addRule(RelativeLayout.BELOW, view.getId());
        textViewParmas.setMargins(ResourceUtil.dpToPx(context, 3.0F), ResourceUtil.dpToPx(context, 1.0F), 0, 0);
        textView.setLayoutParams(textViewParmas);
        layout.addView(textView);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layout.setTag(index);
        layout.setBackgroundDrawable(null);

        addLayoutSorted(layout, lp);
    }

    /**
     * 查找第一个不包含该包名的网格页号，网格页号范围是[1,**]
     */
    public int findGridByPackage(String pkg) {

        // Matching is case-sensitive here, unlike countPackageInGrids. If max is 3 and pages 1 and
        // 2 contain the package but page 3 does not, the result is 3; if every page contains it,
        // the result is 4.
        int index = getMaxGridViewNum() + 1; // 所有网格都包含该包名时，返回这个虚拟页号
        // 网格页号范围是[1,**]
        for (int i = 1; i < getMaxGridViewNum() + 1; i++) {
            List<AppInfo> list = getAppList(i);
            boolean contained = false;
            for (AppInfo ai : list) {
                if (pkg.equals(ai.getAppPackageName())) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 用于计算包含该应用的网格数目
     */
    public int countPackageInGrids(AppInfo appInfo) {
        String pkg = appInfo.getAppPackageName();
        int num = 0, index = 0;
        // Counts pages, not occurrences: each page adds at most 1 thanks to the break, and
        // matching ignores case.
        while (index < getMaxGridViewNum()) {
            index++;
            List<AppInfo> list = getAppList(index);
            if (list.size() > 0) {
                for (AppInfo ai : list) {
                    if (pkg.equalsIgnoreCase(ai.getAppPackageName())) {
                        num++;
                        break;
                    }
                }
            }
        }

        return num;
    }

    /**
     * needData true reloads every grid from its tag and drops those whose new list is empty. False
     * only removes grids whose adapter count is 0 and refreshes the rest. Returns the number
     * removed, or 0 if anything throws.
     */
    public int refreshAllGrids(boolean needData) {

        try {
            removedCount = 0;
            final int size = gridViews.size();
            for (int i = 0; i < size; i++) {
                if (needData) {
                    // With 3 grids, if position 0 is removed, removedCount becomes 1. Iteration i
                    // = 1 then reads position 0, which is the former second grid.
                    setGridData(getAppList(Integer.parseInt(gridViews.get(i - removedCount).getTag().toString())), i - removedCount);
                } else {
                    removeGridViewAt(i - removedCount);
                }
            }

            return removedCount;

        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
            return 0;
        }
    }


    /**
     * state is a page number. The matching grid goes through removeGridViewAt, which removes it
     * only if its count is 0 and otherwise refreshes it.
     */
    @Override
    public void onResult(int state) {
        //移除该第几页
        int size = getGridViewListSize();
        for (int i = 0; i < size; i++) {
            if (Integer.parseInt(gridViews.get(i).getTag().toString()) == state) {
                removeGridViewAt(i);
                break;
            }
        }
    }

    public boolean isNeedScrollToAddPosition() {
        return needScrollToAddPosition;
    }


    /**
     * index is a position in gridViews, not a page number. Returns true only when the grid was
     * removed because the list is null or empty. The wrapper layout, not the grid itself, is the
     * child removed from this container.
     */
    public boolean setGridData(List<AppInfo> list, int index) {
        AppGridView myGridView = gridViews.get(index);
        Logger2.logDebug("GridviewContainerLayout", "refreshData  myGridView " + index + " : " + myGridView);
        if (myGridView == null) return false;

        if (list == null || list.size() == 0) {
            View parent = (View) myGridView.getParent();
            Logger2.logDebug("GridviewContainerLayout", "refreshData  parent " + index + " : " + parent);

            if (parent == null) return false;

            removeView(parent);
            gridViews.remove(index);
            removedCount++;
            requestLayout();
            invalidate();
            return true;

        } else {
            Logger2.logDebug("GridviewContainerLayout", "refreshData  list" + index + " : " + list + "    " + list.size());
            myGridView.setList(list);
            myGridView.refresh();
        }

        return false;

    }

    /**
     * Unlike removeGridViewAt, this finds the grid by equality rather than by position.
     * removedCount grows only when a list entry is actually removed.
     */
    public boolean removeEmptyGridView(AppGridView myGridView) {
        if (myGridView == null || myGridView.getCount() != 0) {
            myGridView.refresh();
            return false;
        }

        View parent = (View) myGridView.getParent();

        if (parent == null) return false;

        removeView(parent);
        requestLayout();
        invalidate();
        for (GridView gridView : gridViews) {
            if (myGridView.equals(gridView)) {
                gridViews.remove(gridView);
                removedCount++;
                return true;
            }
        }
        return false;
    }


    /**
     * First pass creates a page for every page number that currently has apps. Second pass reloads
     * each grid and discards the empty ones, using removedCount to keep the position correct as
     * entries disappear.
     */
    public void initGridViews() {
        try {
            logDebug("initview....." + getMaxGridViewNum());
            int uid = 0;
            while (uid < getMaxGridViewNum()) {
                uid++;
                List<AppInfo> list = getAppList(uid);
                if (list != null && list.size() > 0) {
                    createGridView(uid);
                }

            }

            logDebug("initview1....." + gridViews.size());

            // 移除空GridView并刷新GridView
            int size = gridViews.size();
            removedCount = 0;
            for (int i = 0; i < size; i++) {
                AppGridView myGridView = gridViews.get(i - removedCount);
                myGridView.setList(getAppList(Integer.parseInt(myGridView.getTag().toString())));
                removeEmptyGridView(myGridView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
    }


    /**
     * Adds up to count new pages (at least 1) for page numbers that have no grid yet. When the
     * list is empty, it creates page index + 1 without checking data.
     */
    public void addGridViews(int count) {
        if (count < 1) count = 1;

        try {
            logDebug("addGridView......" + count + "   max size:" + getMaxGridViewNum());
            int index = 0, addedNum = 0;
            // The bound reaches past the maximum so new pages can be numbered above it. For
            // example, with max 3, grids for pages 1 and 2, an empty page 3 and count 2, pages 3
            // and 4 are created; page 4 qualifies because getAppList returns an empty list above
            // the maximum.
            while (index < getMaxGridViewNum() + count) {
                if (gridViews.size() == 0) {
                    createGridView(index + 1);
                    addedNum++;
                    if (addedNum == count) return;
                } else {
                    int i = 0;
                    while (i < gridViews.size()) {
                        if (Integer.parseInt(gridViews.get(i).getTag().toString()) == index + 1) {
                            break;
                        }
                        i++;
                    }
                    // 只有当该页号还没有对应的GridView时才创建
                    if (i >= gridViews.size()) {
                        logDebug("addGridView3......" + gridViews.size() + "  ==  " + index);
                        // A page number is only added here when it has no apps, so added pages
                        // start out empty.
                        if (getAppList(index + 1).size() == 0) {
                            createGridView(index + 1);
                            addedNum++;
                            if (addedNum == count) return;
                        }
                    }
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 如果希望从API 17开始能保证生成的id在容器内唯一，可用View.generateViewId()来生成
     */
    public int newViewId() {
        // A returned value of 0 is never passed through as an id; it is replaced by a value
        // derived from a random number.
        int id = Build.VERSION.SDK_INT > 17 ? View.generateViewId() : nextSequenceId();

        return id == 0 ? new Random().nextInt(1000) + 20 ^ 2 : id;
    }


    /**
     * Read again on every call. The loops in this class re-evaluate it on each iteration, so the
     * bound follows any change made during a loop.
     */
    public int getMaxGridViewNum() {
        return PlatSdk.getMaxUid(context);
    }

    /**
     * Returns the first page number in 1..max whose list is empty, or max + 1 when every page has
     * apps.
     */
    public int getNextUid() {
        int uid = getMaxGridViewNum() + 1;
        int index = 0;
        while (index < getMaxGridViewNum()) {
            index++;
            List<AppInfo> lastList = getAppList(index);
            if (lastList.size() == 0) {
                uid = index;
                break;
            }
        }
        logDebug("getNextUid:" + uid);
        return uid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listener is added on each attach. Once the bottom exceeds pageLimit, the flag stays
        // true until setNeedScrollToAddPosition(false) is called.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isOverLimit((ViewGroup) v, top, bottom, oldBottom)) {
                    needScrollToAddPosition = true;
                }
            }
        });
    }

    public void setNeedScrollToAddPosition(boolean b) {
        needScrollToAddPosition = b;
    }

    /**
     * Returns null for an out-of-range position, because the exception is caught.
     */
    public AppGridView getGridView(int index) {
        AppGridView myGridView = null;
        try {
            myGridView = gridViews.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myGridView;
    }

    /**
     * Takes a list position. It increments removedCount, which refreshAllGrids relies on to shift
     * its index.
     */
    public boolean removeGridViewAt(int index) {
        AppGridView myGridView = gridViews.get(index);
        if (myGridView == null || myGridView.getCount() != 0) {
            gridViews.get(index).refresh();
            return false;
        }

        View parent = (View) myGridView.getParent();

        if (parent == null) return false;

        removeView(parent);
        gridViews.remove(index);
        removedCount++;
        requestLayout();
        invalidate();

        return true;
    }

    /**
     * Returns the live list itself, so any change a caller makes also changes the order used by
     * the tag lookups here.
     */
    public List<AppGridView> getGridViewList() {
        return gridViews;
    }

    public int getGridViewListSize() {
        return gridViews.size();
    }
}
