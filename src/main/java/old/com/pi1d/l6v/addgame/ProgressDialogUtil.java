/*
 * A singleton that shows a full-screen, non-cancelable progress dialog and drives its bar on a
 * timer rather than from real progress. A main-looper Handler ticks once a second and moves the
 * bar up by one, stopping one step short of the maximum. cancelProgress then fills the bar and
 * closes the dialog 100 ms later. attachProgressBar lets the same timer drive a bar the caller
 * owns. The dialog, the bar and the pending messages are shared by every caller of the single
 * instance, so a new start replaces the previous dialog.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import old.com.addgame.anim.util.resource.ResourceUtil;

public class ProgressDialogUtil {

    private static ProgressDialogUtil instance;
    private Dialog dialog;
    private ProgressBar progressBar;

    /**
     * Message codes: one tick per second while running, and one delayed dismiss after
     * cancelProgress.
     */
    private final int tickMessage = 1;
    private final int dismissMessage = 2;

    /**
     * Bound to the main looper, so bar updates and dismissal always run on the UI thread, whatever
     * thread calls the public methods.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case tickMessage:
                    // 每秒进度加一，停在最大值前一格
                    if (progressBar != null) {
                        int max = progressBar.getMax();
                        int progress = progressBar.getProgress();
                        Log.d("AsProgressUtil", "handleMessage: progress = " + progress);
                        // With the maximum of 120, the bar stops at 119 after 119 ticks, and only
                        // cancelProgress takes it to 120.
                        if (progress < max - 1){
                            progressBar.setProgress(progress + 1);
                        }
                    }
                    // The tick re-posts itself every time, even with no bar, so ticking stops only
                    // when removeMessages clears it.
                    handler.sendEmptyMessageDelayed(tickMessage, TimeUnit.SECONDS.toMillis(1));
                    break;
                case dismissMessage:
                    dismissDialog(dialog);
                    // The fields are cleared so later ticks or calls do not act on the dismissed
                    // dialog's bar.
                    dialog = null;
                    progressBar = null;
                    break;
            }
        }
    };

    private ProgressDialogUtil() {
    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static ProgressDialogUtil getInstance() {
        // Creates the single instance on first use, under the class lock so two threads cannot
        // each make one.
        synchronized (ProgressDialogUtil.class) {
            if (instance == null) {
                instance = new ProgressDialogUtil();
            }
            return instance;
        }
    }

    /**
     * show dialog
     */
    public void showDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void startProgress(Context context){
        startProgress(context, null);
    }

    public void startProgress(Context context, String message){
        Log.d("AsProgressUtil", "startAddProgress: ");
        // For a context that is not an Activity no dialog is built, and the existing dialog, if
        // any, is shown again with ticking restarted.
        if (context instanceof Activity) {
            // Closes any dialog from an earlier start before the field is overwritten, so at most
            // one stays on screen.
            dismissDialog(dialog);
            dialog = new Dialog(context, ResourceUtil.getStyleId(context, "pop_custom_dialog_theme"));
            View view = ResourceUtil.inflateLayout(context, "add_progress");
            dialog.setContentView(view);
            progressBar = (ProgressBar) view.findViewById(ResourceUtil.getViewId(context, "as_progress"));
            // Two minutes in seconds gives a maximum of 120, one step per one-second tick.
            progressBar.setMax((int)TimeUnit.MINUTES.toSeconds(2));
            progressBar.setProgress(0);
            // Neither the back key nor outside touches close it, so only cancelProgress removes
            // it.
            dialog.setCancelable(false);
            if (!TextUtils.isEmpty(message)){
                View tvContent = view.findViewById(ResourceUtil.getViewId(context, "tv_content"));
                TextView contentTv = (TextView) tvContent;
                contentTv.setText(message);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                int windowAnimations = ResourceUtil.getStyleId(context, "dialogFadeAnim");
                window.setWindowAnimations(windowAnimations);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        }
        showDialog(dialog);
        // Clearing pending ticks before posting keeps repeated starts from stacking several timers
        // that would advance the bar faster.
        handler.removeMessages(tickMessage);
        handler.sendEmptyMessageDelayed(tickMessage, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Leaves the dialog alone and continues from whatever progress the given bar already has.
     */
    public void attachProgressBar(ProgressBar progressBar){
        Log.d("AsProgressUtil", "startAddProgress: ");
        this.progressBar = progressBar;
        handler.removeMessages(tickMessage);
        handler.sendEmptyMessageDelayed(tickMessage, TimeUnit.SECONDS.toMillis(1));
    }



    public void cancelProgress(){
        Log.d("AsProgressUtil", "cancelAddProgress: ");
        if (progressBar != null) {
            // Filling the bar first lets the user see it complete during the 100 ms before the
            // dismiss.
            progressBar.setProgress(progressBar.getMax());
        }
        handler.removeMessages(tickMessage);
        // Any earlier pending dismiss is dropped so only one runs.
        handler.removeMessages(dismissMessage);
        handler.sendEmptyMessageDelayed(dismissMessage, 100);
    }

    /**
     * Closes the dialog only if it is showing; any exception thrown while dismissing is caught and
     * printed instead of thrown.
     */
    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
