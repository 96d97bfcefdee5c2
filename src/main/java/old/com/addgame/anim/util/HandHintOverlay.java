/*
 * Builds a transparent FrameLayout on the anchor view's root view and plays a staged icon
 * animation on it. It also runs a separate floating hand window that jumps between two views.
 * setContext must be called first, because prepareOverlay, startHandHint and playIconAnimation all
 * read resources through the context; attachViews then stores the anchor, target icon and info
 * view and prepares the overlay. playIconAnimation shrinks the target icon while copies grow at
 * the app icon's position, then fades them and plays a frame animation over the anchor's bounds.
 * startHandHint scrolls an AnimatedScrollView and then shows the hand, with active, state and
 * scrollOffset shared between the scroll callback, the cycle callback and stopHint.
 */
package old.com.addgame.anim.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import old.com.crashlog.AnimationLock;
import old.com.pi1d.l6v.addgame.AnimatedScrollView;
import old.com.pi1d.l6v.addgame.CircleRevealView;

/**
 * Plays the app icon reveal animation on an overlay added to the anchor's root view,
 * and shows a hand hint window that moves back and forth between two views.
 */
public class HandHintOverlay {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the class.
     */
    private static HandHintOverlay instance;
    FrameLayout overlayLayout;
    View anchorView;
    View infoView;
    /**
     * Bounds in the parent's coordinates, used only for the size of the final frame animation
     * view; left 20 and right 220 give a width of 200.
     */
    int anchorTop, anchorBottom, anchorRight, anchorLeft;
    /**
     * Screen position of the anchor; release sets it to null, which makes the final animation
     * phase return without adding its view.
     */
    int[] anchorLocation;
    /**
     * A resource id, not a pixel size; getIdentifier returns 0 when no such dimen exists, and the
     * size is read with getDimension where the icon copies are built.
     */
    int iconSizeRes;
    ImageView targetIcon;
    CircleRevealView iconHost;
    /**
     * Frame animation started in the final phase of playIconAnimation and stopped by release.
     */
    public AnimationDrawable handAnimation;
    /**
     * True while the hand hint runs; stopHint clears it, and both the scroll callback and the
     * cycle callback check it before moving or showing the hand.
     */
    public boolean active;
    private Context context;
    private String packageName;
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    ImageView handView;
    // Hand position: START shows it over the source view, HAND_HINT over the target view
    private interface MODE {
       int START = 1;
       int HAND_HINT = 3;
    }
    /**
     * Hand frames whose onCycleComplete moves the window to the other point after each cycle.
     */
    CycleAnimationDrawable handDrawable;
    AnimatedScrollView scrollView;

    /**
     * Only stored and returned by the accessors; release resets it to false.
     */
    private boolean suppressed = false;
    /**
     * Chooses which branch of the shared end listener in playIconAnimation runs; only release
     * resets it.
     */
    boolean secondPhaseDone = false;
    /**
     * Where the hand currently sits; the next completed cycle moves it to the other point.
     */
    int state = MODE.START;
    boolean noTarget = false;
    /**
     * Distance the scroll view moved, subtracted from y because both points were measured on
     * screen before the scroll; a start of 100 and an end of 700 give 600, so a point measured at
     * y 900 is shown at 300.
     */
    int scrollOffset;

    public static HandHintOverlay getInstance() {
        if(instance == null) {
            synchronized(HandHintOverlay.class) {
                if(instance == null) instance = new HandHintOverlay();
            }
        }
        return instance;
    }

    private HandHintOverlay() {

    }

    /**
     * Needs context and anchorView already set. The overlay is created and added once and then
     * reused until release drops it, while the anchor bounds and location are read again on every
     * call.
     */
    private void prepareOverlay() {
        // Transparent full-size layer on the anchor's root view that hosts the animated icons
        if(overlayLayout == null) {
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            ((ViewGroup) anchorView.getRootView()).addView(overlayLayout);
        }

        /**
         * Record the anchor view's bounds and its location on screen.
         */
        anchorLeft = anchorView.getLeft();
        anchorRight = anchorView.getRight();
        anchorTop = anchorView.getTop();
        anchorBottom = anchorView.getBottom();


        // Reused between calls and created again after release sets it to null.
        if(anchorLocation == null) anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        Resources res = context.getResources();

        String packageName = context.getPackageName();
        iconSizeRes = res.getIdentifier("main_app_icon_size", "dimen", packageName);
    }

