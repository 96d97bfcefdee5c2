/*
 * A horizontal scroller holding a LinearLayout whose first child is a menu and second a content
 * panel. Scroll offset 0 shows the menu and offset rightPadding hides it. onMeasure wires the
 * children and their widths, and onLayout then starts at the hidden offset. onScrollChanged scales
 * and fades both panels by the scroll fraction. A release or a tap on the content calls open or
 * close, which post the target offset to a Handler for a smooth scroll.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

public class SlidingMenuLayout extends HorizontalScrollView implements View.OnClickListener {

    private PagedScrollView centerView;
    private ViewGroup menuView;
    public TouchInterceptLayout contentView;

    private String tag = "SlidingMenu";
    /**
     * Divides before multiplying: a 1080px screen gives 1080 / 4 * 3 = 810.
     */
    private int menuWidth;

    private int halfWidth;
    private boolean open;
    private int screenWidth;
    /**
     * Both the menu's width and the scroll offset of the closed position; 0 is the open position.
     */
    private int rightPadding;


    /**
     * The message's what field carries the target scroll x, so open and close differ only in the
     * value they send.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (android.os.Build.VERSION.SDK_INT >= 3) {
                smoothScrollTo(msg.what, 0);
            }
            super.handleMessage(msg);
        }
    };
    private boolean initialized;

    public SlidingMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        menuWidth = getScreenWidth(context) / 4 * 3;

        screenWidth = getScreenWidth(context);

        // Read in dp from a rightPadding attribute with no namespace; when absent it falls back to
        // menuWidth.
        int padding = attrs.getAttributeIntValue(null, "rightPadding", -1);
        if (padding == -1) {
            rightPadding = menuWidth;
        } else {
            rightPadding = dpToPx(context, padding);
        }
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    public static int dpToPx(Context context, float valueInDp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 7dp at density 1.5 gives 10.5
        // + 0.5 = 11.
        return (int) (valueInDp * scale + 0.5f);
    }

    public void open() {
        contentView.intercepting = true;
        handler.sendEmptyMessage(0);
        open = true;
    }

    public void close() {
        contentView.intercepting = false;
        handler.sendEmptyMessage(rightPadding);
        open = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    public boolean getIsopen() {
        return this.open;
    }


    @Override
    public void onClick(View v) {
        if (v == contentView) {
            close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A changed layout snaps back to the closed offset, and setting initialized stops
        // onMeasure from repeating its setup.
        if (changed) {
            this.scrollTo(rightPadding, 0);
            initialized = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setup repeats on each measure pass until the first changed layout and must precede
        // super.onMeasure so the new widths apply; the casts require a LinearLayout holding a
        // ViewGroup then a TouchInterceptLayout.
        if (!initialized) {
            ViewGroup parent = (LinearLayout) getChildAt(0);
            menuView = (ViewGroup) parent.getChildAt(0);
            contentView = (TouchInterceptLayout) parent.getChildAt(1);
            halfWidth = rightPadding / 2;

            menuView.getLayoutParams().width = rightPadding;
            contentView.getLayoutParams().width = screenWidth;

            contentView.setOnClickListener(this);
            int vf_centerId = getResources().getIdentifier("vf_center", "id", contentView.getContext().getPackageName());
            if (vf_centerId > 0) {
                centerView = (PagedScrollView) contentView.findViewById(vf_centerId);
                centerView.parentScrollView = this;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 0 when open and 1 when closed; at 0.5 the menu is scaled to 0.85 with alpha 0.8 and the
        // content to 0.9.
        float f1 = l * 1.0f / rightPadding;//缩放比例0-1

        float scaleSmall = 1.0f - 0.3f * f1;
        float scaleBig = 0.8f + 0.2f * f1;
        ViewHelper.setScaleX(menuView, scaleSmall);
        ViewHelper.setScaleY(menuView, scaleSmall);

        ViewHelper.setAlpha(menuView, 0.6f + 0.4f * (1 - f1));
        // Moving the menu right by 70% of the scrolled distance makes it trail the content as it
        // hides.
        ViewHelper.setTranslationX(menuView, rightPadding * f1 * 0.7f);
        ViewHelper.setPivotX(contentView, 0);
        ViewHelper.setPivotY(contentView, contentView.getHeight() / 2);
        ViewHelper.setScaleX(contentView, scaleBig);
        ViewHelper.setScaleY(contentView, scaleBig);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // A closed menu with any part showing opens on release, and any release while open
                // closes; closed and dragged to 600 of 810, it opens. Returning true skips the
                // scroller's own release handling.
                if (getScrollX() < rightPadding && !open) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

}
