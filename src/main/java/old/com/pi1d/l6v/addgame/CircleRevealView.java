/*
 * Draws a filled circle that grows outward from a chosen point until it covers the screen, then
 * shrinks back to the screen centre. The radius changes in steps driven by Handler messages every
 * 50 ms: message 0 grows and message 1 shrinks. Each message reschedules itself after removing any
 * pending copy, so only one is queued. The DataObserver hears onDataChanged on the second growth
 * tick and onDataEmpty when the shrink reaches zero.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import old.com.addgame.anim.util.DataObserver;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class CircleRevealView extends View {
    private Context context;
    private Paint paint;
    private float radius = 0;
    private int screenCenterX;
    private int screenCenterY;

    // 控制每次生长/回缩的大小
    private int growStep = 50;
    /**
     * Both defaults are replaced in the constructor by ResourceUtil.dpToPx of 45.
     */
    private int shrinkStep = 100;

    /**
     * 动画开始/结束回调
     */
    private DataObserver listener;

    /**
     * Set by startShrink to stop growth from rescheduling; it is cleared only when a shrink
     * reaches zero.
     */
    private boolean cancelled = false; // 是否需要取消

    public CircleRevealView(Context context) {
        this(context, null);
    }

    public CircleRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        growStep = ResourceUtil.dpToPx(context, 45.0F);
        shrinkStep = ResourceUtil.dpToPx(context, 45.0F);
        initPaint();
    }

    private void initPaint() {
        radius = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#49638f"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0xff);

        maxRadius = getMax();
    }

    private int centerX;
    private int centerY;
    private int maxRadius;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The check runs before growing, so it matches on the second tick. The first
                    // tick takes 0 up to one step; the next sees exactly one step and notifies.
                    if (radius == growStep) {
                        if (listener != null) {
                            listener.onDataChanged();
                        }
                    }
                    growRadius();
                    if (radius < maxRadius && !cancelled) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 50);
                    }
                    break;
                case 1:
                    shrinkRadius();
                    if (radius > 0) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 50);
                    } else {
                        if (listener != null) {
                            listener.onDataEmpty();
                        }
                        cancelled = false;
                    }
                    break;
            }
        }
    };

    private void shrinkRadius() {
        radius -= shrinkStep; // 设置缩圆增加
        if (radius < 0) {
            radius = 0;
        }
        invalidate();
    }

    /**
     * Clamps at maxRadius, so the last step may be short. With 135 px steps, reaching 2202 takes
     * 17 ticks, roughly 850 ms.
     */
    private void growRadius() {
        radius += growStep; // 设置画圆增加
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        invalidate();
    }

    /**
     * Returns the screen diagonal, the farthest apart any two on-screen points can be, so a circle
     * that large covers the screen from any start point. For example, 1080x1920 gives
     * sqrt(4852800), truncated to 2202. It also records the screen centre that startShrink uses.
     */
    private int getMax() {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int screenWidth = screen.widthPixels;
        int screenHeight = screen.heightPixels;

        screenCenterX = screenWidth / 2;
        screenCenterY = screenHeight / 2;
        // 将该view视为个圆,计算其半径
        return (int) Math.sqrt(Math.abs(Math.pow(screenHeight, 2) + Math.pow(screenWidth, 2)));
    }

    /**
     * 缩成一个点
     */
    public void startShrink() {
        // Pending growth is dropped, and the circle jumps to the screen centre, takes one step
        // down at once and continues from the queued message.
        cancelled = true;
        handler.removeMessages(0);
        centerX = screenCenterX;
        centerY = screenCenterY;
        shrinkRadius();
        handler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * 从某点开始生长
     */
    public void startGrow(int x, int y) {
        centerX = x;
        centerY = y;
        handler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setStartAnimationLister(DataObserver listener) {
        this.listener = listener;
    }
}
