/*
 * Relative layout that throws coloured balloon images along projectile arcs across the screen.
 * init builds four tinted copies of one drawable resource and derives random ranges for start
 * point, velocity and acceleration from the display size. Each launch adds a new ImageView and
 * moves it with a 3-second ValueAnimator whose evaluator computes x and y from that balloon's
 * path. A ticker Runnable sends a message every 100 ms while running is true, and the handler
 * launches one balloon per message. The ticker sleeps in a loop, so it has to run off the UI
 * thread.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import android.util.DisplayMetrics;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class ShuffleBalloonLayout extends RelativeLayout {
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private float minSwayX;
    private float maxSwayX;
    private float minRiseY;
    private float maxRiseY;
    private float minDriftX;
    private float maxDriftX;
    private float minCurveY;
    private float maxCurveY;
    private float minSpreadX;
    private float maxSpreadX;

    private Drawable[] balloonDrawables;
    private List<ValueAnimator> animators;
    private ShuffleListener listener;

    /**
     * Ticker loop flag; it starts true, so the loop runs as soon as the ticker is executed.
     */
    private boolean running = true;
    private boolean ready = false;


    public ShuffleBalloonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private float randomBetween(float min, float max) {
        // Adds 1 to the span, so results fall in [min, max+1): randomBetween(0, 3) gives 0 up to
        // just under 4, which an int cast turns into index 0 to 3.
        return min + (float) (Math.random() * (max - min + 1));
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        int mWidth = drawable.getIntrinsicWidth();
        int mHeight = drawable.getIntrinsicHeight();

        Bitmap bitmap;

        try {
            // Opaque drawables get RGB_565, half the bytes per pixel of ARGB_8888, because they
            // need no alpha.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(mWidth, mHeight, config);
        } catch (OutOfMemoryError e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, mWidth, mHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private BitmapDrawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            Bitmap bitmap;
            if ((drawable instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = toBitmap(drawable);
            }
            Matrix matrix = new Matrix();
            // The float cast keeps the ratio fractional: scaling an intrinsic width of 100 to 64
            // px gives 0.64, where integer division would give 0.
            matrix.postScale((float) width / intrinsicWidth, (float) height / intrinsicHeight);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, intrinsicWidth, intrinsicHeight, matrix, true);
            return new BitmapDrawable(context.getResources(), scaledBitmap);
        }
        return null;
    }

    private void launchBalloon() {
        // Balloons start left of the layout; since minSwayX equals maxSwayX, the random term only
        // adds under 1 px to the 98 dp offset.
        float startX = -randomBetween(minSwayX, maxSwayX);
        float startY = randomBetween(minRiseY, maxRiseY);
        float vX = randomBetween(minDriftX, maxDriftX);
        float vY = randomBetween(minCurveY, maxCurveY);
        // Acceleration is negative, and screen y grows downward, so the quadratic term pulls each
        // balloon upward over time.
        float acc = -randomBetween(minSpreadX, maxSpreadX);
        BalloonPath path = new BalloonPath(startX, startY, vX, vY, acc);

        final View view = new ImageView(context);
        ((ImageView) view).setBackgroundDrawable(balloonDrawables[(int) randomBetween(0, 3)]);
        animateBalloon(view, path);
    }

    private void init(final Context context) {
        this.context = context;
        // Read by the screen-size lines below.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The drawable is found by name at runtime; with no such resource getIdentifier returns 0
        // and getDrawable throws.
        int iconId = context.getResources()
                .getIdentifier("shuffle_balloon", "drawable", context.getPackageName());

        Drawable icon = getResources().getDrawable(iconId);

        balloonDrawables = new Drawable[4];

        // Index 0 is the loaded icon itself and is tinted in place; indices 1 to 3 are separate
        // rescaled BitmapDrawables with their own filters.
        balloonDrawables[0] = icon;
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with the tint.
        balloonDrawables[0].setColorFilter(0xFFFF007E, PorterDuff.Mode.SRC_IN);
        balloonDrawables[1] = scaleDrawable(context, icon, ResourceUtil.dpToPx(context, 64), ResourceUtil.dpToPx(context, 127));
        balloonDrawables[1].setColorFilter(0xFF00E4FF, PorterDuff.Mode.SRC_IN);
        balloonDrawables[2] = scaleDrawable(context, icon, ResourceUtil.dpToPx(context, 72), ResourceUtil.dpToPx(context, 143));
        balloonDrawables[2].setColorFilter(0xFF00FF9C, PorterDuff.Mode.SRC_IN);
        balloonDrawables[3] = scaleDrawable(context, icon, ResourceUtil.dpToPx(context, 68), ResourceUtil.dpToPx(context, 135));
        balloonDrawables[3].setColorFilter(0xFFFFF000, PorterDuff.Mode.SRC_IN);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        minSwayX = ResourceUtil.dpToPx(context, 98);
        maxSwayX = minSwayX;

        // Start height falls between a quarter and 80% of the screen height, e.g. 480 to 1536 px
        // on a 1920 px tall display.
        minRiseY = screenHeight / 4f;
        maxRiseY = screenHeight * 0.8f;

        // Over the animation's 3 time units, even the minimum velocity moves a balloon from
        // -maxSwayX by screenWidth + maxSwayX, so its x reaches at least the right edge.
        minDriftX = (screenWidth + maxSwayX) / 3;
        maxDriftX = screenWidth * 1.2f;

        minCurveY = 0;
        maxCurveY = screenHeight / 3f;

        // At t = 3 the acceleration term is 4.5 times this magnitude, e.g. 4320 to 8640 px of lift
        // for a 1920 px screen.
        minSpreadX = screenHeight / 2;
        maxSpreadX = screenHeight / 1;

        animators = new ArrayList<ValueAnimator>();
    }

    private void animateBalloon(final View view, final BalloonPath path) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // setX in the update listener repositions the view on each frame, overriding where this
        // margin places it.
        lp.leftMargin = -screenWidth / 2;
        addView(view, lp);

        final ValueAnimator animator = new ValueAnimator();
        animators.add(animator);

        animator.setDuration(3000);
        // The evaluator reads path directly and ignores startValue and endValue, so this value
        // only gives the animator a PointF to animate.
        animator.setObjectValues(new PointF(path.startX, path.startY));
        animator.setInterpolator(new LinearInterpolator());
        // Projectile path: linear in x, quadratic in y over 3 time units
        animator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                // Fraction 0 to 1 maps to time 0 to 3; halfway gives t = 1.5 and x = startX + 1.5
                // * velocityX.
                float time = 3 * fraction;
                point.x = path.startX + path.velocityX * time;
                point.y = path.startY + path.velocityY * time + path.acceleration * 1f / 2 * time * time;
                return point;
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(final Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });

        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
            }
        });
    }

    public interface ShuffleListener {
    }

    public void setShuffleListener(ShuffleListener listener) {
        this.listener = listener;
    }

    /**
     * Per-balloon motion parameters in pixels and pixels per time unit, read by the evaluator on
     * every frame.
     */
    private class BalloonPath {
        public float startX;
        public float startY;
        public float velocityX;
        public float velocityY;
        public float acceleration;

        public BalloonPath(float startX, float startY, float velocityX,
                           float velocityY, float acceleration) {
            this.startX = startX;
            this.startY = startY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.acceleration = acceleration;
        }
    }

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Loops until running is set false; exceptions, including interruption during sleep,
            // are swallowed and the loop continues.
            while (running) {
                try {
                    Thread.sleep(100);
                    // The message is handled on the handler's thread, so launchBalloon adds its
                    // views there rather than on the ticker thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {

                }
            }
        }

    };

    /**
     * A Handler built without arguments binds to the looper of the thread that constructs this
     * layout.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                launchBalloon();
            }
        }

    };
}
