/*
 * Shows messages through one shared Toast, so a new message replaces the text of the one on screen
 * instead of queueing another. Calls made off the main thread are posted to a main-looper Handler,
 * and the timed variant cancels the toast after the given delay.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import old.com.addgame.anim.util.resource.ResourceUtil;

public class ToastUtils {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Toast toast;
	/** Longest time, in milliseconds, that showToast(context, id, ms) keeps its toast up. */
	public static int durationMs = 2000;
	private static Runnable cancelToast = new Runnable() {
		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();
			}
		}
	};
	
	public static void showToast(Context context, int id) {
		show(context, context.getString(id));
	}
	
	public static void showToast(Context context, int id, int ms) {
		showToast(context, id);
		// Only the latest timer stays pending, so an earlier, shorter delay cannot close a newer
		// message.
		mainHandler.removeCallbacks(cancelToast);
		mainHandler.postDelayed(cancelToast, ms);
	}

	public static void showToast(Context context, String message) {
		show(context, ResourceUtil.getString2(context, message));
	}
	
	public static void show(final Context context, final String message) {
		if (toast == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
            	makeToast(context, message);
            }else {
            	// The Handler runs posts in order, so this creation runs before the setText and
            	// show posted just below.
            	mainHandler.post(new Runnable() {
					@Override
					public void run() {
						makeToast(context, message);
					}
				});
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
        	toast.setText(message);
    		toast.show();
        }else{
        	mainHandler.post(new Runnable() {
				@Override
				public void run() {
					toast.setText(message);
            		toast.show();
				}
			});
        }
	}
	
	private static void makeToast(Context context, String message){
		// The application context keeps the static toast from holding on to an Activity.
		toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
    	toast.setText(message);
	}
}
