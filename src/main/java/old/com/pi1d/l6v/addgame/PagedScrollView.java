/*
 * Turns a HorizontalScrollView into a pager. Each child of its single LinearLayout child is sized
 * to the screen width, and when the finger lifts the view smoothly scrolls to a whole page.
 * onInterceptTouchEvent records the down position and time, and onTouchEvent reads them on
 * ACTION_UP. A quick horizontal swipe steps one page in its direction; a slow drag snaps to the
 * nearest page. The externally filled pages list holds tab views whose selected state and text
 * colours follow the current page. An optional parentScrollView is told when to stop intercepting
 * touches so nested horizontal scrolling works.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 分页HorizontalScrollView 的实现
 */
public class PagedScrollView extends HorizontalScrollView {
    private float downX; // 每次按下屏幕时，x 坐标
    private float downY;

    private boolean laidOut = false;
    private long downTime;// 每次按下屏幕时时间值
    private int pageCount;
    private LinearLayout pageContainer;
    private int pageWidth; // 单个页面的宽
    private int halfPageWidth; // 半个页面的宽
    public ArrayList<View> pages = new ArrayList<>();
    public HorizontalScrollView parentScrollView;
    private int currentPage = 0;
    private boolean ignoreScroll;
    private String tag = "MyHorizontalScrollView";
    /**
     * The message's what field carries the target scroll x in pixels. The Handler is bound to the
     * looper of the thread that constructs the view.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Build.VERSION.SDK_INT < 3) {
                return;
            }
            smoothScrollTo(msg.what, 0);
            if (ignoreScroll) {
                return;
            }
            super.handleMessage(msg);
        }
    };

    public PagedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageWidth(context);
    }

    public PagedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPageWidth(context);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Updates tab state, records the page and posts a smooth scroll to page × pageWidth. For
     * example, page 2 with pageWidth 1080 scrolls to x=2160.
     */
    private void selectPage(int page) {
        if (page != this.currentPage) {
            this.ignoreScroll = false;
        } else {
            this.ignoreScroll = true;
        }
        // Tabs are only updated when pages has one entry per container child. The BaseFragment
        // static values are used as colour resource ids and only applied when positive.
        if (this.pages.size() == this.pageContainer.getChildCount()) {
            for (int i = 0; i < this.pages.size(); i++) {
                if (page == i) {
                    this.pages.get(i).setSelected(true);
                    if (BaseFragment.lastLaunchMode > 0) {
                        ((TextView) this.pages.get(i)).setTextColor(this.getContext().getResources().getColor(BaseFragment.lastLaunchMode));
                    }
                } else {
                    this.pages.get(i).setSelected(false);
                    if (BaseFragment.launchCount > 0) {
                        ((TextView) this.pages.get(i)).setTextColor(this.getContext().getResources().getColor(BaseFragment.launchCount));
                    }
                }
            }
        }
        this.currentPage = page;
        this.scrollHandler.sendEmptyMessage(this.currentPage * this.pageWidth);
    }

    /**
     * The page width is the whole screen width, not this view's measured width, so the pager
     * assumes it spans the full screen.
     */
    private void initPageWidth(Context context) {
        /***
         * 初始化页面大小
         */
        this.pageWidth = getScreenWidth(context);
        this.halfPageWidth = (this.pageWidth / 2);
    }

    private void setParentScrollAble(boolean scrollable) {
        if (this.parentScrollView != null) {
            // Passing !scrollable lets the parent intercept again only when scrolling is handed
            // back to it.
            this.parentScrollView.requestDisallowInterceptTouchEvent(!scrollable);
        }
    }

    private void setX_Y(MotionEvent event) {
        this.downX = event.getX();
        this.downY = event.getY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public int getDisplayedChild() {
        return this.currentPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The action is masked to its low byte so pointer-index bits of multi-touch events do not
        // break the switch.
        switch (0xFF & event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downTime = System.currentTimeMillis();
                setX_Y(event);
                if (this.currentPage >= 0) {
                    setParentScrollAble(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right on the first page gives the gesture to the parent and declines to
                // intercept it.
                if ((getDisplayedChild() == 0) && (event.getX() > this.downX)) {
                    setParentScrollAble(true);
                    return false;
                }
                setParentScrollAble(false);
                // downX/downY are overwritten on each intercepted move, so the ACTION_UP
                // comparison in onTouchEvent uses the last move point rather than the original
                // touch-down.
                setX_Y(event);
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout change resets the scroll to 0 and sets laidOut, which stops onMeasure from
        // resizing the pages again.
        if (changed) {
            scrollTo(0, 0);
            this.laidOut = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only before the first layout pass: caches the container and page count and forces each
        // page to the page width. The first child must be a LinearLayout or the cast throws.
        if (!this.laidOut) {
            this.pageContainer = ((LinearLayout) getChildAt(0));
            this.pageCount = this.pageContainer.getChildCount();
            for (int i = 0; i < this.pageContainer.getChildCount(); i++) {
                this.pageContainer.getChildAt(i).getLayoutParams().width = this.pageWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((0xFF & event.getAction()) == MotionEvent.ACTION_UP) {
            // 横向滑动时按滑动方向或位置翻页
            if (Math.abs(event.getX() - this.downX) > Math.abs(event.getY() - this.downY)) {
                // Releases within 800 ms count as flings. They move forward one page (clamped at
                // the last page) or back one page (clamped at 0), judged by scroll offset or
                // finger direction.
                if (System.currentTimeMillis() - this.downTime < 800L) {
                    if ((getScrollX() > getDisplayedChild() * this.pageWidth) || (this.downX > event.getX())) {
                        selectPage(this.currentPage + 1 == this.pageCount ? this.currentPage : 1 + this.currentPage);
                    } else if ((getScrollX() < getDisplayedChild() * this.pageWidth) || (this.downX < event.getX())) {
                        selectPage(this.currentPage == 0 ? this.currentPage : this.currentPage - 1);
                    }
                } else {
                    // A slow drag rounds to the nearest page. For example, pageWidth 1080 and
                    // scrollX 1700 gives (540+1700)/1080 = 2.
                    selectPage((this.halfPageWidth + this.getScrollX()) / this.pageWidth);
                }
                // Consuming the event keeps the base class from applying its own fling on release.
                return true;
            }
            selectPage(this.currentPage);
        }
        return super.onTouchEvent(event);
    }
}
