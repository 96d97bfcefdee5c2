/*
 * Shows a temporary full-screen loading screen, backed by the device wallpaper or plain gray, with
 * a spinner dialog that back cannot dismiss, while another app is launched, then closes itself.
 * onCreate may launch the target from intent extras and flags launches older than 2000 ms as timed
 * out. onResume either finishes at once or starts a top-activity check every 3000 ms plus a 30000
 * ms fallback finish. The lifecycle callbacks and the shared handler coordinate only through these
 * message codes and the saved hasResumed flag.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import old.com.addgame.anim.util.ViewUtils;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.BigWindowManager;
import old.com.crashlog.PlatSdk;
import old.com.platform.game.GameHelper;

/**
 * 游戏启动时的黑屏加载页
 */
public class LoadActivity extends Activity {

	public static boolean enabled = true;

	private Dialog progressDialog;
	Context context;

	private View loadingView;

	private String className;

	private String targetPackage;

	private long startTime;
	private boolean timedOut = false;

	/**
	 * Milliseconds between onStop and the finish it schedules.
	 */
	int stopDelay = 300;

	int pendingState = 0;
	final int MSG_FINISH_ON_STOP = 0;
	final int MSG_FINISH_ON_PAUSE = 1;
	final int MSG_CHECK_TOP = 2;
	/**
	 * Fallback delay after the first resume; without a pause or failed check, the loader finishes
	 * once it elapses.
	 */
	final int TIMEOUT_MS = 30000;

	/**
	 * 进入应用后会立即走onStart onResume, 参数会影响结束过程
	 */
	boolean hasResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 黑屏
		loadingView = ResourceUtil.inflateLayout(this, "ly_loading");
		Drawable drawable = null;
		try {
			drawable = WallpaperManager.getInstance(context).getDrawable();
		} catch (Exception e) {
			Log.e("LoadActivity", "wallpaperDrawable Exception");
		}
		if (drawable != null) {
			ViewUtils.setBackgroundDrawable(loadingView, drawable, "ly_loading");
		} else {
			loadingView.setBackgroundColor(Color.GRAY);
		}
		setContentView(loadingView);
		showLoadingDialog();

		className = getComponentName().getClassName();

		// targetPackage is assigned only in this branch, so otherwise it stays null and the
		// top-activity checks never match it, since equals(null) is false.
		if (!BigWindowManager.enabled) {
			String path = getIntent().getStringExtra("path");
			targetPackage = getIntent().getStringExtra("pkg");
			if (null != path) {
				PlatSdk.getInstance().launchApp(context, path, targetPackage);
			}
		}

		// 启动时间, 如果在进程假死后重新拉起, 这个时间会超出期望
		long now = System.currentTimeMillis();
		// Without the extra, start time equals now and timedOut is false; with a start time 5000
		// ms ago, 5000 > 2000 makes it true.
		this.startTime = getIntent().getLongExtra("start_time", now);
		timedOut = (now - this.startTime > 2000);

		// A recreated loader that had already resumed restores true here, so its next onResume
		// finishes it.
		if (savedInstanceState != null) {
			this.hasResumed = savedInstanceState.getBoolean("started");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stale launch or any resume after the first ends the loader; pending messages are
		// cleared first so they do not fire against a finishing activity.
		if (timedOut || this.hasResumed) {
			handler.removeMessages(MSG_FINISH_ON_PAUSE);
			handler.removeMessages(MSG_CHECK_TOP);
			dismissDialog();
			finish();
		} else {
			this.hasResumed = true;
			handler.removeMessages(MSG_CHECK_TOP);
			// On the first resume the top-activity poll starts after 3000 ms.
			handler.sendEmptyMessageDelayed(MSG_CHECK_TOP, 3000);
			handler.removeMessages(MSG_FINISH_ON_PAUSE);
			handler.sendEmptyMessageDelayed(MSG_FINISH_ON_PAUSE, TIMEOUT_MS);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate.
		outState.putBoolean("started", this.hasResumed);
	}

	/**
	 * Clearing the field makes repeated calls harmless and lets showLoadingDialog build a fresh
	 * dialog.
	 */
	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 暂停的时候结束掉自己
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(MSG_CHECK_TOP);
		handler.removeMessages(MSG_FINISH_ON_PAUSE);
		// Pausing replaces the 30000 ms fallback with a 3000 ms finish; a quick return still
		// finishes via onResume because hasResumed is already true.
		handler.sendEmptyMessageDelayed(MSG_FINISH_ON_PAUSE, 3000);
		dismissDialog();
	}

