/*
 * Shows a short full-screen transition. A CircleRevealView grows from the point passed in the
 * "intx"/"inty" extras, a gear frame animation plays, then the circle shrinks and the activity
 * closes. The steps are chained through handler messages: onCreate queues 2 after 500 ms, case 2
 * starts the gear and queues 0 after 1000 ms, case 0 starts the shrink and queues 1 after 500 ms,
 * and case 1 finishes, about two seconds in all. Layouts, views and animations are all looked up
 * by resource name at runtime.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GearAnimActivity extends Activity{
    public static boolean enabled = true;

    Context context;
    private ImageView circleImage;
    private CircleRevealView gearView;
    FrameLayout container;
    AnimationDrawable gearAnimation;
    int resourceId = 0;

    private boolean animating = false;
    /**
     * Message codes drive the sequence: 2 shows the gear, 0 starts the shrink, 1 closes the
     * activity.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch ( msg.what){
                case 0:
                    gearView.startShrink();
                    // Finishing waits 500 ms so the shrink can be seen before the activity goes
                    // away.
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case 1:
                    GearAnimActivity.this.finish();
                    break;
                case 2:
                    final ImageView imageView = new ImageView(GearAnimActivity.this.getApplicationContext());
                    // "gear_round" must be an animation-list, because its drawable is cast to
                    // AnimationDrawable below.
                    resourceId = GearAnimActivity.this.getResources().getIdentifier("gear_round", "anim",
                            getPackageName());
                    imageView.setImageResource(resourceId);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    imageView.setLayoutParams(params);
                    container.addView(imageView);
                    gearAnimation = (AnimationDrawable)imageView.getDrawable();
                    gearAnimation.start();
                    // Gives the gear one second of spinning before the circle shrinks.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is expected to contain the "circle_img" and "fram_layout" views that the
        // look-ups below rely on.
        resourceId = getResources().getIdentifier("activty_start_app", "layout",getPackageName());
        if (resourceId > 0) {
            setContentView(resourceId);
        }
        resourceId = getResources().getIdentifier("circle_img", "id",
                getPackageName());
        circleImage = (ImageView)findViewById(resourceId);
        gearView = new CircleRevealView(this);
        resourceId = getResources().getIdentifier("fram_layout", "id",
                getPackageName());
        container = (FrameLayout)findViewById(resourceId);
        container.addView(gearView);
        // The starting intent must carry extras. A missing key reads as 0, so the reveal would
        // then start at the top-left corner.
        Bundle bundle = getIntent().getExtras();
        int x = bundle.getInt("intx");
        int y = bundle.getInt("inty");
        gearView.startGrow(x, y);
        handler.sendEmptyMessageDelayed(2,500);
    }
}
