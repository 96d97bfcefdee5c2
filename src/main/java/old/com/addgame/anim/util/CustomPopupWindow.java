/*
 * Shows a per-app quick menu as a popup anchored to an icon view and runs the chosen action.
 * showMenu (or show) stores the activity context, app record and list adapter in fields. It then
 * inflates and measures the menu layout, and layoutPopup turns the measured height, the anchor's
 * screen position and a side code into an on-screen offset and an arrow choice. Each menu row
 * carries a numeric string tag that onClick turns into an action: an icon or rename dialog, move
 * mode, uninstall, repair or update check. The two dialogs share NameFilterWatcher, write through
 * AppListManager and GameHelper's bitmap cache, and refresh the adapter later on the shared
 * handler, so showMenu must run before anything else.
 */
package old.com.addgame.anim.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import old.com.crashlog.AnimationLock;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.AppListManager;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.pi1d.l6v.addgame.AppListAdapter;
import old.com.pi1d.l6v.addgame.AppsTracker;
import old.com.pi1d.l6v.addgame.Arm64Utils;
import old.com.pi1d.l6v.addgame.NoticeUtil;
import old.com.pi1d.l6v.addgame.ParamBuilder;
import old.com.pi1d.l6v.addgame.PermissionConfigUtil;
import old.com.pi1d.l6v.addgame.ProgressDialogUtil;
import old.com.pi1d.l6v.addgame.StatisticsBuilder;
import old.com.pi1d.l6v.addgame.ThreadPoolRecycler;
import old.com.pi1d.l6v.addgame.ToastUtils;
import old.com.pi1d.l6v.addgame.UpdateChecker;
import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;

/**
 * Popup window showing the quick menu for an app.
 */
