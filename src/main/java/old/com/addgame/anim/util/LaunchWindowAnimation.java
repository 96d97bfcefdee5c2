/*
 * Shows a full-screen, non-focusable dialog while an app launches; a circular reveal grows from a
 * start point, with a spinning gear and an app icon, and is later shrunk away. Callers set up the
 * shared instance through the chained setters (source view or AppInfo, icon visibility) before
 * calling startAppAnimation; with neither a source view nor an AppInfo, nothing is shown. The
 * reveal view reports animation start and end through a DataObserver: start runs the gear
 * animation, and end dismisses the dialog and clears the start-point state. dismissDialog resets
 * the flags and asks the reveal view to shrink instead of dismissing directly.
 */
package old.com.addgame.anim.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.CircleRevealView;
import old.com.pi1d.l6v.addgame.ProgressDialogUtil;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;

/*
app启动时的动画效果
 */
public class LaunchWindowAnimation {
    /**
     * Created lazily by getInstance; the setters return this static field rather than this, so a
     * chain keeps working on the shared object.
     */
    private static LaunchWindowAnimation instance = null;
    /**
     * Current dialog; set to null whenever it is dismissed.
     */
    private Dialog dialog = null;

    /**
     * Kept after the dialog is built so dismissDialog can start the shrink; it is never reset to
     * null here.
     */
    private CircleRevealView rippleView;
    /**
     * Start-point sources: sourceView takes precedence over appInfo, and both are cleared when the
     * animation ends or the dialog is dismissed directly.
     */
    private View sourceView = null;
    /**
     * Only stored and returned here; dismissDialog resets it to false.
     */
    private boolean keepDialog = false;
    private AppInfo appInfo;
    /**
     * When true, the icon_front overlay is left off the icon; dismissDialog resets it to false.
     */
    private boolean iconHidden;

    private String reasonKey = "reason";
    private String homeKey = "homekey";
    private String recentAppsKey = "recentapps";

