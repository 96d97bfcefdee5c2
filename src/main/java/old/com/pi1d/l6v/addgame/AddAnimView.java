/*
 * Plays a full-screen animation for a package inside a dialog. The illustration scales and fades
 * in, the icon container jitters sideways, and three ovals ripple below it. show builds the dialog
 * once around createView's layout. applyIllustration then clears the two readiness flags, creates
 * fresh animators and starts the intro, while shakeView starts the ripple and the shake.
 * finishIfReady is the single teardown point: the intro's end, the shake's end and onLoadComplete
 * all call it, and it acts only once illustrationEnded and loadComplete are both true.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.Random;

import old.com.excelliance.kxqp.Versioning;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class AddAnimView {


    /**
     * Filled by createView and read by show to size the dialog, so createView must run before the
     * window attributes are set.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();


    private View iconView;


    private View topView;


    private View bottomView;


    private HoleRingView holeGifView;

    /**
     * Ten minutes (600000 ms). finishIfReady usually ends the shake sooner; if the shake runs out
     * on its own, its end listener just re-checks readiness.
     */
    private long shakeDuration = 10 * 60 * 1000;

    private long fadeDuration = 500;
    private long overlayDuration = 500;
    ValueAnimator shakeAnimator;

    private Context context;
    private View rootView;

    public boolean animating = false;
    private int frontIconId;

    ArrayList<View> views = new ArrayList<>();

    /**
     * This flag is set by onLoadComplete, and illustrationEnded below by the end of the intro
     * alpha animation. applyIllustration resets both before each run.
     */
    private boolean loadComplete;
    private boolean illustrationEnded;

    /**
     * Scales the illustration container from 80% to 110% about its centre while fading it in; the
     * set's 300 ms duration applies to both children.
     */
    private void playIllustrationAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(300);
        // Only the alpha child has a listener. Because both children share the duration, its end
        // stands for the end of the whole intro.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                illustrationEnded = true;
                finishIfReady();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        View rl_illstration = rootView.findViewById(ResourceUtil.getViewId(context, "rl_illstration"));
        rl_illstration.clearAnimation();
        rl_illstration.startAnimation(animationSet);
    }

    private ValueAnimator diffuseAnimator;
    private View diffuseView1;
    private View diffuseView2;
    private View diffuseView3;

    /**
     * Does nothing unless applyIllustration created an animator. One 0-to-2 float animator of 1000
     * ms, restarted 60 more times (about 61 s in all), drives three ovals whose phases are offset
     * by half a unit.
     */
    private void startDiffuseAnimation() {
        if (diffuseAnimator == null) {
            return;
        }
        int id = context.getResources().getIdentifier("diffus_ovel", "drawable", context.getPackageName());
        diffuseView1 = rootView.findViewById(ResourceUtil.getViewId(context, "diffus_ovel1"));
        diffuseView2 = rootView.findViewById(ResourceUtil.getViewId(context, "diffus_ovel2"));
        diffuseView3 = rootView.findViewById(ResourceUtil.getViewId(context, "diffus_ovel3"));
        Versioning.setBackgroundDrawable(id, diffuseView1, context);
        Versioning.setBackgroundDrawable(id, diffuseView2, context);
        Versioning.setBackgroundDrawable(id, diffuseView3, context);
        diffuseView1.setVisibility(View.VISIBLE);
        diffuseView2.setVisibility(View.VISIBLE);
        diffuseView3.setVisibility(View.VISIBLE);
        diffuseAnimator.setRepeatMode(ValueAnimator.RESTART);
        diffuseAnimator.setRepeatCount(60);
        diffuseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float fraction;
            float tempFraction;

            // Maps a 0..1 phase onto one oval. At 0.5 it sits 40.5 px lower, 4 times as wide, 2
            // times as tall and half transparent; at 1 it is fully transparent.
            private void setDiffuseFrame(View view, float fraction) {
                view.setTranslationY(81 * fraction);
                view.setScaleX(8 * fraction);
                view.setScaleY(4 * fraction);
                view.setAlpha(1 - fraction);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each oval reads its own 0..1 window of the shared value. At 1.2, for example,
                // the first keeps its last frame, the second gets 0.7 and the third 0.2.
                fraction = (float) animation.getAnimatedValue();
                if (fraction >= 0 && fraction <= 1f) {
                    setDiffuseFrame(diffuseView1, fraction);
                }
                if (fraction >= 0.5 && fraction <= 1.5f) {
                    tempFraction = fraction - 0.5f;
                    setDiffuseFrame(diffuseView2, tempFraction);
                }
                if (fraction >= 1f && fraction <= 2f) {
                    tempFraction = fraction - 1f;
                    setDiffuseFrame(diffuseView3, tempFraction);
                }
            }
        });
        diffuseAnimator.start();
    }

    /**
     * end() jumps a running animator to its final frame before the field is cleared; the ovals are
     * hidden in either case.
     */
    private void stopDiffuseAnimation() {
        if (diffuseAnimator != null && diffuseAnimator.isRunning()) {
            diffuseAnimator.end();
            diffuseAnimator = null;
        }
        diffuseView1.setVisibility(View.GONE);
        diffuseView3.setVisibility(View.GONE);
        diffuseView2.setVisibility(View.GONE);
    }

    /**
     * Waits for both flags. shakeAnimator.end() runs the shake's end listener at once, which nulls
     * the field and re-enters this method. That nested call hides the views and dismisses the
     * dialog, so the outer call finds it no longer showing.
     */
    private void finishIfReady() {
        if (illustrationEnded && loadComplete) {
            stopDiffuseAnimation();
            if (shakeAnimator != null && shakeAnimator.isRunning()) {
                shakeAnimator.end();
                shakeAnimator = null;
            }
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            animating = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Inflates only on the first call; later calls return the cached root and ignore their context
     * argument.
     */
    public View createView(Context context) {
        if (rootView != null) {
            return rootView;
        }
        this.context = context;
        rootView = ResourceUtil.inflateLayout(context, "ly_addgame_add");
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);

        frontIconId = ResourceUtil.getViewId(context, "iv_front");

        holeGifView = (HoleRingView) rootView.findViewById(ResourceUtil.getViewId(context, "hole_gif"));
        bottomView = rootView.findViewById(ResourceUtil.getViewId(context, "btm"));
        topView = rootView.findViewById(ResourceUtil.getViewId(context, "top"));
        iconView = rootView.findViewById(ResourceUtil.getViewId(context, "ll_icon"));

        // Making the root clickable means taps on the overlay are consumed here and reach nothing
        // behind it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks without doing anything.
            }
        });
        return rootView;
    }

    /**
     * Marks loading as complete; the view is dismissed once the intro animation has ended too.
     */
    public void onLoadComplete() {
        loadComplete = true;
        finishIfReady();
    }

    /**
     * When no icon is found for pkg, the dialog is dismissed and nothing animates. Otherwise the
     * flags are cleared before any animator starts, so state left by a previous run cannot trigger
     * an early teardown.
     */
    public void applyIllustration(Context context, String pkg) {
        animating = true;
        Drawable drawable = ResourceUtil.getAppIcon(pkg, context);
        if (drawable == null) {
            Log.e("AddAnimView", "pkg is error!");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }
        holeGifView.setVisibility(View.GONE);
        int id = context.getResources().getIdentifier("illustration_transform_top", "drawable", context.getPackageName());
        Versioning.setBackgroundDrawable(id, topView, context);
        id = context.getResources().getIdentifier("illustration_transform_btm", "drawable", context.getPackageName());
        Versioning.setBackgroundDrawable(id, bottomView, context);
        Versioning.setBackground(iconView.findViewById(ResourceUtil.getViewId(context, "icon")), drawable);
        loadComplete = false;
        illustrationEnded = false;
        shakeAnimator = ValueAnimator.ofInt(0, 100).setDuration(shakeDuration);
        diffuseAnimator = new ValueAnimator();
        diffuseAnimator = ValueAnimator.ofFloat(0f, 2f).setDuration(1000);
        rootView.setVisibility(View.VISIBLE);
        playIllustrationAnimation();
        Versioning.setBackground(iconView.findViewById(frontIconId), null);
        iconView.findViewById(frontIconId).clearAnimation();
        shakeView(iconView);
    }

    Dialog dialog;

    /**
     * Starts the ripple, then the shake if an animator exists. The int value climbs from 0 to 100
     * over ten minutes, so it changes only about every six seconds while updates arrive every
     * frame. The view therefore jitters on each frame while the value is even and holds still
     * while it is odd.
     */
    void shakeView(final View view) {
        startDiffuseAnimation();
        if (shakeAnimator == null)
            return;
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shakeAnimator = null;
                finishIfReady();
            }
        });
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();
            // shareW is read once per listener. At 20 px, each jitter places the view between -10
            // and just under +10 px.
            int shareWidth = ResourceUtil.getDimen(context, "shareW");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // 每两次随机绘制,每次随机走动 -0.5 -0.4 ... 0 ... 0.4 0.5
                if (value % 2 == 0) {
                    // 绘制偏移量
                    view.setTranslationX((random.nextFloat() - 0.5f) * shareWidth);
                }
            }
        });
        shakeAnimator.start();
    }

    /**
     * Builds and sizes the dialog on the first call only; later calls just show it again and
     * restart the animation.
     */
    public void show(Context context, String pkgName) {
        if (dialog == null) {
            int styleId = context.getResources().getIdentifier("Dialog2", "style", context.getPackageName());
            dialog = new Dialog(context, styleId);
            dialog.setContentView(createView(context));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = displayMetrics.widthPixels;
            // A 1920 px screen with a 72 px status bar gives a 1848 px tall window.
            attributes.height = displayMetrics.heightPixels - ResourceUtil.getStatusBarHeight();
            window.setAttributes(attributes);
            // Returning true for every key, Back included, means Back cannot cancel the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //返回true 按键bu反应
                    return true;
                }
            });
        }
        dialog.show();
        applyIllustration(context, pkgName);
    }
}
