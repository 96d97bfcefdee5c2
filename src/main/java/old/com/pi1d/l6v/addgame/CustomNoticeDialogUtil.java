/*
 * Builds notice dialogs from the layout "dialog_custom_ly", finding every view, style, color and
 * drawable by name through ResourceUtil and getIdentifier. The full getNoticeDialog overload does
 * the work, and the short overload and Builder both feed into it. getSimpleDialog builds the same
 * window with fewer options. Each builder returns null on a null context, empty content, a missing
 * layout or a finishing activity. Otherwise it returns the dialog unshown, so the caller must show
 * it. Button clicks go to ButtonCallback with the dialog, checkbox changes to CheckedCallback, and
 * back-key or outside-touch cancels to CancelCallback.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.ViewUtils;

public class CustomNoticeDialogUtil {

    /**
     * 获取提示对话框
     */
    public static Dialog getNoticeDialog(final Context context,
                                         CharSequence title,
                                         boolean isTitleCenter,
                                         boolean isIsContentLeftGravity,
                                         CharSequence content,
                                         boolean isHideLeftButton,
                                         String leftText,
                                         String rightText,
                                         final ButtonCallback buttonCallback,
                                         boolean needCheckBox,
                                         final CheckedCallback checkedCallback) {
        // Passes an empty checkbox text, so the layout's own label stays, and a null cancel
        // callback, so the dialog keeps the Dialog's default cancel behaviour.
        return getNoticeDialog(context, title, isTitleCenter, isIsContentLeftGravity, content, isHideLeftButton, leftText, rightText, buttonCallback, needCheckBox, checkedCallback, "", null);
    }

    public static Dialog getNoticeDialog(final Context context,
                                         CharSequence title,
                                         boolean isTitleCenter,
                                         boolean isIsContentLeftGravity,
                                         CharSequence content,
                                         boolean isHideLeftButton,
                                         String leftText,
                                         String rightText,
                                         final ButtonCallback buttonCallback,
                                         boolean needCheckBox,
                                         final CheckedCallback checkedCallback,
                                         String checkBoxTextStr,
                                         final CancelCallback cancelCallback) {
        // Guards are checked in order: null context, empty content, layout not inflated, then a
        // finishing activity. Each returns null, so callers must test the result before showing
        // it.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View dialogView = ResourceUtil.inflateLayout(context, "dialog_custom_ly");

        if (dialogView == null) {
            return null;
        }
        int themeResId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, themeResId);
        // The context must be an Activity; any other Context makes this cast throw. The finishing
        // check comes after the Dialog is built but before any content is set, so nothing is shown
        // for a closing activity.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(dialogView);
        //如果需要显示 checkbox 执行设置显示控件操作
        if (needCheckBox) {
            LinearLayout llCheckBox = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = (CheckBox) dialogView.findViewById(ResourceUtil.getViewId(context, "cb_noToast"));
                // An empty or null checkbox text leaves the label set in the layout.
                if (!TextUtils.isEmpty(checkBoxTextStr)) {
                    cbNoToast.setText(checkBoxTextStr);
                }
                cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The callback runs on every toggle with the new state. A null callback
                        // makes toggles do nothing here.
                        if (checkedCallback != null) {
                            checkedCallback.onChecked(isChecked);
                        }
                    }
                });
            }
        } else {
            // The row is hidden explicitly, so it stays out of sight even if the layout makes it
            // visible by default.
            LinearLayout llCheckBox = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.GONE);
            }
        }
        // Only when a cancel callback is given are back-key and outside-touch cancelling forced
        // on. Without one, the Dialog's own cancel settings stay as they are.
        if (cancelCallback != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelCallback.onCancel2();
                }
            });
        }
        Window window = dialog.getWindow();
        // The window background is the color named "dialog_bg_color" in the app's resources.
        window.setBackgroundDrawableResource(context.getResources()
                .getIdentifier("dialog_bg_color", "color",
                        context.getPackageName()));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full screen width, height fitted to content, centered on screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        // An id of 0 means no view of that name exists in the resources, so title setup is
        // skipped. An empty title leaves the layout's own text.
        int titleId = ResourceUtil.getViewId(context, "tv_title");
        TextView tvTitle = null;
        if (titleId != 0) {
            tvTitle = (TextView) dialogView.findViewById(titleId);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            // CENTER_HORIZONTAL is added to the title's existing layout rules rather than
            // replacing them.
            if (isTitleCenter) {
                RelativeLayout.LayoutParams layoutParamsTitle = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                // The cast assumes tv_title sits directly in a RelativeLayout.
                layoutParamsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                tvTitle.setLayoutParams(layoutParamsTitle);
            }
        }

        // The content is a new TextView built for each dialog, wrapped in a RelativeLayout that
        // centers it inside fl_content.
        int contentId = ResourceUtil.getViewId(context, "fl_content");
        TextView tvContent = null;
        if (contentId != 0) {
            FrameLayout frameLayoutContent = (FrameLayout) dialogView.findViewById(contentId);
            if (frameLayoutContent != null && !TextUtils.isEmpty(content)) {
                tvContent = new TextView(context);
                tvContent.setText(content);
                tvContent.setTextColor(ResourceUtil.getColor(context, "dialog_content_color"));
                // 16 sp text with 15 px of extra space between lines and a multiplier of 1.
                tvContent.setTextSize(16);
                tvContent.setLineSpacing(15, 1);
                // isIsContentLeftGravity true aligns lines to the left; false centers them.
                if (isIsContentLeftGravity) {
                    tvContent.setGravity(Gravity.LEFT);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }

                LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvContent.setLayoutParams(layoutParamsContent);


                RelativeLayout.LayoutParams layoutParamsFL = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsFL.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(layoutParamsFL);
                relativeLayout.addView(tvContent);

                // Clears any placeholder children from the layout, so the generated text is the
                // only content.
                if (frameLayoutContent.getChildCount() > 0) {
                    frameLayoutContent.removeAllViews();
                }
                frameLayoutContent.addView(relativeLayout);
            }
        }

        TextView tvLeft = null;
        int leftId = ResourceUtil.getViewId(context, "tv_left");
        if (leftId != 0) {
            tvLeft = (TextView) dialogView.findViewById(leftId);
            // isHideLeftButton true removes the left button from the layout (GONE), leaving only
            // the right one.
            if (isHideLeftButton) {
                tvLeft.setVisibility(View.GONE);
            } else {
                tvLeft.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(leftText)) {
                tvLeft.setText(leftText);
            }
        }
        // Clicking a button does not dismiss the dialog by itself. The callback gets the dialog
        // and decides, and with a null callback clicks do nothing.
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonCallback != null) {
                        buttonCallback.onLeftClick(dialog);
                    }
                }
            });
        }
        TextView tvRight = null;
        int rightId = ResourceUtil.getViewId(context, "tv_right");
        if (rightId != 0) {
            tvRight = (TextView) dialogView.findViewById(rightId);
            // The right button's background is set from the drawable named
            // "dialog_bt_right_selector", through ViewUtils. getSimpleDialog does not do this
            // step.
            ViewUtils.setBackgroundDrawable(tvRight,
                    ResourceLookup.getDrawableByName(context, "dialog_bt_right_selector"), "tv_right");
            if (!TextUtils.isEmpty(rightText)) {
                tvRight.setText(rightText);
            }
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonCallback != null) {
                        buttonCallback.onRightClick(dialog);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * 获取简单对话框
     */

    public static Dialog getSimpleDialog(Context context,
                                         String content,
                                         boolean hideLeftButton,
                                         String leftText,
                                         String rightText,
                                         final ButtonCallback buttonCallback) {
        // Goes through the overload without a title, which passes an empty title. The content is
        // centered and no checkbox is shown.
        return getSimpleDialog(context,
                false,
                content,
                hideLeftButton,
                leftText,
                rightText,
                buttonCallback,
                false,
                null);
    }

    /**
     * Unlike getNoticeDialog, this variant never centers the title and keeps the checkbox's layout
     * label. It ignores cancel callbacks and leaves the right button's background as the layout
     * has it.
     */
    public static Dialog getSimpleDialog(Context context,
                                         String title,
                                         boolean isContentLeftGravity,
                                         String content,
                                         boolean hideLeftButton,
                                         String leftText,
                                         String rightText,
                                         final ButtonCallback buttonCallback,
                                         boolean needCheckBox,
                                         final CheckedCallback checkedCallback) {
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View dialogView = ResourceUtil.inflateLayout(context, "dialog_custom_ly");

        if (dialogView == null) {
            return null;
        }
        int themeResId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, themeResId);
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(dialogView);
        //如果需要显示 checkbox 执行设置显示控件操作
        if (needCheckBox) {
            LinearLayout llCheckBox = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = (CheckBox) dialogView.findViewById(ResourceUtil.getViewId(context, "cb_noToast"));
                cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkedCallback != null) {
                            checkedCallback.onChecked(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout llCheckBox = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.GONE);
            }
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(context.getResources()
                .getIdentifier("dialog_bg_color", "color",
                        context.getPackageName()));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        int contentId = ResourceUtil.getViewId(context, "fl_content");
        TextView tvContent = null;
        if (contentId != 0) {
            FrameLayout frameLayoutContent = (FrameLayout) dialogView.findViewById(contentId);
            // Content was already checked non-empty above, so this block runs whenever fl_content
            // is found.
            if (frameLayoutContent != null && !TextUtils.isEmpty(content)) {
                tvContent = new TextView(context);
                tvContent.setText(content);
                tvContent.setTextColor(ResourceUtil.getColor(context, "dialog_content_color"));

                tvContent.setTextSize(16);
                tvContent.setLineSpacing(15, 1);
                if (isContentLeftGravity) {
                    tvContent.setGravity(Gravity.LEFT);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }

                LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvContent.setLayoutParams(layoutParamsContent);


                RelativeLayout.LayoutParams layoutParamsFL = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsFL.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(layoutParamsFL);
                relativeLayout.addView(tvContent);

                if (frameLayoutContent.getChildCount() > 0) {
                    frameLayoutContent.removeAllViews();
                }
                frameLayoutContent.addView(relativeLayout);
            }
        }

        // The title view is made VISIBLE only for a non-empty title. Otherwise its visibility
        // stays as the layout sets it, so the empty title passed by the shorter overloads keeps
        // the layout's default.
        int titleId = ResourceUtil.getViewId(context, "tv_title");
        TextView tvTitle = null;
        if (titleId != 0) {
            tvTitle = (TextView) dialogView.findViewById(titleId);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }

        TextView tvLeft = null;
        int leftId = ResourceUtil.getViewId(context, "tv_left");
        if (leftId != 0) {
            tvLeft = (TextView) dialogView.findViewById(leftId);
            // hideLeftButton true hides the left button (GONE); false shows it.
            if (hideLeftButton) {
                tvLeft.setVisibility(View.GONE);
            } else {
                tvLeft.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(leftText)) {
                tvLeft.setText(leftText);
            }
        }
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check here, so a non-null buttonCallback is required for
                    // clicks on either button.
                    buttonCallback.onLeftClick(dialog);
                }
            });
        }
        TextView tvRight = null;
        int rightId = ResourceUtil.getViewId(context, "tv_right");
        if (rightId != 0) {
            tvRight = (TextView) dialogView.findViewById(rightId);
            if (!TextUtils.isEmpty(rightText)) {
                tvRight.setText(rightText);
            }
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the left button: the callback runs with the dialog, and the
                    // dialog stays open unless the callback dismisses it.
                    buttonCallback.onRightClick(dialog);
                }
            });
        }
        return dialog;
    }

    public static Dialog getSimpleDialog(Context context,
                                         boolean isContentLeftGravity,
                                         String content,
                                         boolean hideLeftButton,
                                         String leftText,
                                         String rightText,
                                         final ButtonCallback buttonCallback,
                                         boolean needCheckBox,
                                         final CheckedCallback checkedCallback) {
        // An empty title makes the title step above leave the title view untouched.
        return getSimpleDialog(context,
                "",
                isContentLeftGravity,
                content,
                hideLeftButton,
                leftText,
                rightText,
                buttonCallback,
                needCheckBox,
                checkedCallback);
    }


    /**
     * Holds the arguments for the full getNoticeDialog. Defaults center the title, center the
     * content, show the left button and hide the checkbox. content starts empty, so create returns
     * null until setContent gets non-empty text.
     */
    public static class Builder {
        CharSequence title = "";
        boolean isTitleCenter = true;
        boolean isIsContentLeftGravity = false;
        CharSequence content = "";
        boolean isHideLeftButton = false;
        String leftText = "";
        String rightText = "";
        ButtonCallback buttonCallback = null;
        boolean needCheckBox = false;
        CheckedCallback checkedCallback = null;

        String checkBoxTextStr = "";
        CancelCallback cancelCallback = null;

        /**
         * Each call builds a new dialog from the current field values, so one Builder can produce
         * several dialogs.
         */
        public Dialog create(Context context) {
            return getNoticeDialog(context, title, isTitleCenter, isIsContentLeftGravity, content, isHideLeftButton, leftText, rightText, buttonCallback, needCheckBox, checkedCallback, checkBoxTextStr, cancelCallback);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setCancelCallback(CancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public Builder setCheckedCallback(CheckedCallback checkedCallback) {
            this.checkedCallback = checkedCallback;
            return this;
        }

        public Builder setButtonCallback(ButtonCallback buttonCallback) {
            this.buttonCallback = buttonCallback;
            return this;
        }

        public Builder setIsContentLeftGravity(boolean isContentLeftGravity) {
            isIsContentLeftGravity = isContentLeftGravity;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setHideLeftButton(boolean hideLeftButton) {
            isHideLeftButton = hideLeftButton;
            return this;
        }

        /**
         * An empty string leaves the checkbox label from the layout; it only shows when
         * setShowCheckBox(true) is also set.
         */
        public Builder setCheckBoxText(String checkBoxText) {
            this.checkBoxTextStr = checkBoxText;
            return this;
        }

        public Builder setShowCheckBox(boolean showCheckBox) {
            this.needCheckBox = showCheckBox;
            return this;
        }
    }

    /**
     * Both methods receive the dialog the click came from. Closing it is up to the implementer,
     * since the click handlers do not dismiss it.
     */
    public interface ButtonCallback {
        /**
         * 左侧按钮点击监听
         */
        void onLeftClick(Dialog dialog);

        /**
         * 右侧按钮点击监听
         */
        void onRightClick(Dialog dialog);
    }

    /**
     * Wired only when the checkbox row is requested and found; it is called with the new state on
     * every toggle.
     */
    public interface CheckedCallback {
        /**
         * check 状态变化
         */
        void onChecked(boolean isCheck);
    }

    /**
     * Only the full getNoticeDialog uses it, and so only the Builder path. Setting it also makes
     * the dialog cancelable by the back key and by outside touches.
     */
    public interface CancelCallback {
        /**
         * 按下系统返回键或者点击Dialog外部取消
         */
        void onCancel2();
    }
}
