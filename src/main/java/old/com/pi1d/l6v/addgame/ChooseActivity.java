/*
 * Shows a short-lived screen over the wallpaper and closes itself half a second after it comes to
 * the front, or after a finish_choose broadcast. The layout is looked up by name at runtime, and
 * the wallpaper drawable is the background, with a grey fallback when it can't be read. A static
 * finishRequested flag keeps the delayed finish from being queued twice: onResume and the receiver
 * both set it before posting message 1. onCreate, onNewIntent and onDestroy clear it so the next
 * appearance can schedule again.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import old.com.excelliance.kxqp.Versioning;

public class ChooseActivity extends Activity {

    private static View chooseView;
    private static String TAG = "ChooseActivity";
    private Activity activity;

    /**
     * Static, so the flag is shared by every instance of this activity in the process rather than
     * held per instance.
     */
    private static boolean finishRequested = false;
    private boolean destroyed = false;
    /**
     * Message 1 is the only one handled; it finishes the activity unless it is already finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (null != activity) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                Log.d(TAG, "finish_choose MSG_FINISH");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Log.d(TAG, "onCreate");

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        IntentFilter finishFilter = new IntentFilter(getPackageName() + ".action.finish_choose");
        registerReceiver(finishReceiver, finishFilter);
        finishRequested = false;

        String packageName = activity.getPackageName();
        int index = getResources().getIdentifier("choose_activity", "layout", packageName);
        LayoutInflater inflater = LayoutInflater.from(this);
        chooseView = inflater.inflate(index, null, false);
        setContentView(chooseView);

        Drawable drawable = null;
        try {
            // Any exception while reading the wallpaper leaves drawable null, and the grey colour
            // is used instead.
            drawable = WallpaperManager.getInstance(activity).getDrawable();
        } catch (Exception e) {
        }
        if (null != drawable) {
            Versioning.setBackground(chooseView, drawable);
        } else {
            // Opaque mid grey in ARGB.
            chooseView.setBackgroundColor(0xFF888888);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        finishRequested = false;
        Log.d(TAG, "onDestroy");
        unregisterReceiver(finishReceiver);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast is ignored when a finish is already queued or the activity is destroyed,
            // so repeated broadcasts inside the 500 ms window schedule only one finish.
            if ((context.getPackageName() + ".action.finish_choose").equals(intent.getAction())) {
                if (finishRequested) {
                    return;
                }
                if (destroyed) {
                    return;
                }
                Log.d(TAG, "finish_choose");
                finishRequested = true;
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the flag lets a reused instance that is brought forward with a new intent
        // schedule a fresh delayed finish on its next resume.
        finishRequested = false;
        Log.d(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Each resume schedules a finish 500 ms later unless one is already pending, so the screen
        // shows briefly and then closes by itself.
        if (finishRequested) {
            return;
        }
        finishRequested = true;
        handler.sendEmptyMessageDelayed(1, 500);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
}
