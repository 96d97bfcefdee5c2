/*
 * A ScrollView that can glide to a target offset, tells a listener when that glide ends, and
 * filters touch input. Drag moves are swallowed while AnimationLock.locked is set or the
 * HandHintOverlay singleton is active, and interception is turned off while the lock is held. When
 * delete state is on, a touch down sends a package-scoped delete broadcast instead of scrolling.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import old.com.crashlog.AnimationLock;
import old.com.addgame.anim.util.HandHintOverlay;

//动画滚动
public class AnimatedScrollView extends ScrollView {
    private Context context;
    /**
     * Optional; when it is null, the end of an animated scroll is reported to nobody.
     */
    private AnimationFinishListener animationFinish = null;
    private boolean deleState;

    private DragSortGridView childView;

    public AnimatedScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AnimatedScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Animates scrollX and scrollY together over 600 ms through the view's property setters, so a
     * move from (0,0) to (0,900) covers 900 px in 600 ms. The listener gets true when the set
     * ends, and AnimatorSet also calls onAnimationEnd after a cancel.
     */
    public void animateScrollTo(int scrollX, int scrollY) {
        ObjectAnimator animator1 = ObjectAnimator.ofInt(this, "scrollX", scrollX);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(this, "scrollY", scrollY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);
        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationFinish != null) {
                    animationFinish.onAnimationFinish(true);
                }
            }
        });
        animatorSet.start();
    }

    public interface AnimationFinishListener {
        public void onAnimationFinish(boolean state);
    }

    public void setAnimationFinish(AnimationFinishListener animationFinish) {
        this.animationFinish = animationFinish;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        HandHintOverlay instance = HandHintOverlay.getInstance();
        if (ev.getAction() == MotionEvent.ACTION_MOVE && (AnimationLock.locked || instance.active)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the child, so a lock taken during a gesture
        // stops this view from taking over the drag.
        if (AnimationLock.locked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While delete state is on, each down touch is consumed and sends <package>.action.dele
        // rather than starting a scroll; the state stays on until setDeleState(false) is called.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && deleState){
            // 发送广播
            Intent dragEndIntent = new Intent(context.getPackageName() + ".action.dele");
            context.sendBroadcast(dragEndIntent);
            return true;
        }
        // 其他情况下调用父类方法处理
        return super.onTouchEvent(ev);
    }


    public void setDeleState(boolean state) {
        this.deleState = state;
    }

    /**
     * Throws ClassCastException unless the view is a DragSortGridView.
     */
    public void setView(View view) {
        this.childView = (DragSortGridView) view;
    }
}
