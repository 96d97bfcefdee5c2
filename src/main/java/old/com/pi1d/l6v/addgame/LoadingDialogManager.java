/*
 * Builds and shows a spinner dialog whose layout, views, animation, theme and background are all
 * found by resource name at run time, and keeps at most one of them for later dismissal. Callers
 * get the lazily created singleton and call showProgress; dismissProgress later closes whichever
 * dialog was last shown with cancelable set. The dialog never closes on back or on an outside
 * touch; back only notifies the optional CancelListener.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialogManager {
    private static LoadingDialogManager instance;
    /**
     * Last dialog shown with cancelable true; it is replaced, not closed, when another such dialog
     * is shown.
     */
    private Dialog currentDialog = null;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    public Dialog showProgress(Context context, String content) {
        return showProgress(context, content, true);
    }

    public Dialog showProgress(Context context, String tip, boolean cancelable) {
        return showProgress(context, tip, cancelable, null);
    }

    /**
     * The context must be an Activity, since it is cast for the finishing check; null or a
     * finishing activity returns null and nothing is shown. Each named resource must exist in the
     * app package, because the views found are used without null checks.
     */
    public Dialog showProgress(Context context, String content, boolean cancelable, final CancelListener listener) {
        if (context == null || ((Activity) context).isFinishing()) {
            return null;
        }

        final Dialog mDialog;
        int layoutid = context.getResources().getIdentifier("custom_progress_dialog",
                "layout", context.getPackageName());
        View contentView = LayoutInflater.from(context).inflate(layoutid, null, false);
        int loadingiconId = context.getResources().getIdentifier("custom_progress_dialog_img",
                "id", context.getPackageName());
        ImageView loadingImg = (ImageView) contentView.findViewById(loadingiconId);
        int loadingres = context.getResources().getIdentifier("spinner",
                "drawable", context.getPackageName());
        loadingImg.setImageResource(loadingres);
        int loadingaid = context.getResources().getIdentifier("progress_animator",
                "anim", context.getPackageName());
        Animation animation = AnimationUtils.loadAnimation(context, loadingaid);
        loadingImg.startAnimation(animation);
        int loadingtext = context.getResources().getIdentifier("progress_note",
                "id", context.getPackageName());
        ((TextView) contentView.findViewById(loadingtext)).setText(content);
        int themeId = context.getResources().getIdentifier("custom_dialog_theme",
                "style", context.getPackageName());
        mDialog = new Dialog(context, themeId);
        int drawableRes = context.getResources().getIdentifier("dialog_transparent_bg",
                "drawable", context.getPackageName());
        Drawable bg = context.getResources().getDrawable(drawableRes);
        mDialog.getWindow().setBackgroundDrawable(bg);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        // Platform-level cancelling is always off, whatever cancelable says; that flag only
        // decides whether dismissProgress can reach this dialog.
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed even without a listener, so the dialog stays up, and closing it
                // is left to the listener or to dismissProgress.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return true;
                }
                return false;
            }
        });
        if (!mDialog.isShowing()) {
            try{
                // A failed show, for example with an invalid window token, is only logged; the
                // dialog is still returned and may still be remembered.
                mDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Only remembered dialogs can be closed through dismissProgress()
        if (cancelable) {
            currentDialog = mDialog;
        }
        return mDialog;
    }

    /**
     * Calls cancel on the remembered dialog and keeps the reference, so a second call finds it not
     * showing and does nothing. Dialogs shown with cancelable false are never touched here.
     */
    public void dismissProgress() {
        try{
            if(currentDialog != null && currentDialog.isShowing()){
                currentDialog.cancel();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public interface CancelListener {
        void onCancel();
    }
}
