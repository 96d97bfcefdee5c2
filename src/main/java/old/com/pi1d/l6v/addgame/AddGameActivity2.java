/*
 * Plays a full-screen animation while waiting for an "added" broadcast, then closes itself.
 * onCreate registers the receiver. onWindowFocusChanged loads the icon of the package named by the
 * "pkg" extra and starts three things: the illustration fade-in, the ripple rings and a 60-second
 * jitter of the icon. Only when the illustration fade-in has ended and the broadcast has arrived
 * does tryStartFinish stop the rings and jitter and post message 0. The handler then runs three
 * chained steps: 0 fades the illustration to white, 1 opens the hole and drops the icon into it,
 * and 2 shrinks the hole and finishes the activity.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.Random;

import old.com.excelliance.kxqp.Versioning;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class AddGameActivity2 extends Activity {

    private Context context;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Sets the length of progressAnimator. It must stay declared above that field, because field
     * initializers run in order and progressAnimator would otherwise read 0.
     */
    private long totalDuration = 60000;
    /**
     * Length in ms of the icon drop in animateIcon. A third of it, 166 ms after long division, is
     * the time the hole takes to scale up or down.
     */
    private long stepDuration = 500;
    AlphaAnimation fadeInAnim;
    private View iconLayout;
    private int frontIconId;
    private HoleRingView holeView;
    /**
     * Set by addedReceiver. tryStartFinish needs both this and illustrationDone before it starts
     * the closing sequence.
     */
    public boolean addedReceived = false;
    //标记背景动画是否已完成
    public boolean illustrationDone = false;
    private View bottomView;
    private View topView;
    private String pkgName;
    //动画进度，表示0-100%
    ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(totalDuration);
    AlphaAnimation fadeOutAnim;
    private long fadeDuration = 500;

    // 0: 淡出插图并显示白色前景; 1: 显示洞口并移动icon; 2: 收起洞口并关闭页面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // tryStartFinish can post message 0 twice, because ending progressAnimator
                    // fires its end listener, which calls tryStartFinish again. Clearing every
                    // pending step first keeps a second 0, or a stale 1 or 2, from replaying the
                    // sequence.
                    handler.removeMessages(1);
                    handler.removeMessages(0);
                    handler.removeMessages(2);
                    ArrayList<View> list = new ArrayList<>();
                    View topView = findViewById(ResourceUtil.getViewId(context, "top"));
                    View btmView = findViewById(ResourceUtil.getViewId(context, "btm"));
                    View tvWorking = findViewById(ResourceUtil.getViewId(context, "tx_work"));
                    list.clear();
                    list.add(topView);
                    list.add(btmView);
                    list.add(tvWorking);
                    if (fadeOutAnim == null) {
                        fadeOutAnim = new AlphaAnimation(1, 0);
                        fadeOutAnim.setFillAfter(true);
                        fadeOutAnim.setDuration(fadeDuration);
                    } else {
                        fadeOutAnim.cancel();
                        fadeOutAnim.reset();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        View tempView = list.get(i);
                        // Pins each view to its current pixel size before its background turns
                        // white, so the layout does not shift during the shared fade-out.
                        // fillAfter keeps the views at alpha 0 afterwards.
                        ViewGroup.LayoutParams lp = tempView.getLayoutParams();
                        lp.width = tempView.getWidth();
                        lp.height = tempView.getHeight();
                        tempView.setBackgroundColor(0xffffffff);
                        tempView.setLayoutParams(lp);
                        tempView.startAnimation(fadeOutAnim);
                    }
                    if (fadeInAnim == null) {
                        fadeInAnim = new AlphaAnimation(0f, 1f);
                        fadeInAnim.setDuration(fadeDuration);
                        fadeInAnim.setRepeatMode(AlphaAnimation.REVERSE);

                    } else {
                        fadeInAnim.cancel();
                        fadeInAnim.reset();
                    }

                    // The front image over the icon turns white and fades in over the same 500 ms
                    // in which the illustration fades out.
                    View ivFront = iconLayout.findViewById(ResourceUtil.getViewId(context, "iv_front"));
                    ivFront.setVisibility(View.VISIBLE);
                    Versioning.setBackgroundDrawable(context.getResources().getIdentifier("dr_whitefront", "drawable", context.getPackageName()), ivFront, context);
                    ivFront.startAnimation(fadeInAnim);

                    // Step 1 is posted to start just as both fades end.
                    handler.sendEmptyMessageDelayed(1, fadeDuration);


                    break;
                case 1:
                    holeView.setVisibility(View.VISIBLE);
                    holeView.startAnimation();
                    // The pivot is the left and bottom edge (0, 1 relative to self), so the hole
                    // grows from its bottom-left corner over 166 ms and stays full size through
                    // fillAfter.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                    scaleAnimation.setDuration(stepDuration / 3);
                    scaleAnimation.setFillAfter(true);
                    holeView.startAnimation(scaleAnimation);
                    // animateIcon posts step 2 when the icon drop ends.
                    animateIcon(iconLayout);
                    break;
                case 2:
                    // Reverses step 1 around the same bottom-left pivot. The activity finishes
                    // only in onAnimationEnd, after the hole has shrunk to nothing.
                    scaleAnimation = new ScaleAnimation(1F, 0F, 1F, 0F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                    scaleAnimation.setDuration(stepDuration / 3);
                    scaleAnimation.setFillAfter(true);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AddGameActivity2.this.finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    holeView.startAnimation(scaleAnimation);


                    break;
            }
        }
    };

    private void startIllustrationAnim() {

        // Scales from 0.8 to 1.1 about the centre while fading in. The set's 300 ms duration
        // applies to both children.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        AnimationSet animSet = new AnimationSet(false);
        animSet.setDuration(300);

        // The end of the fade-in marks the illustration as done, which is one of the two
        // conditions checked by tryStartFinish.
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                illustrationDone = true;
                tryStartFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);
        findViewById(ResourceUtil.getViewId(context, "rl_illstration")).startAnimation(animSet);

    }

    /**
     * Not calling super swallows the back key, so the user cannot leave partway through the
     * sequence.
     */
    @Override
    public void onBackPressed() {

    }

    //美化背景圆环动画
    private ValueAnimator diffuseAnimator = new ValueAnimator();

    {
        // Drives all three rings from one value that runs from 0 to 2 in each 1000 ms cycle.
        diffuseAnimator = ValueAnimator.ofFloat(0, 2).setDuration(1000);
    }

    private View diffuseView1, diffuseView2, diffuseView3;

    private void startDiffuseAnim() {
        // The animator is nulled when it ends or is stopped, so the rings run at most once per
        // activity instance.
        if (diffuseAnimator == null) {
            return;
        }
        int resId = context.getResources().getIdentifier("diffus_ovel", "drawable", context.getPackageName());
        diffuseView1 = findViewById(ResourceUtil.getViewId(context, "diffus_ovel1"));
        diffuseView2 = findViewById(ResourceUtil.getViewId(context, "diffus_ovel2"));
        diffuseView3 = findViewById(ResourceUtil.getViewId(context, "diffus_ovel3"));
        Versioning.setBackgroundDrawable(resId, diffuseView1, context);
        Versioning.setBackgroundDrawable(resId, diffuseView2, context);
        Versioning.setBackgroundDrawable(resId, diffuseView3, context);

        diffuseView1.setVisibility(View.VISIBLE);
        diffuseView2.setVisibility(View.VISIBLE);
        diffuseView3.setVisibility(View.VISIBLE);
        diffuseAnimator.setRepeatMode(ValueAnimator.RESTART);
        // 60 repeats give 61 cycles, about 61 seconds, slightly longer than the 60-second
        // progressAnimator.
        diffuseAnimator.setRepeatCount(60);
        diffuseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Nulling the field before stopDiffuseAnim means that call skips end() and only
                // hides the rings.
                diffuseAnimator = null;
                stopDiffuseAnim();
            }
        });
        diffuseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float progress;
            float segmentProgress;

            // At segment 0.5, for example, a ring sits 40.5 px lower, is scaled 4 wide and 2 tall,
            // and is half transparent. At 1 it is fully transparent.
            private void applySegment(View diffuseView, float segmentProgress) {
                diffuseView.setTranslationY(81 * segmentProgress);
                diffuseView.setScaleX(8 * segmentProgress);
                diffuseView.setScaleY(4 * segmentProgress);
                diffuseView.setAlpha(1 - segmentProgress);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each ring covers a window of width 1, offset by 0.5: ring 1 over 0 to 1, ring 2
                // over 0.5 to 1.5, ring 3 over 1 to 2. At value 1.2, ring 2 gets 0.7 and ring 3
                // gets 0.2, while ring 1 keeps its last state.
                progress = (float) animation.getAnimatedValue();
                if (progress >= 0 && progress <= 1) {
                    applySegment(diffuseView1, progress);
                }

                if (progress >= 0.5 && progress <= 1.5) {
                    segmentProgress = progress - 0.5f;
                    applySegment(diffuseView2, segmentProgress);
                }

                if (progress >= 1 && progress <= 2) {
                    segmentProgress = progress - 1f;
                    applySegment(diffuseView3, segmentProgress);
                }
            }
        });
        diffuseAnimator.start();
    }

    public BroadcastReceiver addedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Sets the second flag. Whichever of this broadcast and the illustration end comes
            // last triggers the closing sequence.
            if (intent.getAction().equals("added")) {
                addedReceived = true;
                tryStartFinish();
            }

        }
    };

    //执行icon动画
    private void animateIcon(View llIcon) {
        // Replaces the white front set in step 0 with the icon_front drawable before the icon
        // moves.
        View front = llIcon.findViewById(frontIconId);
        front.setVisibility(View.VISIBLE);
        Versioning.setBackgroundDrawable(context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName()), llIcon.findViewById(frontIconId), context);
        View iconView = llIcon;
        ValueAnimator valueAnim = new ValueAnimator();
        valueAnim = ValueAnimator.ofFloat(0, 1).setDuration(stepDuration);
        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.sendEmptyMessage(2);
            }
        });
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float progress;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // At progress 1 the layout's right edge sits at x 0, so it has left through the
                // left side, and its top lands at screen height minus status bar height. Example:
                // screen 1920, layout height 100, bottom 600 and status bar 60 give a final offset
                // of 1360, putting the top at 1860.
                iconView.setTranslationX(-iconView.getRight() * progress);
                iconView.setTranslationY((displayMetrics.heightPixels + iconView.getHeight() - iconView.getBottom() - ResourceUtil.getStatusBarHeight()) * progress);
            }
        });
        valueAnim.start();
    }

    //停止美化圆环动画
    private void stopDiffuseAnim() {
        // end() runs the end listener, which nulls the field and re-enters this method; the inner
        // call finds the field null and only hides the views. The views must already have been
        // assigned by startDiffuseAnim.
        if (diffuseAnimator != null && diffuseAnimator.isRunning()) {
            diffuseAnimator.end();
            diffuseAnimator = null;
        }
        diffuseView1.setVisibility(View.GONE);
        diffuseView3.setVisibility(View.GONE);
        diffuseView2.setVisibility(View.GONE);
    }

    private void tryStartFinish() {
        // Called from the illustration end, the broadcast and the progress end. Only a call that
        // finds both flags set goes on, so the progress run ending alone never closes the page.
        if (illustrationDone && addedReceived) {
            stopDiffuseAnim();
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.end();
                progressAnimator = null;
            }
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Must come before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "ly_addgame_add"));
        Intent intent = getIntent();
        pkgName = intent.getStringExtra("pkg");
        // The screen height from these metrics sets how far animateIcon drops the icon.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        frontIconId = ResourceUtil.getViewId(context, "iv_front");
        holeView = (HoleRingView) findViewById(ResourceUtil.getViewId(context, "hole_gif"));
        bottomView = findViewById(ResourceUtil.getViewId(context, "btm"));
        topView = findViewById(ResourceUtil.getViewId(context, "top"));
        IntentFilter iFilter = new IntentFilter("added");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(addedReceiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(addedReceiver);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // iconLayout is first assigned here, and the handler steps and animateIcon depend on it.
        iconLayout = findViewById(ResourceUtil.getViewId(context, "ll_icon"));
        Versioning.setBackgroundDrawable(context.getResources().getIdentifier("illustration_transform_top", "drawable", context.getPackageName()), topView, context);
        Versioning.setBackgroundDrawable(context.getResources().getIdentifier("illustration_transform_btm", "drawable", context.getPackageName()), bottomView, context);
        Drawable iconDrawable = ResourceUtil.getAppIcon(pkgName, context);
        // With no icon for the requested package there is nothing to animate, so the activity
        // closes at once.
        if (iconDrawable == null) {
            pkgName = "com.tencent.mm";
            finish();
            return;
        }
        View icon = iconLayout.findViewById(ResourceUtil.getViewId(context, "icon"));
        Versioning.setBackground(icon, iconDrawable);

        startIllustrationAnim();
        startProgressAnim(iconLayout);
    }

    void startProgressAnim(final View layout) {
        startDiffuseAnim();
        // Null once the progress run has ended or been ended, so a later call does not restart it.
        if (progressAnimator == null) {
            return;
        }
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressAnimator = null;
                tryStartFinish();
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();
            // Dimension looked up by name through ResourceUtil; it sets the width of the jitter
            // range.
            int shareWidth = ResourceUtil.getDimen(context, "shareW");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // The value climbs one step about every 600 ms on average (60000 ms / 100). While
                // it is even, each frame moves the layout to a new random offset in
                // [-shareWidth/2, shareWidth/2); while it is odd, the layout holds still, which
                // gives bursts of shaking.
                if (value % 2 == 0) {
                    layout.setTranslationX((random.nextFloat() - 0.5f) * shareWidth);
                }
            }
        });
        progressAnimator.start();
    }
}
