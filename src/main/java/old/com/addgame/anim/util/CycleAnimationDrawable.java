/*
 * Copies the frames of another AnimationDrawable into a one-shot animation. Each time it is
 * started, it schedules onCycleComplete for subclasses after 5/3 of the total frame duration.
 */
package old.com.addgame.anim.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class CycleAnimationDrawable extends AnimationDrawable {
    Handler handler;

    /**
     * Handles the animation callback.
     */
    public abstract void onCycleComplete();

    /**
     * Frames and durations are copied by index, and the source drawable isn't kept.
     */
    public CycleAnimationDrawable(AnimationDrawable aniDrawable) {
        /* Add each frame to our animation drawable */
        setOneShot(true);
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            this.addFrame(aniDrawable.getFrame(i), aniDrawable
                    .getDuration(i));
        }
    }
    /**
     * Sum of all frame durations in milliseconds; for example, three 100 ms frames give 300.
     */
    public int getCycleDuration() {
        int iDuration = 0;

        for (int i = 0; i < this.getNumberOfFrames(); i++) {
            iDuration += this.getDuration(i);
        }

        return iDuration;
    }
    @Override
    public void start() {
        super.start();
        // Dropping the previous handler's callbacks keeps a restart from firing onCycleComplete
        // twice.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        // The delay is cycle duration * 5 / 3 in integer math, so 300 ms gives 500 ms. The new
        // Handler binds to the calling thread's Looper, so start must run on a thread that has
        // one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCycleComplete();
            }
        }, this.getCycleDuration() * 5 / 3);
    }

    @Override
    public void stop() {
        super.stop();
    }
}
