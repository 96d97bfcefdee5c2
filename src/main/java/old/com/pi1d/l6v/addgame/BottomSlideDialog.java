/*
 * Builds a dialog pinned to the bottom of the screen at full display width, whose content view
 * from ShareDialogView slides up into place when shown and slides back down when hidden. The two
 * slide animations are created first, and the dialog's show and dismiss listeners start them. The
 * hide animation's end listener is what dismisses the dialog, so callers use hidden() rather than
 * dismissing directly to get the slide-out.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class BottomSlideDialog {
    private ShareDialogView contentHolder;
    /**
     * showAnimation moves the view from one full view-height below its place up to rest, and
     * hideAnimation does the reverse; both last 300 ms.
     */
    private TranslateAnimation showAnimation,hideAnimation;
    private View contentView;
    private Context context;
    public Dialog dialog;

    public BottomSlideDialog(Context context) {
        // Runs before the dialog field is set, which works because the hide listener reads that
        // field only when an animation ends.
        initAnimations();
        this.context = context;
        contentHolder = new ShareDialogView(this.context, this);
        contentView = contentHolder.getview();
        // The style is found by name at run time, and getIdentifier gives 0 when no such style
        // exists.
        int themeId = context.getResources().getIdentifier(
                "custom_dialog_theme", "style",
                context.getPackageName());
        dialog=new Dialog(this.context,themeId);
        dialog.setContentView(contentView);
        final Window window=dialog.getWindow();
        int winAnim = context.getResources().getIdentifier(
                "dialogWindowAnim", "style",
                context.getPackageName());
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp=window.getAttributes();
        // Width in pixels of the default display, so the bottom-anchored window spans the whole
        // screen.
        lp.width = ((WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        window.setAttributes(lp);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                contentView.startAnimation(hideAnimation);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Drops any slide still running, such as an unfinished hide, so the slide-in
                // starts from below.
                contentView.clearAnimation();
                contentView.startAnimation(showAnimation);
            }
        });


    }

    private void initAnimations() {
        showAnimation=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0  ,
                Animation.RELATIVE_TO_SELF,1f,
                Animation.RELATIVE_TO_SELF,0);

        showAnimation.setDuration(300);
        hideAnimation=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0  ,
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,1f
        );

        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The dialog stays on screen for the 300 ms slide-out and is dismissed by the hide animation's
     * end listener.
     */
    public void hidden(){
        contentView.clearAnimation();
        contentView.startAnimation(hideAnimation);
    }
    /**
     * The show listener set in the constructor starts the slide-in once the window appears.
     */
    public void show(){

        dialog.show();
    }


}
