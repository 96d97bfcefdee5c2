/*
 * A RelativeLayout whose content the user can drag sideways; a release past a quarter of the
 * screen width slides it off and closes the host activity. onInterceptTouchEvent records the down
 * X, shifts the content with padding while moving, and on release calls settle to snap back or to
 * run the exit animation. A delayed handler message then finishes the activity and hides the hint
 * view; a rightward swipe first clicks the view given to setView. Each of those actions is skipped
 * when its target is null.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import old.com.addgame.anim.util.resource.ResourceUtil;

/**
 * 滑动删除布局
 */
public class SwipeDismissLayout extends RelativeLayout {
    /**
     * Stays 0 with the two-argument constructor; only the three-argument constructor sets it.
     */
    private int touchSlop;
    private Context context;
    /**
     * Read once at construction; gives both the quarter-width threshold and the slide-off
     * distance.
     */
    private int screenWidth;
    private int screenHeight;

    private Activity activity;
    private View hintView;

    public SwipeDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScreenSize();
    }

    public SwipeDismissLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initScreenSize();
        touchSlop = getTouchSlop();
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * Bound to the constructing thread's Looper; message 1 follows a rightward swipe and message 2
     * a leftward one.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (clickTarget != null) {
                        clickTarget.performClick();
                    }
                    if (hintView != null) {
                        hintView.setVisibility(GONE);
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                case 2:
                    if (activity != null) {
                        activity.finish();
                    }
                    if (hintView != null) {
                        hintView.setVisibility(GONE);
                    }
                    break;
            }
        }
    };

    /**
     * ACTION_UP snaps back by clearing the drag padding; ACTION_MOVE animates the content
     * off-screen in the swipe's direction.
     */
    private void settle(int status, int lastPos) {
        switch (status) {
            case MotionEvent.ACTION_UP:
                setPadding(0, 0, 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                int x = 0;
                if (lastPos > 0) {
                    x = screenWidth;
                } else {
                    x = -screenWidth;
                }
                ObjectAnimator moveAnim = new ObjectAnimator();
                moveAnim = ObjectAnimator.ofFloat(this, "translationX", 0, x);
                moveAnim.setDuration(300);
                moveAnim.setInterpolator(new AccelerateInterpolator());
                moveAnim.start();
                // The 500 ms delay lets the 300 ms slide finish before the activity closes.
                handler.sendEmptyMessageDelayed(lastPos > 0 ? 1 : 2, 500);
                break;
        }
    }

    int downX = 0;

    private void onDrag(MotionEvent ev) {
        // Left padding dx and right padding -dx shift the content without changing the layout's
        // width; for example, dx=40 moves it 40 px right.
        int dx = (int) ev.getX() - downX;
        setPadding(dx, 0, -dx, 0);
    }

    private int getTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        return configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                int moveX = (int) ev.getX();
                // On a 1080 px screen the threshold is 270: a 300 px drag slides off right, a 200
                // px drag snaps back, and exactly 270 does neither, so the padding stays as
                // dragged.
                if (Math.abs(moveX - downX) > screenWidth / 4) {
                    settle(MotionEvent.ACTION_MOVE, moveX - downX);
                } else if (Math.abs(moveX - downX) < screenWidth / 4) {
                    settle(MotionEvent.ACTION_UP, moveX - downX);
                }
                // Only a release can report interception, and only when the drag exceeds the touch
                // slop plus 5 dp.
                intercept = Math.abs(moveX - downX) > touchSlop + ResourceUtil.dpToPx(context, 5.0F);
                break;
        }
        return intercept;
    }

    private View clickTarget;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHintView(View view) {
        this.hintView = view;
    }

    public void setView(View target) {
        this.clickTarget = target;
    }
}
