/*
 * Custom on/off switch drawn from bitmaps: the "switch_off" background, "switch_on" over it when
 * checked, and a "switch_slider" at sliderX. Taps toggle through onClick, while drags move the
 * slider and snap it to the nearer side on release. Every state change goes through refreshState,
 * which clamps the slider and redraws. Once setSpKey has turned on persistence, refreshState also
 * writes the state to the "private_toggle" preferences. Sizes are known only after layout, so the
 * first slider placement waits for onLayout.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class ToggleSwitchView extends View implements View.OnClickListener,
        View.OnTouchListener {
    private int viewWidth;
    private int viewHeight;
    private int sliderWidth;
    private Paint paint;
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap sliderBitmap;
    /**
     * Left edge of the slider in pixels, kept within 0..viewWidth - sliderWidth by refreshState.
     */
    private float sliderX;
    private int downX;
    /**
     * lastX is the previous MOVE position, used for incremental slider moves; downX is the press
     * position, used for the drag threshold.
     */
    private int lastX;
    private boolean checked;
    private boolean dragging;
    /**
     * When true, refreshState saves checked under spKey; setSpKey sets it.
     */
    public boolean persistent = false;
    /**
     * Set after the first onLayout so that the initial slider placement happens once.
     */
    private boolean laidOut = false;
    private SharedPreferences prefs;
    /**
     * Key for the stored 1/0 state; replaced by setSpKey.
     */
    private String spKey = "is_on";
    private Context context;

    public ToggleSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
        //-------读配置文件
        prefs = context.getSharedPreferences("private_toggle",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        loadBitmaps();
    }

    /**
     * Drawables are looked up by name, and the view also registers itself as its own click
     * listener here.
     */
    private void loadBitmaps() {
        int switch_off = ResourceUtil.getDrawableId(context, "switch_off");
        offBitmap = BitmapFactory.decodeResource(context.getResources(), switch_off);
        int switch_on = ResourceUtil.getDrawableId(context, "switch_on");
        onBitmap = BitmapFactory.decodeResource(context.getResources(), switch_on);
        int switch_slider = ResourceUtil.getDrawableId(context, "switch_slider");
        sliderBitmap = BitmapFactory.decodeResource(context.getResources(), switch_slider);
        paint = new Paint();
        paint.setAntiAlias(true);
        setOnClickListener(this);
    }

    /**
     * Puts the slider at the right end when checked and at 0 otherwise, then refreshes. Before the
     * first layout, viewWidth and sliderWidth are 0, so this only takes visible effect once the
     * view is sized.
     */
    private void updateSliderPosition() {
        if (checked) {
            sliderX = viewWidth - sliderWidth;
        } else {
            sliderX = 0;
        }
        refreshState();
    }

    private void refreshState() {
        int maxSliderX = viewWidth - sliderWidth;
        sliderX = sliderX > 0 ? sliderX : 0;
        sliderX = sliderX < maxSliderX ? sliderX : maxSliderX;
        invalidate();
        if (persistent) {
            saveState(checked);
        }
    }

    /**
     * Returns 1 for on and 0 for off, and 1 when nothing is stored.
     */
    public int getSavedState() {
        // android 默认是on
        return prefs.getInt(spKey, 1);
    }

    /**
     * Writes synchronously with commit and returns true only when the stored value changed. The
     * repeated calls from refreshState during a drag therefore cost a read but no write.
     */
    public boolean saveState(boolean on) {
        if (prefs.getInt(spKey, 1) != (on ? 1 : 0)) {
            prefs.edit().putInt(spKey, on ? 1 : 0).commit();
            return true;
        }
        return false;
    }

    // 对外接口//////////////////////

    public void toggle() {
        checked = !checked;
        updateSliderPosition();
    }

    public void onClick(View v) {
        // Ignored while a drag is in progress.
        if (!dragging) {
            checked = !checked;
            updateSliderPosition();
        }
    }

    /**
     * The on bitmap covers the off one when checked, so both must match the view size, which
     * onLayout ensures.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(offBitmap, 0, 0, paint);
        if (checked) {
            canvas.drawBitmap(onBitmap, 0, 0, paint);
        }
        canvas.drawBitmap(sliderBitmap, sliderX, 0, paint);
    }

    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Integer math: a view 100 px wide gives a 33 * 2 = 66 px slider and 34 px of travel.
        sliderWidth = getMeasuredWidth() / 3 * 2;
        // Each layout rescales the current bitmaps to the measured size.
        offBitmap = Bitmap.createScaledBitmap(offBitmap, viewWidth, viewHeight,
                true);
        onBitmap = Bitmap.createScaledBitmap(onBitmap, viewWidth, viewHeight,
                true);
        sliderBitmap = Bitmap.createScaledBitmap(sliderBitmap, sliderWidth,
                viewHeight, true);
        if (!laidOut) {
            laidOut = true;
            updateSliderPosition();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // 根据情况使自定义控件的宽高匹配父视图
        int tmpWidth = wSize / 8;
        int tmpHeight = hSize / 5 * 3;

        // Under AT_MOST (for example wrap_content), the width becomes 1/8 and the height 3/5 of
        // the available size, so 1080 x 200 gives 135 x 120. EXACTLY and UNSPECIFIED use the spec
        // size as given.
        if (wSpecMode == MeasureSpec.AT_MOST
                && hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(tmpWidth, tmpHeight);
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(tmpWidth, hSize);
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSize, tmpHeight);
        } else {
            setMeasuredDimension(wSize, hSize);
        }

    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN is passed to View.onTouchEvent so that a release without dragging can be
                // recognized as a click and reach onClick.
                downX = lastX = (int) event.getX();
                dragging = false;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Moving more than 5 px from the press point counts as a drag. The slider follows
                // even below that threshold, by the change since the last MOVE.
                if (Math.abs(event.getX() - downX) > 5) {
                    dragging = true;
                }
                int dX = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                sliderX += dX;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int maxSliderX = viewWidth - sliderWidth;
                    // Snaps to whichever half the slider's left edge is in. For example, with 34
                    // px of travel, a sliderX of 18 (> 17) turns it on and 17 turns it off.
                    if (sliderX > (maxSliderX / 2)) {
                        checked = true;
                    } else {
                        checked = false;
                    }
                    // dragging is cleared after snapping. Because this branch doesn't pass UP on
                    // to View.onTouchEvent, no click follows a drag.
                    updateSliderPosition();
                    dragging = false;
                } else {
                    // Without a drag, UP is passed on so the click fires and onClick toggles.
                    return super.onTouchEvent(event);
                }
                break;
            default:
                break;
        }
        // Reached after MOVE and after a dragging UP; clamps the slider and redraws.
        refreshState();
        return true;
    }

    /**
     * Sets the state only; the slider and drawing catch up on the next updateSliderPosition, such
     * as the first layout.
     */
    public void setOpenOn(boolean on) {
        checked = on;

    }

    /**
     * Turns on persistence, loads the stored state for key (on when absent) and moves the slider
     * to match.
     */
    public void setSpKey(String key) {
        persistent = true;
        spKey = key;
        checked = getSavedState() == 1;
        updateSliderPosition();
    }
}