    /**
     * Creates the instance under the class lock and checks again inside it, so two threads that
     * both saw null don't each create one.
     */
    public static LaunchWindowAnimation getInstance() {
        if (LaunchWindowAnimation.instance == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (LaunchWindowAnimation.instance == null) {
                    LaunchWindowAnimation.instance = new LaunchWindowAnimation();
                }
            }
        }
        return LaunchWindowAnimation.instance;
    }

    /*
    开启动画效果
     */
    public Dialog startAppAnimation(final Context context) {
        // Returns null for a null context. Otherwise it returns the dialog, which is null when no
        // start point is set, and may be a dialog that was never shown if a later step throws,
        // since any exception is caught and the current dialog returned.
        Log.d("LaunchWindowAnimation", "startAppAnimationDialog "+context+", "+dialog);
        if (context == null) {
            return null;
        }
        // Any previous dialog is dismissed and dropped first, so a new dialog is built on every
        // call.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("LaunchWindowAnimation", "startAppAnimationDialog dialog dismiss", e);
                }
            }
            dialog = null;
        }
        if (sourceView == null && appInfo == null) {
            //没有动画起点时不显示
            return dialog;
        }
        try {
            final int startX, startY;
            // With a source view, the reveal starts at that view's top-left screen corner.
            // Otherwise x is 0 and y is the second comma-separated field from getScreenSize; for a
            // result such as "1080,1920" startY is 1920. A value with one field or a non-number
            // throws, and the catch returns the still-null dialog.
            if (sourceView != null) {
                int[] location = new int[2];
                sourceView.getLocationOnScreen(location);
                startX = location[0];
                startY = location[1];
            } else {
                String screenInfo = GameHelper.getScreenSize(context);
                startY = Integer.valueOf(screenInfo.split(",")[1]);
                startX = 0;
            }
            final String pkgName = context.getPackageName();
            final ViewGroup dialogParent;
            final ProgressBar progressBar;
            if (dialog == null) {
                // Theme is looked up by name at run time; the lookup gives 0 if the style is
                // absent.
                int styleId = context.getResources().getIdentifier("pop_custom_dialog_theme", "style", pkgName);
                dialog = new Dialog(context, styleId);
                dialogParent = (ViewGroup) ResourceUtil.inflateLayout(context, "start_animation_for_dialog_with_progress");
                // If the layout can't be inflated, the newly created dialog is returned with no
                // content and is never shown.
                if (dialogParent == null) {
                    return dialog;
                }
                progressBar = dialogParent.findViewById(ResourceUtil.getViewId(context, "as_progress"));
                dialog.setContentView(dialogParent);
                Window dialogWindow = dialog.getWindow(); //对话框对应的窗口对象
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams windowAttributes = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                WindowManager windowManager = (WindowManager) dialogParent.getContext().getSystemService(Context.WINDOW_SERVICE);
                //获取当前屏幕的宽和高
                int width = windowManager.getDefaultDisplay().getWidth();
                int height = windowManager.getDefaultDisplay().getHeight();
                // The dialog window is sized to the whole display, so the reveal can cover the
                // screen.
                windowAttributes.width = width;
                windowAttributes.height = height;
                // NOT_TOUCH_MODAL passes touches outside the dialog's window to the windows behind
                // it, and NOT_FOCUSABLE keeps the window from taking input focus.
                windowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 如果getWindow().getAttributes()中没有，也可以使用setAttributes()中加入参数
                windowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 如果getWindow().getAttributes()中没有，也可以使用setAttributes()中加入参数
                dialogWindow.setAttributes(windowAttributes);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes Back so the dialog can't be cancelled with it; other keys are
                        // not handled.
                        return keyCode == KeyEvent.KEYCODE_BACK;

                    }
                });
            } else {
                dialogParent = null;
                progressBar = null;
            }
            if (dialog != null && !dialog.isShowing()) {
                // dialogParent is set here, because a new dialog was just built above.
                rippleView = dialogParent.findViewById(dialogParent.getResources().getIdentifier("rippleView", "id", pkgName));

                final ImageView gearView = dialogParent.findViewById(dialogParent.getResources().getIdentifier("gearView", "id", pkgName));
                final ImageView iconView = dialogParent.findViewById(dialogParent.getResources().getIdentifier("iconView", "id", pkgName));
                final AnimationDrawable gearAnimation = (AnimationDrawable) gearView.getDrawable();
                Drawable bg = null;
                if (sourceView != null) {
                    int iconId = sourceView.getResources().getIdentifier("item_app_icon", "id", pkgName);
                    if (iconId > 0) {
                        ImageView sourceIcon = sourceView.findViewById(iconId);
                        if (sourceIcon != null) {
                            // Copies the source icon's background through its constant state, so
                            // the dialog gets its own drawable instance and does not share one
                            // with the source view.
                            bg = sourceIcon.getBackground().getConstantState().newDrawable();
                        }
                    }
                } else if (appInfo != null) {
                    bg = new BitmapDrawable(appInfo.getAppIcon());
                }
                if (bg != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        iconView.setBackground(bg);
                    } else {
                        iconView.setBackgroundDrawable(bg);
                    }
                } else {
                    // Neither source gave an icon, so the packaged default_icon is used.
                    int defaultIconId = dialogParent.getResources().getIdentifier("default_icon", "drawable", pkgName);
                    if (Build.VERSION.SDK_INT >= 16) {
                        iconView.setBackground(context.getResources().getDrawable(defaultIconId));
                    } else {
                        iconView.setBackgroundDrawable(context.getResources().getDrawable(defaultIconId));
                    }
                }
                int iconId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
                // The front overlay is drawn over the background icon unless setIconHidden(true)
                // was called.
                if (!iconHidden) {
                    iconView.setImageDrawable(context.getResources().getDrawable(iconId));
                } else {
                    iconView.setImageDrawable(null);
                }
                // Below API 23 the views are made visible at once; from 23 on this waits for the
                // start callback below.
                if (Build.VERSION.SDK_INT < 23) {
                    if (gearView != null) {
                        gearView.setVisibility(View.VISIBLE);
                    }
                    if (iconView != null) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    if (rippleView != null) {
                        rippleView.setVisibility(View.VISIBLE);
                    }
                }

                rippleView.setClickable(true);
                // DataObserver serves as the animation listener: onDataChanged marks the start and
                // onDataEmpty the end.
                rippleView.setStartAnimationLister(new DataObserver() {
                    @Override
                    public void onDataChanged() {
                        if (gearAnimation != null) {
                            gearAnimation.start();
                        }
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (gearView != null) {
                                gearView.setVisibility(View.VISIBLE);
                            }
                            if (iconView != null) {
                                iconView.setVisibility(View.VISIBLE);
                            }
                            if (rippleView != null) {
                                rippleView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onDataEmpty() {
                        //当动画效果结束时，调用
                        Log.d("LaunchWindowAnimation", "animationEnd()");
                        // Ending clears the dialog and both start points, so the next
                        // startAppAnimation needs a new source view or AppInfo.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Log.e("LaunchWindowAnimation", "animationEnd()", e);
                                }
                            }
                            dialog = null;
                        }
                        if (sourceView != null) {
                            sourceView = null;
                        }
                        if (appInfo != null) {
                            appInfo = null;
                        }
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The grow starts only from the show listener, so the reveal runs once the
                        // dialog is on screen.
                        rippleView.startGrow(startX, startY);
                    }
                });
                Log.d("LaunchWindowAnimation", "startAppAnimationDialog: context = " + context);
                // Shown only for an Activity that is not finishing; for any other context the
                // dialog is built and returned but not shown, so the grow never starts.
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    Log.d("LaunchWindowAnimation", "startAppAnimationDialog: showDialog");
                    dialog.show();
                    if (progressBar != null) {
                        // The progress bar is attached to ProgressDialogUtil only when the dialog
                        // was actually shown.
                        ProgressDialogUtil.getInstance().attachProgressBar(progressBar);
                    }
                }

            }
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return dialog;
        }
    }

    public LaunchWindowAnimation setSourceView(View view) {
        // Null is ignored, so a setter can't clear an earlier value; only the end of the animation
        // or a direct dismiss clears it.
        if (view != null) {
            sourceView = view;
        }
        return LaunchWindowAnimation.instance;
    }

    public LaunchWindowAnimation setAppInfo(AppInfo appInfo) {
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        return LaunchWindowAnimation.instance;
    }

    public LaunchWindowAnimation setIconHidden(boolean hidden) {
        this.iconHidden = hidden;
        return LaunchWindowAnimation.instance;
    }

    public boolean getKeepDialog() {
        return keepDialog;
    }

    public LaunchWindowAnimation setKeepDialog(boolean keep) {
        this.keepDialog = keep;
        return LaunchWindowAnimation.instance;
    }

    /**
     * Resets keepDialog and iconHidden and cancels the progress. It then either starts the reveal
     * view's shrink and leaves removing the dialog to that view, or, when no reveal view has been
     * found, dismisses the dialog and clears the start points directly.
     */
    public void dismissDialog() {
        Log.d("LaunchWindowAnimation", "disMissDialog: "+rippleView+", "+dialog);
        keepDialog = false;
        iconHidden = false;
        ProgressDialogUtil.getInstance().cancelProgress();
        if (rippleView != null) {
            rippleView.startShrink();
        } else {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (sourceView != null) {
                sourceView = null;
            }
            if (appInfo != null) {
                appInfo = null;
            }
        }
    }
}
