/*
 * Draws a quarter-circle animation anchored at the view's bottom-left corner: two ring arcs whose
 * sweep is set by a clip wedge, over a radially shaded disc. Nothing custom is painted until
 * startAnimation runs, because draw returns early while animator is null. That call reads the
 * dimensions, builds the paints and starts an animator that moves angle between 30 and 90 and back
 * forever, invalidating on each step. Each draw clips and strokes the outer arc, then the inner
 * arc, then fills the disc.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import old.com.addgame.anim.util.resource.ResourceUtil;

public class HoleRingView extends View {
    // 渐变颜色
    int[] colors = {Color.parseColor("#0284df"), Color.parseColor("#3352c3")};
    // 当前动画角度
    int angle;
    /**
     * Shared by both segment methods; each one resets it before building its own wedge, so it is
     * allocated only once.
     */
    private Path clipPath;
    // 动画圆环半径
    private float ringRadius;
    /**
     * Radius of the arc drawn by drawLeftSegment; ringRadius, smaller by one stroke plus one
     * spacing, is the arc drawn by drawRightSegment.
     */
    private float outerRadius;
    // 黑洞尺寸
    int holeSize;
    // 动画线条宽度
    private int strokeWidth;
    // 动画与黑洞间边距
    private int spacing;

    private Paint ringPaint;
    private Paint gradientPaint;
    /**
     * Null until startAnimation runs; it doubles as the started flag that startAnimation and draw
     * check.
     */
    private ValueAnimator animator;
    /**
     * Built lazily in draw because its centre depends on the measured width.
     */
    private Shader shader;

    public HoleRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 使用软件层绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public HoleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 画左半边
     */
    private void drawLeftSegment(Canvas canvas) {
        canvas.save();
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        // The wedge runs from corner (0, w) up the left edge and is bounded by a ray tilted angle
        // degrees from vertical. At 60 its far point is (w, w - w·tan30°) ≈ (w, 0.42w). Below 45
        // the ray meets the top edge instead: at 30, x = w/tan60° ≈ 0.58w. At 90, tan0° is 0, so
        // the wedge fills the whole square.
        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(0, 0);
        float radians = (float) Math.toRadians(90 - angle);
        if (angle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - getMeasuredWidth() * Math.tan(radians)));
        } else if (angle < 45) {
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(radians)), 0);
        }
        clipPath.close();
        // 画圆环左半边
        canvas.clipPath(clipPath);
        canvas.drawCircle(0, getMeasuredHeight(), outerRadius, ringPaint);
        // Restoring drops this clip so the right wedge is not intersected with it.
        canvas.restore();
    }

    /**
     * 画右半边
     */
    private void drawRightSegment(Canvas canvas) {
        canvas.save();
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        clipPath.moveTo(0, getMeasuredWidth());
        // Mirror of the left wedge: it is bounded by the bottom edge and a ray angle degrees above
        // horizontal. At 60 the ray meets the top edge at x = w/tan60° ≈ 0.58w; at 30 it meets the
        // right edge at y = w - w·tan30° ≈ 0.42w.
        clipPath.lineTo(getMeasuredWidth(), getMeasuredWidth());
        float radians = (float) Math.toRadians(angle);
        if (angle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(radians)), 0);
        } else if (angle < 45) {
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - getMeasuredWidth() * Math.tan(radians)));
        }
        clipPath.close();
        canvas.clipPath(clipPath);
        canvas.drawCircle(0, getMeasuredHeight(), ringRadius, ringPaint);
        canvas.restore();
    }

    /**
     * 启动动画
     */
    public void startAnimation() {
        // Repeated calls are ignored while an animator exists.
        if (animator != null) {
            return;
        }
        // 使用软件层绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ValueAnimator valueAnimator = new ValueAnimator();
        animator = valueAnimator.ofInt(30, 90).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (int) animation.getAnimatedValue();
                // 通知重绘
                invalidate();
            }
        });
        holeSize = ResourceUtil.getDimen(getContext(), "w_hole");
        strokeWidth = ResourceUtil.getDimen(getContext(), "w_holegif");
        spacing = ResourceUtil.getDimen(getContext(), "space_holegif");
        // Example: holeSize 40, spacing 4 and strokeWidth 6 give ringRadius 40+4+3 = 47 and
        // outerRadius 47+6+4 = 57. strokeWidth/2 is integer division, so an odd width rounds down.
        ringRadius = holeSize + spacing + strokeWidth / 2;
        outerRadius = ringRadius + strokeWidth + spacing;
        // 画动画
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(Color.parseColor("#3352c3"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        // 画黑洞
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);

        animator.start();
        // REVERSE with INFINITE makes angle run from 30 to 90 and back again without end, each leg
        // lasting one second.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Skips custom painting before startAnimation or before layout gives a width, since the
        // radii, paints and wedges all depend on them.
        if (animator == null || getMeasuredWidth() <= 0) {
            return;
        }
        // 抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawLeftSegment(canvas);
        drawRightSegment(canvas);

        if (shader == null) {
            // The gradient runs from the first colour at the centre to the second at holeSize and
            // is clamped beyond that radius.
            shader = new RadialGradient(0, getMeasuredWidth(),
                    holeSize, colors, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
        }
        canvas.drawCircle(0, getWidth(), holeSize, gradientPaint);
    }

    /**
     * 移除动画
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a running animator is torn down; clearing shader makes a later draw rebuild it.
        if (animator == null || !animator.isRunning())
            return;
        animator.end();
        animator = null;
        shader = null;
    }

}