public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Set on each showMenu call; showMenu casts it to Activity, so it must be one.
     */
    private Context context;
    /**
     * The host app's own package name, used for every by-name resource lookup in this class.
     */
    private String packageName;
    /**
     * Screen size in pixels, parsed in showMenu from the "width,height" string returned by
     * GameHelper.getScreenSize.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Top-left position of the popup computed by layoutPopup and passed to showAtLocation.
     */
    private Point offset;
    private View anchorView;
    /**
     * Raw side code from the caller; only its value modulo 3 is used.
     */
    private int anchorSide;
    private AppInfo appInfo;
    /**
     * Cleared to null by the first delayed dialog refresh, so later dialog confirmations in the
     * same menu session skip the list reload.
     */
    private AppListAdapter adapter;
    /**
     * Created lazily on the first showMenu call and bound to that thread's looper; all delayed
     * list refreshes and repair progress updates are posted through it.
     */
    private Handler handler = null;

    /**
     * Rename/type dialog built by showIconDialog; nulled when either of its buttons dismisses it.
     */
    private Dialog iconDialog;
    private Dialog customIconDialog;

    /**
     * Sizes the popup, places it next to the anchor and picks the arrow. It needs the content view
     * to have been measured first, because the height comes from getMeasuredHeight. The width is
     * fixed at 168dp to match the measure spec in showMenu. The popup is 11dp taller than the menu
     * body to make room for the 22×11dp arrow.
     */
    private void layoutPopup() {
        offset = new Point();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        PopupWindow popView = this;
        int titleUpId = context.getResources().getIdentifier("pop_title_up", "id", packageName);
        ImageView titleUp = (ImageView) popView.getContentView().findViewById(titleUpId);
        int titleDownId = context.getResources().getIdentifier("pop_title_down", "id", packageName);
        ImageView titleDown = (ImageView) popView.getContentView().findViewById(titleDownId);
        int rootViewId = context.getResources().getIdentifier("rootView", "id", packageName);
        LinearLayout rootLayout = (LinearLayout) popView.getContentView().findViewById(rootViewId);

        // For example, a side code of 5 gives 5 % 3 = 2, so the menu opens on the right-hand side.
        int xpos = anchorSide % 3;       //向哪一边弹框:0:left, 1:center, 2:right

        // Must match the EXACTLY width spec used when showMenu measured the content.
        int width = ResourceUtil.dpToPx(context, 168F);
        int height = popView.getContentView().getMeasuredHeight();
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(width, height);
        int dotImageId = context.getResources().getIdentifier("pop_window_bg", "drawable", packageName);
        Versioning.setBackground(rootLayout, context.getResources().getDrawable(dotImageId));
        // Keeps the menu body under the downward arrow view inside the RelativeLayout.
        rootLayoutParams.addRule(RelativeLayout.BELOW, titleDownId);
        rootLayout.setLayoutParams(rootLayoutParams);

        int titleLayoutViewLeftMargin = 0;
        if (xpos == 0) {//left
            // Left case: the popup starts 12dp right of the anchor's left edge, and the arrow sits
            // 14dp in from the popup's left.
            offset.x = location[0] + ResourceUtil.dpToPx(context, 12F);
            titleLayoutViewLeftMargin = ResourceUtil.dpToPx(context, 14F);
        } else if (xpos == 1) {//center
            // Center case: the popup's left edge lines up with the anchor's left edge, and the
            // arrow sits at half the width minus 8dp, which is 76dp for a 168dp menu.
            offset.x = location[0];
            titleLayoutViewLeftMargin = width / 2 - ResourceUtil.dpToPx(context, 8F);
        } else if (xpos == 2) {//right
            // Right case: the popup is pinned 12dp from the screen's right edge, and the arrow is
            // 30dp in from the popup's right, at 138dp for a 168dp menu.
            offset.x = screenWidth - ResourceUtil.dpToPx(context, 12F) - width;
            titleLayoutViewLeftMargin = width - ResourceUtil.dpToPx(context, 30F);
        }

        boolean isUpView = false;
        // The menu goes below the anchor only if the space under the anchor's bottom edge is
        // larger than the body height. For example, with a 1920px screen, an anchor at y=1500 that
        // is 200px tall, and a 600px body, only 220px are free, so the menu goes above at y=900.
        if (screenHeight - (location[1] + anchorView.getHeight()) > height) {  //在下面
            isUpView = false;
            int heightTmp = location[1] + anchorView.getHeight();
            // Shifted up by the arrow's 11dp so that the arrow drawn above the body reaches into
            // the anchor.
            offset.y = heightTmp - ResourceUtil.dpToPx(context, 11F);
        } else {//在上面
            isUpView = true;
            // The popup's total height is the body plus 11dp, so its bottom edge lands 11dp below
            // the anchor's top, where the arrow drawn under the body points into it.
            offset.y = location[1] - height;
        }

        // Same 22×11dp arrow size in both cases; only which arrow view is visible and where it is
        // anchored differ.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ResourceUtil.dpToPx(context, 22F), ResourceUtil.dpToPx(context, 11F));
        if (isUpView) {
            titleUp.setVisibility(View.VISIBLE);
            titleDown.setVisibility(View.GONE);
            titleLayoutParams.leftMargin = titleLayoutViewLeftMargin;
            // In the above-anchor case, the up arrow is placed under the body so it points down at
            // the anchor.
            titleLayoutParams.addRule(RelativeLayout.BELOW, rootViewId);
            titleUp.setLayoutParams(titleLayoutParams);
        } else {
            titleDown.setVisibility(View.VISIBLE);
            titleUp.setVisibility(View.GONE);
            titleLayoutParams.leftMargin = titleLayoutViewLeftMargin;
            titleDown.setLayoutParams(titleLayoutParams);
        }
        setWidth(width );
        // The extra 11dp is the arrow's height added to the measured body height.
        setHeight(height + ResourceUtil.dpToPx(context, 11F));

        // Resolved from the host package's styles; a missing style yields id 0 from getIdentifier.
        int animationStyleId = context.getResources().getIdentifier("pop_window_animation", "style", packageName);
        setAnimationStyle(animationStyleId);
    }


    /**
     * Wires the six menu rows to onClick and shows the set that fits the mode. The tags "1" to "6"
     * are parsed as integers in onClick and must match its switch cases. In update mode only
     * delete and update stay visible. Otherwise, every row except update is shown.
     */
    private void initMenuItems(boolean appListUpdate) {
        Logger2.logDebug("CustomPopupWindow", "getView: isPrivate = " + appListUpdate);
        String icon = "item_pop_icon_relative";
        int iconId = context.getResources().getIdentifier(icon, "id", packageName);
        RelativeLayout btnIcon = (RelativeLayout) this.getContentView().findViewById(iconId);
        btnIcon.setTag("1");
        btnIcon.setOnClickListener(this);

        String move = "item_pop_move_relative";
        int moveId = context.getResources().getIdentifier(move, "id", packageName);
        RelativeLayout btnMove = (RelativeLayout) this.getContentView().findViewById(moveId);
        btnMove.setTag("2");
        btnMove.setOnClickListener(this);

        String custom = "item_pop_custom_relative";
        int customId = context.getResources().getIdentifier(custom, "id", packageName);
        RelativeLayout btnCustom = (RelativeLayout) this.getContentView().findViewById(customId);
        btnCustom.setTag("3");
        btnCustom.setOnClickListener(this);

        String delete = "item_pop_delete_relative";
        int deleteId = context.getResources().getIdentifier(delete, "id", packageName);
        RelativeLayout btnDelete = (RelativeLayout) this.getContentView().findViewById(deleteId);
        btnDelete.setTag("4");
        btnDelete.setOnClickListener(this);

        String repair = "item_pop_repair_relative";
        int repairId = context.getResources().getIdentifier(repair, "id", packageName);
        RelativeLayout btnRepair = (RelativeLayout) this.getContentView().findViewById(repairId);
        btnRepair.setTag("5");
        btnRepair.setOnClickListener(this);

        String update = "rl_item_pop_update";
        int updateId = context.getResources().getIdentifier(update, "id", packageName);
        RelativeLayout btnUpdate = (RelativeLayout) this.getContentView().findViewById(updateId);
        btnUpdate.setTag("6");
        btnUpdate.setOnClickListener(this);

        if (appListUpdate) {
            btnIcon.setVisibility(View.GONE);
            btnMove.setVisibility(View.GONE);
            btnCustom.setVisibility(View.GONE);
            btnRepair.setVisibility(View.GONE);
        } else {
            btnUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * start PermissionRequestActivity of the ".b64" package
     */
    private void startPermissionRequest(Context context, AppInfo apps) {
        // Launches a permission activity in the companion package named after the host package
        // plus ".b64", passing the app's path, package and uid. The numeric type and from extras
        // are passed as they stand. Any failure to start, such as the companion package being
        // absent, is swallowed, so the caller gets no signal.
        final Intent intent = new Intent();
        final ComponentName cn = new ComponentName(context.getPackageName() + ".b64", "com.excelliance.kxqp.sdk.PermissionRequestActivity");
        intent.setComponent(cn);
        intent.setPackage(context.getPackageName() + ".b64");
        // Allows the start to work even when the given context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 6);
        intent.putExtra("path", apps.getPath());
        intent.putExtra("pkg", apps.getAppPackageName());
        intent.putExtra("uid", apps.getUid());
        intent.putExtra("from", 3);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            //do nothing here
        }
    }

    /**
     * Closes the keyboard using the given view's window token; does nothing when the view or
     * context is null.
     */
    private void hideSoftInput(View but) {
        if (but != null && this.context != null) {
            InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(but.getWindowToken(), 0);
            }
        }
    }

    /**
     * 保存用户自定义的图标
     */
    private void saveCustomIcon(String appName, Bitmap bmp) {
        // Asks GameHelper to add a home-screen shortcut with an optional new name and icon,
        // without leaving those changes in the shared appInfo. The new values are written into
        // appInfo only for the addShortCut call. The old name, icon and icon path are restored
        // afterwards, even if the call throws, because the restore lines sit after the catch. The
        // rename flag is not restored: it ends true when a name was given and false otherwise.
        String oldNamealias = appInfo.getAppName();
        Bitmap oldBitmap = appInfo.getAppIcon();
        String oldIconPath = appInfo.getIconPath();
        try {
            GameHelper helper = GameHelper.getIntance();
            helper.init(context);
            if (appInfo.rename) {
                appInfo.rename = false;
            }
            // An empty name keeps the current label, and a null bitmap keeps the current icon, so
            // passing both empty adds a shortcut unchanged.
            if (!TextUtils.isEmpty(appName)) {
                appInfo.rename = true;
                appInfo.setAppName(appName);

            }
            if (bmp != null) {
                // When a custom bitmap is supplied, the icon path is set to the host package name
                // for the duration of the shortcut call.
                appInfo.setIconPath(packageName);
                appInfo.setIcon(bmp);
            }
            helper.addShortCut(appInfo);
        } catch (Exception e) {
            //do nothing here
        }
        appInfo.setAppName(oldNamealias);
        appInfo.setIcon(oldBitmap);
        appInfo.setIcon(oldBitmap);
        appInfo.setIconPath(oldIconPath);
    }

    /**
     * Builds and shows the rename-and-icon-type dialog for an app entry. Its confirm handler saves
     * the choice, and its reset handler restores the defaults. Both handlers write the app list
     * file, update GameHelper's bitmap cache under the key "<package>_<uid>", and schedule one
     * list reload. Every call inflates a fresh dialog.
     */
    private void showIconDialog(final AppInfo info) {
        iconDialog = null;
        ViewGroup content = (ViewGroup) ResourceUtil.inflateLayout(context, "lyl_pop_self_icon_dialog");
        int nameEditId = context.getResources().getIdentifier("pop_name_edit", "id", packageName);
        final EditText nameEdit = (EditText) content.findViewById(nameEditId);
        String appName = info.getAppName();
        // The current name is only a hint, so leaving the field blank means "keep the name" rather
        // than clearing it.
        nameEdit.setHint(TextUtils.isEmpty(appName) ? "" : appName);
        nameEdit.addTextChangedListener(new NameFilterWatcher(nameEdit));
        int selectTypeId = context.getResources().getIdentifier("custom_relaLayout", "id", packageName);
        CustomTypeSelectLayout typeLayout = content.findViewById(selectTypeId);
        int idSure = ResourceUtil.getViewId(context, "pop_sure_but");
        // Shared by both button handlers; each puts its own "othername" value into the same map
        // before tracking.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("appname", info.getAppPackageName());
        // A zero id is treated as "button absent", and no confirm handler is attached in that
        // case.
        if (idSure != 0) {
            final Button sureBut = (Button) content.findViewById(idSure);
            sureBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput(sureBut);
                    if (iconDialog != null && iconDialog.isShowing()) {
                        iconDialog.dismiss();
                        iconDialog = null;
                    }
                    String selectedType = typeLayout.getSelectedType();
                    // With no icon type and no name there is nothing to save; the dialog is
                    // already dismissed at this point.
                    if (selectedType == null && TextUtils.isEmpty(nameEdit.getText())) {//type is null and name empty
                        return;
                    }
                    if (selectedType != null) {
                        int id = context.getResources().getIdentifier(selectedType, "drawable", packageName);
                        if (id > 0) {
                            Drawable drawable = context.getResources().getDrawable(id);
                            if (drawable != null) {
                                // The chosen type must name a bitmap drawable, because the cast
                                // fails for other drawable kinds. The bitmap goes into the cache
                                // so that the next icon load for this package and uid picks it up.
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                LruCache<String, Bitmap> bitmapCache = GameHelper.bitmapCache;
                                if (bitmapCache != null) {
                                    String cacheKey = info.getAppPackageName() + "_" + info.getUid();
                                    bitmapCache.put(cacheKey, bitmap);
                                }
                            }
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    // "ppath" is stored even when no type was chosen, in which case its value is
                    // null; "gname" is added only when a name was typed.
                    params.put("ppath", selectedType);
                    if (!TextUtils.isEmpty(nameEdit.getText())) {
                        params.put("gname", nameEdit.getText().toString());
                    }
                    AppListManager appListManager = AppListManager.getInstance();
                    appListManager.editAppListFileDetail2(info.getGameId(), info.getAppPackageName(),
                            params, appListManager.getDefaultAppListPath(info.getUid()));
                    if (adapter != null) {
                        // The list is reloaded 50ms later on the handler's thread. Because adapter
                        // is then nulled, only the first confirmation in a menu session refreshes
                        // the list.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<AppInfo> list = InitialData.getInstance(context).getAppList(-1, info.getUid());
                                adapter.addList(list);
                                adapter = null;
                            }
                        }, 50);
                    }

                    // Stores the Editable itself rather than a String copy.
                    eventParams.put("othername", nameEdit.getText());
                    AppsTracker.trackEvent(context, "click_pop_confirm", eventParams);

                    //确定
                    StatisticsBuilder.create().newBean().withDescription("确定")
                            .withPriKey1(93000).withPriKey2(4).withPriKey3(2)
                            .withIntKey0().upload(context);
                    //自定义图标的位置
                    StatisticsBuilder.create().newBean().withDescription("自定义图标的位置")
                            .withPriKey1(93000).withPriKey2(4).withPriKey3(1)
                            .withStringKey1(typeLayout.getTypeIndex(selectedType) + "")
                            .upload(context);
                }
            });
        }
        //reset button
        int resetButId = ResourceUtil.getViewId(context, "pop_reset_but");
        // The reset handler reverts the custom icon and name to the app's defaults.
        if (resetButId != 0) {
            final Button resetBut = content.findViewById(resetButId);
            resetBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput(resetBut);
                    if (iconDialog != null && iconDialog.isShowing()) {
                        iconDialog.dismiss();
                        iconDialog = null;
                    }
                    info.getAppName();
                    String iconPath = info.getIconPath();
                    Map<String, String> params = new HashMap<>();
                    // "ppath" is reset to "0" only when a custom icon path is currently set.
                    if (!TextUtils.isEmpty(iconPath)) {
                        params.put("ppath", "0");
                    }

                    LruCache<String, Bitmap> bitmapCache = GameHelper.bitmapCache;
                    if (bitmapCache != null) {
                        String cacheKey = info.getAppPackageName() + "_" + info.getUid();
                        // Dropping the cached custom bitmap makes the next icon load use the
                        // default icon again.
                        bitmapCache.remove(cacheKey);
                    }
                    // The system label is written back only when it differs from the current name,
                    // ignoring case. If the package manager cannot resolve the package, the name
                    // is left alone.
                    String normalName = getAppLabel(info.getAppPackageName());
                    if (normalName != null) {
                        if (!normalName.equalsIgnoreCase(info.getAppName())) {
                            params.put("gname", normalName);
                        }
                    }
                    AppListManager appList = AppListManager.getInstance();
                    appList.editAppListFileDetail2(info.getGameId(), info.getAppPackageName(),
                            params, appList.getDefaultAppListPath(info.getUid()));
                    if (adapter != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<AppInfo> list = InitialData.getInstance(context).getAppList(-1, info.getUid());
                                adapter.addList(list);
                                adapter = null;
                            }
                        }, 50);
                    }
                    eventParams.put("othername", info.getAppName());
                    AppsTracker.trackEvent(context, "click_pop_restore", eventParams);
                    //恢复默认
                    StatisticsBuilder.create().newBean().withDescription("恢复默认")
                            .withPriKey1(93000).withPriKey2(4).withPriKey3(4)
                            .withIntKey0().upload(context);
                }
            });
        }
        content.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", packageName)));
        // The theme is looked up in the context's package, which is the same package as
        // packageName.
        int theme = context.getResources().getIdentifier("pop_custom_dialog_theme", "style", context.getPackageName());
        iconDialog = new Dialog(context, theme);
        typeLayout.setDialog(iconDialog);
        iconDialog.setContentView(content);
        final Window w = iconDialog.getWindow();
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        w.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams wl = w.getAttributes();

        final WindowManager wm = (WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The dialog is made as wide as the default display and stays centered vertically.
        int dialogWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        wl.width = dialogWidth;
        w.setAttributes(wl);
        if (!iconDialog.isShowing()) {
            iconDialog.show();
        }
    }

    /**
     * Shows the dialog that adds a home-screen shortcut with a chosen name and icon type. When
     * PermissionConfigUtil reports model group 1, only a toast appears and the popup is dismissed,
     * with no dialog. After saving, the handler may record a pending "addIcon" permission flow in
     * the "permissionSp" preferences, unless the user chose not to be reminded.
     */
    private void showCustomIconDialog(final AppInfo info) {
        customIconDialog = null;
        if (PermissionConfigUtil.getModelGroup() == 1) {
            String notice = ResourceUtil.getString2(context, "can_not_add_shortcut");
            ToastUtils.show(context, notice);
            dismiss();
            return;
        }

        if (customIconDialog == null) {
            ViewGroup content = (ViewGroup) ResourceUtil.inflateLayout(context, "lyl_pop_custom_icon_dialog");
            int iconImgId = context.getResources().getIdentifier("added_icon_img", "id", packageName);
            ImageView iconImg = (ImageView) content.findViewById(iconImgId);
            Bitmap iconBitmap = info.getAppIcon();
            Drawable defaultIcon = null;
            // The preview shows the app's own bitmap, or the host's "default_icon" drawable when
            // the app has none.
            if (iconBitmap != null) {
                defaultIcon = new BitmapDrawable(iconBitmap);
            } else {
                int iconId = context.getResources().getIdentifier("default_icon", "drawable", packageName);
                defaultIcon = context.getResources().getDrawable(iconId);
            }
            iconImg.setImageDrawable(defaultIcon);

            int nameEditId = context.getResources().getIdentifier("pop_name_edit", "id", packageName);
            final EditText nameEdit = content.findViewById(nameEditId);
            String appName = info.getAppName();
            nameEdit.setHint(TextUtils.isEmpty(appName) ? "" : appName);
            nameEdit.addTextChangedListener(new NameFilterWatcher(nameEdit));
            int selectTypeId = context.getResources().getIdentifier("custom_relaLayout", "id", packageName);
            CustomTypeSelectLayout typeLayout = content.findViewById(selectTypeId);
            int idSure = ResourceUtil.getViewId(context, "pop_sure_but");
            if (idSure != 0) {
                final Button sureBut = content.findViewById(idSure);
                sureBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftInput(sureBut);
                        if (customIconDialog != null && customIconDialog.isShowing()) {
                            customIconDialog.dismiss();
                            customIconDialog = null;
                        }
                        // With no type selected the bitmap stays null, so saveCustomIcon keeps the
                        // current icon and may change only the name.
                        String selectedType = typeLayout.getSelectedType();
                        Bitmap bitmap = null;
                        if (selectedType != null) {
                            int id = context.getResources().getIdentifier(selectedType, "drawable", packageName);
                            if (id > 0) {
                                bitmap = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
                            }
                        }
                        // The typed text has already been stripped by NameFilterWatcher, and an
                        // empty string leaves the name unchanged.
                        saveCustomIcon(nameEdit.getText().toString(), bitmap);

                        StatisticsBuilder.create().newBean().withDescription("确定")
                                .withPriKey1(93000).withPriKey2(2).withPriKey3(2)
                                .withIntKey0().upload(context);
                        StatisticsBuilder.create().newBean().withDescription("自定义图标的位置")
                                .withPriKey1(93000).withPriKey2(2).withPriKey3(1)
                                .withStringKey1(typeLayout.getTypeIndex(selectedType) + "")
                                .upload(context);
                        // Opened in multi-process mode so that other processes reading this
                        // preferences file see the values written here.
                        SharedPreferences prefs = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
                        // Once "not_remind" is set, the shortcut is still saved, but no permission
                        // follow-up is recorded or shown.
                        if (prefs.getBoolean("not_remind", false)) {
                            return;
                        }
                        prefs.edit().putString("from", "addIcon").apply();
                        // A JSON object holding the app's package and uid, stored so the follow-up
                        // flow knows which shortcut it concerns.
                        final String infoJson = ParamBuilder.getInstance()
                                     .create()
                                     .put("pkg", info.getAppPackageName())
                                     .put("uid", Integer.valueOf(info.getUid()))
                                     .build();
                        prefs.edit().putString("infoJson", infoJson).apply();
                        // For model group 0 the follow-up lives only in the preferences; any other
                        // group also shows a shortcut notice carrying the same JSON.
                        if (PermissionConfigUtil.getModelGroup() == 0) {
                            prefs.edit().putString("from", "addIcon").apply();
                        } else {
                            NoticeUtil.showShortcutNotice(context, 1,infoJson);
                        }
                    }
                });
            }

            content.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", packageName)));
            int theme = context.getResources().getIdentifier("pop_custom_dialog_theme", "style", context.getPackageName());
            customIconDialog = new Dialog(context, theme);
            typeLayout.setDialog(customIconDialog);
            customIconDialog.setContentView(content);
            final Window w = customIconDialog.getWindow();
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            w.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams wl = w.getAttributes();

            final WindowManager wm = (WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE);
            int dialogWidth = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();
            wl.width = dialogWidth;
            w.setAttributes(wl);
        }
        if (!customIconDialog.isShowing()) {
            customIconDialog.show();
        }
    }

    /**
     * 过滤名称输入中的特殊字符
     */
    private class NameFilterWatcher implements TextWatcher {
        /**
         * Strips disallowed characters from a name field as the user types. When the text changes,
         * it replaces the text and moves the cursor to the end. The setText call triggers this
         * watcher once more, but that second pass finds nothing to strip and stops.
         */
        private EditText editText;

        private NameFilterWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than the changed span, so pasted text is filtered too;
            // for example "a b#1" becomes "ab1".
            String source = editText.getText().toString();
            String result = filterName(source);
            if (!source.equals(result)) {
                editText.setText(result);
                editText.setSelection(result.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Removes every character that is not an ASCII letter or digit, '@', '_', '.', or a CJK
     * ideograph in the range U+4E00 to U+9FA5. The pattern is compiled on each call.
     */
    private static String filterName(String name) throws PatternSyntaxException {
        // 只允许字母、数字、汉字和@_.字符
        String regEx = "[^a-zA-Z0-9@_.\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        String string = m.replaceAll("").trim();
        return string;
    }

    /**
     * 根据package获取应用名称
     */
    public String getAppLabel(String packageName) {
        // Returns the installed application's display label from PackageManager. It returns null
        // for a null package or when the lookup fails, for example when the package is not
        // installed.
        if (packageName == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            String label = applicationInfo.loadLabel(packageManager).toString();

            return label;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the full menu, with the update row hidden.
     */
    public void show(Context context, View anchorView, int xPos, AppInfo appInfo, AppListAdapter adapter) {
        showMenu(context, anchorView, xPos, appInfo, adapter, false);
    }

    /**
     * Rebuilds and shows the popup for one app, first dismissing any menu that is already open.
     * The context must be an Activity. The popup is laid out, but only shown when the activity's
     * "full_layout" view exists. A null anchor stops the call after the fields are set, without
     * showing anything.
     */
    public void showMenu(Context context, View anchorView, int xPos, AppInfo appInfo, AppListAdapter adapter,
                         boolean appListUpdate) {
        dismiss();
        this.context = context;
        packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.adapter = adapter;
        if (handler == null) {
            handler = new Handler();
        }
        int id = context.getResources().getIdentifier("full_layout", "id", packageName);
        Activity activity = (Activity) context;
        View fullLayout = activity.getWindow().getDecorView().findViewById(id);
        this.anchorView = anchorView;
        if (anchorView == null) {
            return;
        }
        this.anchorSide = xPos;

        // A transparent background drawable, so only the inflated layout's own background is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));

        int layoutId = context.getResources().getIdentifier("lyl_pop_window", "layout", packageName);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(layoutId, null);

        if (rootView == null) {
            return;
        }
        setContentView(rootView);

        //init windows
        initMenuItems(appListUpdate);

        setOutsideTouchable(false);
        // Focusable, so the popup receives key events, including back to dismiss it.
        setFocusable(true);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(ResourceUtil.dpToPx(context, 168F),
                View.MeasureSpec.EXACTLY);
        // The height is effectively unbounded (AT_MOST 536870911px), so the measured height is the
        // menu's natural height that layoutPopup relies on.
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        getContentView().setLayoutParams(params);
        getContentView().measure(widthSpec, heightSpec);
        String size = GameHelper.getScreenSize(context);
        // Expects GameHelper.getScreenSize to return "width,height" in pixels.
        screenWidth = Integer.parseInt(size.split(",")[0]);
        screenHeight = Integer.parseInt(size.split(",")[1]);

        layoutPopup();
        //在父窗口显示
        if (fullLayout != null) {
            // The position is taken relative to the screen's top-left corner, matching the
            // absolute coordinates that layoutPopup computed.
            showAtLocation(fullLayout, Gravity.TOP | Gravity.LEFT, offset.x, offset.y);

            //弹出菜单展示
            StatisticsBuilder.create().newBean().withDescription("弹出菜单展示")
                    .withPriKey1(93000).withPriKey2(1)
                    .withIntKey0().upload(context);
        }
    }

    /**
     * Called at the start of showMenu and at the end of every onClick.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The tag is the string set in initMenuItems, parsed as an integer; an unknown value
        // matches no case and only dismisses the menu.
        int tag = Integer.valueOf(v.getTag().toString());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appname", appInfo.getAppPackageName());

        switch (tag) {
            case 1:
                showCustomIconDialog(appInfo);
                AppsTracker.trackEvent(context, "click_pop_desktop_icons",params);
                //桌面图标
                StatisticsBuilder.create().newBean().withDescription("桌面图标")
                        .withPriKey1(93000).withPriKey2(2)
                        .withIntKey0().upload(context);

                break;
            case 2:
                // Move mode: the uid is stored in AnimationLock for the launcher grid to read. The
                // "<package>.action.switch.button" broadcast, with behavior 1 and the uid, is sent
                // only when an adapter was supplied.
                AnimationLock.moveUid = appInfo.getUid();
                int id = this.context.getResources().getIdentifier("long_click_icon_hint", "string", packageName);
                ToastUtils.showToast(context, id);
                if (adapter != null) {
                    Intent intent = new Intent(packageName + ".action.switch.button");
                    intent.putExtra("behavior", 1);
                    intent.putExtra("uid", appInfo.getUid());
                    this.context.sendBroadcast(intent);
                }
                AppsTracker.trackEvent(context, "click_pop_location_editor",params);
                //位置编辑
                StatisticsBuilder.create().newBean().withDescription("位置编辑")
                        .withPriKey1(93000).withPriKey2(3)
                        .withIntKey0().upload(context);
                break;
            case 3:
                 showIconDialog(appInfo);
                AppsTracker.trackEvent(context, "click_pop_edit_the_name",params);
                    //图标定制
                    StatisticsBuilder.create().newBean().withDescription("图标定制")
                            .withPriKey1(93000).withPriKey2(4)
                            .withIntKey0().upload(context);

                break;
            case 4:
                if (appInfo != null) {
                    // Uninstalling is delegated to the adapter.
                    adapter.uninstallApp(appInfo);
                }
                AppsTracker.trackEvent(context, "click_pop_delete_app",params);
                //删除应用
                StatisticsBuilder.create().newBean().withDescription("删除应用")
                        .withPriKey1(93000).withPriKey2(5)
                        .withIntKey0().upload(context);
                break;
            case 5:
                boolean requestPermission = false;
                // Repair: the popup closes first. Arm64 apps go to the companion permission
                // activity when supported, and otherwise a support dialog is shown. Other apps are
                // reinstalled on an IO thread.
                dismiss();
                if (appInfo.isArm64()) {
                    if (Arm64Utils.isArm64Supported(context)) {
                        startPermissionRequest(context, appInfo);
                        requestPermission = true;
                    } else {
                        Arm64Utils.getInstance().showCustomDialog(context);
                        requestPermission = false;
                    }
                } else {
                    final ProgressDialogUtil progress = ProgressDialogUtil.getInstance();
                    // The reinstall runs off the main thread, while the progress dialog and
                    // success toast are posted back to the handler's thread before and after it.
                    ThreadPoolRecycler.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.startProgress(context, ResourceUtil
                                            .getString2(context, "reparing"));
                                }
                            });
                            GameHelper.installApp(context, appInfo);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.cancelProgress();
                                    int id = context.getResources()
                                            .getIdentifier("repair_success", "string", packageName);
                                    ToastUtils.showToast(context, id);
                                }
                            });
                        }
                    });
                }
                // Runs right after the permission activity has been started, not after it
                // finishes. It applies only when the download status is 8 and the app exists in
                // the list for its uid, and it then sets app status 1 and writes "dstatus" "1" to
                // the list file.
                if (requestPermission && appInfo.getDownloadStatus() == 8) {
                    AppListManager appListManager = AppListManager.getInstance();
                    appListManager.initContext(context);
                    if (appListManager.existsInAppListUid(appInfo.getAppPackageName(), -1, 0, appInfo.getUid())) {
                        appInfo.setAppStatus(1);
                        Map<String, String> params1 = new HashMap<String, String>();
                        params1.put("dstatus", String.valueOf(1));

                        appListManager.editAppListFileDetail2("", appInfo.getAppPackageName(), params1,
                                appListManager.getDefaultAppListPath(appInfo.getUid()));
                    }
                }
                AppsTracker.trackEvent(context, "click_pop_one_key_repair",params);
                //一键修复
                StatisticsBuilder.create().newBean().withDescription("一键修复")
                        .withPriKey1(93000).withPriKey2(6)
                        .withIntKey0().upload(context);
                break;
            case 6:
                // Starts an asynchronous update check for this single package under its uid.
                UpdateChecker.getInstance().checkPkgUpdateAsync(context, new String[]{appInfo.getAppPackageName()}, appInfo.getUid());
                break;
        }
        // Every menu action ends by closing the popup, including the repair path, which already
        // closed it.
        this.dismiss();
    }
}