	@Override
	protected void onStop() {
		// onResume never removes the stop message, so once stopped the loader finishes stopDelay
		// ms later even if it comes back.
		super.onStop();
		// 延迟结束当前activity
		handler.sendEmptyMessageDelayed(MSG_FINISH_ON_STOP, stopDelay);
	}

	// 不允许返回
	@Override
	public void onBackPressed() {
	}

	/**
	 * Created during instance setup, so it runs on the thread that builds the activity; every
	 * branch that ends the loader checks isFinishing to avoid a second finish.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_FINISH_ON_STOP:
					// 退出当前临时Activity
					if (LoadActivity.this != null && !LoadActivity.this.isFinishing()) {
						LoadActivity.this.finish();
					}
					break;
				case MSG_FINISH_ON_PAUSE:
					if (LoadActivity.this != null && !LoadActivity.this.isFinishing()) {
						LoadActivity.this.finish();
					}
					break;
				case MSG_CHECK_TOP:
					// Used as a pair: entry 0 is compared with package names and entry 1 with a
					// class name, so the array needs at least two entries.
					String[] obb = null;
					if (context == null) {
						break;
					}

					// 进程假死重拉起的情况下, 检查游戏进程pid
					int pid = -1;
					if (timedOut) {
						// Only a stale launch looks up the target's pid; otherwise pid stays -1
						// and the first term is false.
						pid = GameHelper.getIntance().getProcessPid(context, targetPackage);
					}
					obb = GameHelper.getTopActivity(context);
					// && binds tighter than ||, so "timedOut && pid > 0" is one term: a stale
					// launch whose target already has a process ends here. The loader also ends
					// when either top entry is null, when the top package is neither this app nor
					// the target, or when the top is not the target and its class is not the
					// loader's own class.
					if (timedOut && pid > 0 || obb[0] == null || obb[1] == null
						|| (!obb[0].equals(context.getPackageName()) && !obb[0].equals(targetPackage))
						|| (!obb[0].equals(targetPackage) && !obb[1].equals(className))) {
						dismissDialog();
						// 退出当前临时Activity
						if (LoadActivity.this != null && !LoadActivity.this.isFinishing()) {
							LoadActivity.this.finish();
						}
					} else {
						// Polling continues while the target package is on top, or while this app
						// is on top showing the loader's own class.
						handler.removeMessages(MSG_CHECK_TOP);
						handler.sendEmptyMessageDelayed(MSG_CHECK_TOP, 3000);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds the dialog once from resources looked up by name in this package, then reuses it.
	 */
	public void showLoadingDialog() {
		if (progressDialog == null) {
			LayoutInflater inflaterDl = LayoutInflater.from(this);
			View tabsView = inflaterDl.inflate(
				getResources().getIdentifier("custom_progress_dialog",
					"layout", getPackageName()), null, false);

			// 主框布局的 id
			getResources().getIdentifier(
					"custom_progress_dialog_layout01", "id",
					getPackageName());
			ImageView imgRotate = (ImageView) tabsView
				.findViewById(getResources().getIdentifier(
					"custom_progress_dialog_img", "id",
					getPackageName()));
			int rotateimg = getResources().getIdentifier("spinner",
				"drawable", getPackageName());
			imgRotate.setImageDrawable(getResources().getDrawable(
				rotateimg));
			// 加载动画
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
				getResources().getIdentifier("progress_animator", "anim",
					getPackageName()));
			imgRotate.startAnimation(operatingAnim);

			TextView progressText = (TextView) tabsView
				.findViewById(getResources().getIdentifier(
					"progress_note", "id", getPackageName()));
			// The int overload of setText loads the named string resource.
			progressText.setText(getResources().getIdentifier("loading2",
				"string", getPackageName()));

			int progressdialog = getResources().getIdentifier(
				"custom_dialog_theme", "style", getPackageName());
			progressDialog = new Dialog(this, progressdialog);
			Window window = progressDialog.getWindow();
			int transparentdrawable = getResources().getIdentifier(
				"dialog_transparent_bg", "drawable", getPackageName());
			window.setBackgroundDrawable(getResources().getDrawable(
				transparentdrawable));
			progressDialog.setContentView(tabsView);
			progressDialog.setCanceledOnTouchOutside(false);
			// Consuming the back key keeps the dialog up, matching the empty onBackPressed.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}

					return false;
				}
			});

			LinearLayout llMoreInfo = (LinearLayout) tabsView
				.findViewById(getResources().getIdentifier("ll_more_info",
					"id", getPackageName()));

			final ImageView ivMoreInfo = (ImageView) tabsView
				.findViewById(getResources().getIdentifier("iv_more_info",
					"id", getPackageName()));

		}
		// Guarded so a repeated call does not show an already visible dialog again.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