    /**
     * Must run before any other method, since they all read resources through this context.
     */
    public void setContext(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * The target icon is cast to ImageView, so passing any other view type throws
     * ClassCastException.
     */
    public void attachViews (View anchorView, View targetIcon, View infoView) {
        this.anchorView = anchorView;
        this.targetIcon = (ImageView) targetIcon;
        this.infoView = infoView;
        prepareOverlay();
    }

    /**
     * With a null source view this only records noTarget and HAND_HINT and returns, without
     * creating a window or setting active.
     */
    public void startHandHint(View sView, View tView, AnimatedScrollView animatedScrollView) {
        noTarget = false;
        if(sView == null) {
            noTarget = true;
            state = MODE.HAND_HINT;
            return;
        }
        active = true;
        scrollView = animatedScrollView;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();


        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        handView = new ImageView(context);

        int[] location = new int[2];
        int sx = 0, sy = 0;
        if(!noTarget) {
            sView.getLocationOnScreen(location); //Get (left, top) of View on the screen
            int left = location[0];
            int top = location[1];
            // Each point is a quarter of the view's size in from its top-left corner; a view at x
            // 100 that is 200 wide gives x 150.
            sx = left + (sView.getRight() - sView.getLeft()) /4;
            sy = top + (sView.getBottom() - sView.getTop()) /4;
        }
        tView.getLocationOnScreen(location);
        int lef = location[0];
        int to = location[1];
        int tx = lef + (tView.getRight() - tView.getLeft()) /4;
        int ty = to + (tView.getBottom() - tView.getTop()) /4;

        int gearSizeRes = context.getResources().getIdentifier("open_app_gear_size", "dimen", context.getPackageName());

        // getDimension returns a float, which is truncated before doubling; 24.6 px becomes 24 and
        // the window is 48 px wide.
        windowParams.width = (int) context.getResources().getDimension(gearSizeRes) *2;
        windowParams.height = (int) context.getResources().getDimension(gearSizeRes) *2;

        // The hand window takes no touches and no focus, so taps still reach the views below, and
        // it keeps the screen on while shown.
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        // Copies of the source point that the anonymous callbacks below capture.
        int cx = sx; int cy = sy;

        int handAnimId = context.getResources().getIdentifier("hand_click", "drawable", packageName);
        // When no hand_click drawable exists, getIdentifier returns 0 and no scroll, callback or
        // window is set up, although active stays true.
        if(handAnimId > 0) {
            handDrawable = new CycleAnimationDrawable((AnimationDrawable) context.getResources().getDrawable(handAnimId)) {
                @Override
                public void onCycleComplete() {
                    // After each cycle the hand is stopped, moved to the other point, corrected by
                    // scrollOffset, and restarted, so it alternates between source and target
                    // until active turns false.
                    if (active) {
                        switch (state) {
                            case MODE.START:
                                stop();
                                windowParams.x = tx;
                                windowParams.y = ty - scrollOffset;
                                windowManager.updateViewLayout(handView, windowParams);
                                state = MODE.HAND_HINT;
                                start();
                                break;
                            case MODE.HAND_HINT:
                                stop();
                                windowParams.x = cx;
                                windowParams.y = cy - scrollOffset;
                                windowManager.updateViewLayout(handView, windowParams);
                                state = MODE.START;
                                start();
                                break;
                        }

                    } else {
                        // Once the hint is inactive, the next completed cycle resets the shared
                        // fields and removes the hand window.
                        stop();
                        active = false;
                        scrollOffset = 0;
                        state = MODE.START;
                        windowManager.removeView(handView);
                    }
                }
            };
            handView.setBackgroundDrawable(handDrawable);
            // Taken before scrolling so the finish callback can work out how far the content
            // moved.
            int startPosition = animatedScrollView.getScrollY();
            // Requests a scroll to a y of twice the scroll view's bottom edge; the hand appears
            // only after this scroll finishes.
            animatedScrollView.animateScrollTo(0, animatedScrollView.getBottom() * 2);

            //Show the hand once the scroll animation has finished, corrected by the scrolled distance
            animatedScrollView.setAnimationFinish(new AnimatedScrollView.AnimationFinishListener() {
                @Override
                public void onAnimationFinish(boolean success) {
                    // The hand window is added and started only when the scroll reports success
                    // and the hint was not stopped meanwhile. Otherwise nothing is shown.
                    if (success && active) {
                        // The hand window is added only here, so a scroll that reports failure
                        // leaves the hint with no visible window.
                        scrollOffset = animatedScrollView.getScrollY() - startPosition;
                        windowParams.x = cx;
                        windowParams.y = cy - scrollOffset;
                        windowManager.addView(handView, windowParams);
                        if (handDrawable != null) handDrawable.start();
                    }
                }
            });
        }
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Sets AnimationLock.animating before the anchor check, so the flag stays set even on the
     * early return until release or stopHint clears it.
     */
    public void playIconAnimation() {
        AnimationLock.animating = true;
        int ID_appIcon = context.getResources().getIdentifier("item_app_icon", "id", context.getPackageName());
        ImageView ii;

        if(anchorView == null) {
            return;
        }
        // Finds the app icon inside the anchor; its screen position places all three copies below.
        ii = (ImageView) anchorView.findViewById(ID_appIcon);
        int[] location = new int[2];
        ii.getLocationOnScreen(location);

        //Dynamic Portion
        ImageView d;
        // The blank icon is visible first, while the light icon and the front icon stay GONE until
        // the first phase ends.
        d = new ImageView(context);
        int dummyIconId = context.getResources().getIdentifier("blank_icon", "drawable", context.getPackageName());
        d.setImageDrawable(context.getResources().getDrawable(dummyIconId));
        // Every copy is square and sized from iconSizeRes.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) context.getResources().getDimension(iconSizeRes), (int) context.getResources().getDimension(iconSizeRes));
        lp.leftMargin = location[0];
        lp.topMargin = location[1];

        d.setLayoutParams(lp);
        overlayLayout.addView(d);


        ImageView dl = new ImageView(context);
        int dummyLightIconId = context.getResources().getIdentifier("blank_light_icon", "drawable", context.getPackageName());
        dl.setImageDrawable(context.getResources().getDrawable(dummyLightIconId));
        lp = new FrameLayout.LayoutParams((int) context.getResources().getDimension(iconSizeRes), (int) context.getResources().getDimension(iconSizeRes));
        lp.leftMargin = location[0];
        lp.topMargin = location[1];

        dl.setLayoutParams(lp);
        dl.setVisibility(View.GONE);
        overlayLayout.addView(dl);


        //Front Portion
        ImageView i = new ImageView(context);
        int iconFrontId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
        i.setImageDrawable(context.getResources().getDrawable(iconFrontId));
        lp = new FrameLayout.LayoutParams((int) context.getResources().getDimension(iconSizeRes), (int) context.getResources().getDimension(iconSizeRes));
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        i.setLayoutParams(lp);
        i.setVisibility(View.GONE);
        overlayLayout.addView(i);
        //Dynamic Portion Animation
        ObjectAnimator xFadeX = ObjectAnimator.ofFloat(targetIcon,"scaleX", 1, 0);

        ObjectAnimator xFadeY = ObjectAnimator.ofFloat(targetIcon,"scaleY", 1, 0);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(500);
        as.play(xFadeX).with(xFadeY);
        as.start();

        // The blank copy grows to 1.1 and then settles back to 1, while the light copy grows to
        // 1.3.
        ObjectAnimator zoomOffX = ObjectAnimator.ofFloat(d,"scaleX", 0, 1.1f);

        ObjectAnimator zoomOffY = ObjectAnimator.ofFloat(d,"scaleY", 0, 1.1f);
        ObjectAnimator zoomOnX = ObjectAnimator.ofFloat(d,"scaleX", 1.1f, 1);
        ObjectAnimator zoomOnY = ObjectAnimator.ofFloat(d,"scaleY", 1.1f, 1);
        ObjectAnimator lightZoomX = ObjectAnimator.ofFloat(dl,"scaleX", 0, 1.3f);

        ObjectAnimator lightZoomY = ObjectAnimator.ofFloat(dl,"scaleY", 0, 1.3f);
        as = new AnimatorSet();
        as.play(zoomOffX).with(zoomOffY);
        as.setDuration(300);
        // Each setDuration call on an AnimatorSet replaces the duration of every child, so the
        // last call sets 100 ms for all six animators. lightZoomX has no ordering, so it starts with
        // the set.
        as.play(zoomOnX).with(zoomOnY).after(zoomOffX);
        as.setDuration(100);
        as.play(lightZoomX).with(lightZoomY);
        as.setDuration(100);
        as.start();

        // Added after start, yet it still fires when the set ends; the same listener is then
        // attached to the fade set, and secondPhaseDone decides which branch each end runs.
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // First end: reveals the light and front copies and fades the blank and light
                // copies to transparent over 300 ms. Setting secondPhaseDone sends the fade's end
                // to the final branch, and a later call made without release goes straight there.
                if(!secondPhaseDone) {
                    dl.setVisibility(View.VISIBLE);
                    dl.invalidate();
                    i.setVisibility(View.VISIBLE);
                    i.invalidate();
                    ObjectAnimator xNoBlik = ObjectAnimator.ofFloat(d, "alpha", 1, 0);
                    ObjectAnimator xNoBlickLight = ObjectAnimator.ofFloat(dl, "alpha", 1, 0);
                    AnimatorSet set = new AnimatorSet();
                    set.play(xNoBlik).with(xNoBlickLight);
                    set.setDuration(300);
                    set.start();
                    // Leaves this listener as the fade set's only listener, so its end runs the
                    // final branch exactly once.
                    set.removeAllListeners();
                    set.addListener(this);
                    secondPhaseDone = true;
                }else { //Second Phase is Done;
                    // Final phase: a frame animation view sized to the anchor bounds and placed at
                    // the anchor's screen location; the resource must yield an AnimationDrawable
                    // for the cast below.
                    ImageView cElement = new ImageView(context);
                    int roundAnimId = context.getResources().getIdentifier("round", "anim", packageName);
                    cElement.setImageResource(roundAnimId);
                    FrameLayout.LayoutParams mLp = new FrameLayout.LayoutParams(anchorRight - anchorLeft, anchorBottom - anchorTop);
                    if (anchorLocation == null) return;
                    mLp.leftMargin = anchorLocation[0];
                    mLp.topMargin = anchorLocation[1];
                    cElement.setBackgroundColor(Color.TRANSPARENT);
                    cElement.setLayoutParams(mLp);
                    if (overlayLayout == null) return;
                    overlayLayout.addView(cElement);
                    handAnimation = (AnimationDrawable) cElement.getDrawable();
                    if(handAnimation == null) return;
                    handAnimation.start();
                    // Hides the real target icon and shows the info view once the frame animation
                    // starts.
                    if(anchorView != null) {
                        if(targetIcon != null)
                            targetIcon.setVisibility(View.GONE);
                        if(infoView != null)
                            infoView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }

    /**
     * Clears the icon animation state but not the hand window, which stopHint handles. The
     * overlay's children are removed and the reference dropped, so the next attachViews builds and
     * adds a new overlay.
     */
    public void release() {
        iconHost = null;
        anchorLocation = null;
        secondPhaseDone = false;
        AnimationLock.animating = false;
        setSuppressed(false);
        if(anchorView != null) {
            anchorView.clearAnimation();
            anchorView = null;
        }

        if(overlayLayout != null) {
            overlayLayout.removeAllViews();
            overlayLayout = null;
        }
        if(handAnimation != null) {
            handAnimation.stop();
            handAnimation = null;
        }
    }

    /**
     * Turns off the hint flag that the callbacks check, clears both AnimationLock flags, and
     * resets state and scrollOffset so the next hint starts at the source point.
     */
    public void stopHint() {
        active = false;
        if(handDrawable != null) {
            handDrawable.stop();
            handDrawable = null;
        }
        AnimationLock.animating = false;
        AnimationLock.hintShowing = false;
        scrollOffset = 0;
        state = MODE.START;

    }
}
