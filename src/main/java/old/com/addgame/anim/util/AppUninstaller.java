/*
 * Uninstalls cloned apps and cleans up what they leave behind: list entries, files, launcher
 * shortcuts, notifications and a stored shortcut-priority string. A shared instance is set up
 * through one of the init overloads, which store the context, list adapter and lists that later
 * calls read, so init must run before anything else. showDeleteDialog asks for confirmation and
 * then calls uninstall. uninstall either hands a 64-bit app to an activity in a companion package
 * or removes the app directly through PlatSdk and the helpers below. After changes,
 * notifyUninstall refreshes the adapter and fires its finish listener.
 */
package old.com.addgame.anim.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import old.com.crashlog.AppListManager;
import old.com.crashlog.PlatSdk;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.AppListAdapter;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.FinishListener;
import old.com.pi1d.l6v.addgame.LockAppManager;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.addgame.StatisticsBuilder;
import old.com.excelliance.kxqp.ShortCutActivity;
import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;

public class  AppUninstaller {

    /**
     * Set by init and read by every method that resolves resources, preferences or system
     * services, so calling those before init throws NullPointerException.
     */
    private Context context;
    /**
     * May be null, in which case notifyUninstall does nothing. removeFromList calls it whenever it
     * finds a match, so an adapter must be set whenever gameList is.
     */
    private AppListAdapter adapter;
    private String packageName;
    /**
     * The caller's list backing the adapter; removeFromList deletes entries from it in place.
     */
    private List<AppInfo> gameList;
    /**
     * Only the four-argument init sets this; the other overloads leave whatever was stored before.
     * When set, it changes the dialog message and receives removals for apps whose adt is "0".
     */
    private List<AppInfo> pendingList;
    /**
     * Created lazily by getInstance and shared by all callers, so the last init call decides which
     * context and lists every caller uses.
     */
    static AppUninstaller instance;
    public static AppUninstaller getInstance() {
        if (instance == null) {
            instance = new AppUninstaller();
        }
        return instance;
    }

    /**
     * Deletes depth first: a directory's children go before the directory itself, because a
     * non-empty directory can't be removed. listFiles returns null for a path that doesn't exist
     * or can't be read, and that case just attempts a single delete.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] childFiles = file.listFiles();
        if (childFiles == null || childFiles.length == 0) {
            file.delete();
            return;
        }

        for (File childFile : childFiles) {
            deleteFile(childFile);
        }
        file.delete();
    }

    /**
     * Refreshes the list, then tells the screen through the adapter's finish listener; with no
     * adapter it does nothing.
     */
    private void notifyUninstall(){
        if (adapter != null) {
            adapter.notifyData();

            FinishListener listener = adapter.getDataChangeListener();
            Log.v("ExcellianceUtil","uninstallApp :"+(listener != null));
            if(listener != null){
                listener.onFinish();
            }
        }
    }

    /**
     * Shortcut names follow the clone slot. Uid 0 gives the app name plus the "mate" string; uid n
     * gives the name, a space and n+1, so uid 1 gives "Name 2". The check and the broadcast both
     * use the composed name.
     */
    private void removeShortcut(AppInfo appInfo) {
        String name;
        String gs = "";
        if (appInfo.getUid() == 0) {
            String mateSuffix = ResourceUtil.getString2(context,"mate");
            name = appInfo.getAppName()+mateSuffix;
        } else {
            gs = (appInfo.getUid()+1)+"";
            name = appInfo.getAppName()+" "+gs;
        }

        // The broadcast is sent only if GameHelper finds a shortcut with this exact composed name.
        boolean addShortCut = GameHelper.isShortcutAdded(context, name);
        Log.d("ExcellianceUtil", "addShortCut = " + addShortCut);
        if (addShortCut) {
            try {
                Log.d("launch", "removeShortcut:" + name);
                // The delete request carries the name and an intent aimed at ShortCutActivity; the
                // empty catch swallows any failure while building or sending it.
                Intent delIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                delIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                shortcutIntent.setClass(context, ShortCutActivity.class);

                delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                context.sendBroadcast(delIntent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The shorter overloads pass null for what they omit, so init(context) leaves adapter and
     * gameList null, which makes removeFromList and notifyUninstall return without changes.
     */
    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, AppListAdapter adapter) {
        init(context, adapter, null);
    }

    public void init(Context context, AppListAdapter adapter, List<? extends AppInfo> gameList) {
        this.context = context;
        this.adapter = adapter;
        // The unchecked cast keeps the caller's list object, so removals made here show up in the
        // caller's list too.
        this.gameList = (List<AppInfo>) gameList;
        packageName = context.getPackageName();
    }

    /**
     * Unlike the three-argument form, this also stores pendingList, which turns on the named
     * message and the pending-list removal in the delete dialog.
     */
    public void init(Context context, AppListAdapter adapter, List<? extends AppInfo> gameList, List<? extends AppInfo> pendingList) {
        this.context = context;
        this.adapter = adapter;
        this.gameList = (List<AppInfo>) gameList;
        this.pendingList = (List<AppInfo>) pendingList;
        packageName = context.getPackageName();
    }

    /**
     * Removes the first entry that matches both package and clone uid; the same package under
     * another uid stays. A null package, or a missing or empty list, returns with no change.
     */
    public void removeFromList(String pkgName, int uid) {
        if (pkgName == null || gameList == null || gameList.isEmpty()) {
            return;
        }

        boolean found = false;
        AppInfo appInfo = null;
        Iterator<AppInfo> ite = gameList.iterator();
        while (ite.hasNext()) {
            appInfo = ite.next();
            // Breaking out leaves appInfo on the match; without the found flag, appInfo would hold
            // the last element even when nothing matched.
            if (pkgName.equals(appInfo.getAppPackageName()) && uid == appInfo.getUid()) {
                found = true;
                break;
            }
        }

        if (found) {
            // Removal happens after the loop ends, so the iterator is never used after the list
            // changes.
            gameList.remove(appInfo);
            adapter.notifyData();
        }
    }
    /**
     * The current confirmation dialog, or null once dismissed.
     */
    private Dialog dialog;
    /**
     * The dialog is built once and then reused while it is still showing. Its click listeners
     * capture this appInfo, so every dismiss path sets the field back to null. The next call then
     * builds a new dialog for the new app.
     */
    public void showDeleteDialog(final AppInfo appInfo) {
        // A dialog that exists but isn't showing is dropped, so a dialog closed by some other
        // route is rebuilt rather than reused for another app.
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }
        if (dialog == null) {
            // MODE_MULTI_PROCESS exists only from API 11, so older devices use the private mode;
            // both open the same "deleRomm" file.
            SharedPreferences prefs = context.getSharedPreferences("deleRomm", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            ViewGroup viewGroup = (ViewGroup) ResourceUtil.inflateLayout(context,"ly_deleapp_dialog");
            // Resource IDs are looked up by name at run time; getIdentifier returns 0 for a
            // missing name, which the checks below use to skip optional parts.
            View dialog_border = viewGroup.findViewById(context.getResources().getIdentifier("ll_dialog", "id", context
                    .getPackageName()));
            int dr_border_dialog_id = context.getResources().getIdentifier("dr_border_dialog", "drawable",
                    context.getPackageName());
            if(dr_border_dialog_id != 0){
                Versioning.setBackgroundDrawable(dr_border_dialog_id,dialog_border,context.getResources());
            }
            // The message names the app only when a pending list is set and the app's adt is "0";
            // otherwise the layout's own text stays.
            if (pendingList != null&&appInfo!=null&&appInfo.getAdt()!=null) {
                String adt = appInfo.getAdt();
                if(adt.equals("0")){
                    int id_tx_message = ResourceUtil.getViewId(context,"tx_message");
                    if(id_tx_message!=0){
                        TextView tx_message =  (TextView) viewGroup.findViewById(id_tx_message);
                        int id_confim_del = context.getResources().getIdentifier("are_you_sure_del_app", "string", context.getPackageName());
                        if(id_confim_del!=0){
                            tx_message.setText(context.getResources().getString(id_confim_del,  appInfo.getAppName()));
                        }
                    }
                }
            }
            int id_bt_sure = ResourceUtil.getViewId(context,"bt_sure");
            if(id_bt_sure!=0){
                viewGroup.findViewById(id_bt_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons send the same statistics record and differ only in the
                        // third key: 2 here for confirm, 3 for cancel.
                        StatisticsBuilder.create()
                                .newBean()
                                .withDescription("删除应用")
                                .withPriKey1(93000)
                                .withPriKey2(5)
                                .withPriKey3(2)
                                .withIntKey0()
                                .upload(context);

                        // "delepak" collects removed package names joined by colons: with "a.b"
                        // stored, removing "c.d" stores "a.b:c.d"; with the key absent it stores
                        // just "c.d".
                        String delePak = "";
                        if(prefs.getString("delepak", "") == ""){
                            delePak = "";
                        }else{
                            delePak = prefs.getString("delepak", "")+":";
                        }
                        delePak = delePak+appInfo.getAppPackageName();
                        prefs.edit().putString("delepak",delePak).commit();
                        // The cached icon is keyed by package and uid, for example "x.y_1", so
                        // only this clone's bitmap is evicted.
                        LruCache<String, Bitmap> bitmapCache = GameHelper.bitmapCache;
                        if (bitmapCache != null) {
                            bitmapCache.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
                        }

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        uninstall(appInfo);

                        // Only the first pending entry with the same package is removed, whatever
                        // its uid; removal goes through the iterator, which avoids a
                        // ConcurrentModificationException.
                        if(pendingList != null && appInfo != null && appInfo.getAdt() != null && appInfo.getAdt().equals("0")){
                            Iterator<AppInfo> ite = pendingList.iterator();
                            while(ite.hasNext()){
                                AppInfo init = ite.next();
                                if(appInfo.getAppPackageName().equals(init.getAppPackageName())){
                                    ite.remove();
                                    break;
                                }
                            }
                        }
                    }
                });
            }
            int buttonCancel = ResourceUtil.getViewId(context,"bt_cancel");
            if(buttonCancel!=0){
                viewGroup.findViewById(buttonCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        StatisticsBuilder.create()
                                .newBean()
                                .withDescription("删除应用")
                                .withPriKey1(93000)
                                .withPriKey2(5)
                                .withPriKey3(3)
                                .withIntKey0()
                                .upload(context);
                    }
                });
            }
            // The root view is made transparent, so only the inner layout given the border
            // drawable shows.
            viewGroup.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", context.getPackageName())));
            int idRes = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", context.getPackageName());
            // The dialog style is resolved by name, like the layout and views above.
            dialog = new Dialog(context, idRes);
            dialog.setContentView(viewGroup);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is always consumed by returning true, so the dialog's default cancel
                    // never runs and the field is cleared here instead; other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (AppUninstaller.this.dialog != null && AppUninstaller.this.dialog.isShowing()) {
                            AppUninstaller.this.dialog.dismiss();
                            AppUninstaller.this.dialog = null;
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The window is stretched to the full display width and height, with its content
            // centred.
            Window win = dialog.getWindow();
            win.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = win.getAttributes();
            WindowManager wm = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            params.width = width;
            params.height = height;
            win.setAttributes(params);
        }

        //如果没有显示，则显示
        if (!dialog.isShowing()) {
            // Showing needs an Activity that isn't finishing; with any other context, or a
            // finishing activity, the dialog is built but never shown.
            if (context != null && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Rewrites the "shortcutinfo" preference that orders shortcut games: entries joined by ";",
     * each "gameid:priority:flag". Flag 1 puts gameId first with flag 1, flag 2 drops it and
     * renumbers the rest, and flag 3 sets its flag to 0. Any other flag, or an empty or null
     * gameId, changes nothing.
     */
    public void updateShortcutPriority(String gameId, int flag) {
        if (gameId == null || gameId.length() == 0) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        switch (flag) {
            //将游戏移到首位
            case 1: {
                String apps = pref.getString("pref_key_shortcut_game_list_priority", null);
                String updateApps = "";
                String[] shortCutInfos = new String[1];

                // Builds the new order by selection: each round picks the remaining entry with the
                // lowest priority, renumbers it with the next number from 1, and blanks it so
                // later rounds skip it. Slot 0 stays free for gameId.
                if (apps != null && apps.length() > 0) {
                    String[] tempApps = apps.split(";");
                    if (tempApps != null) {
                        // 游戏列表
                        shortCutInfos = new String[tempApps.length + 1];
                        // 序列号
                        int shortCutNo = 1;
                        // 循环去所有游戏
                        for (int shortCutList = 1; shortCutList < tempApps.length + 1; shortCutList++) {
                            // 本轮选出的游戏
                            String toGetApp = null;
                            // 当前游戏的被对比的起始优先级
                            int flagNo = 999;
                            // 记录的index
                            int remeberIndex = -1;

                            // Entries naming gameId are blanked on sight and never picked. Ties go
                            // to the earlier entry because the test is strictly less than.
                            // Priorities of 999 or more are never picked, entries without exactly
                            // three fields are skipped, and a non-numeric priority makes parseInt
                            // throw.
                            for (int i = 0; i < tempApps.length; i++) {
                                if (tempApps[i].length() > 0) {
                                    String[] info = tempApps[i].split(":");
                                    // gameid:优先级:标志位
                                    if (info != null && info.length == 3) {
                                        //如果当前存在这个游戏
                                        if (info[0].equals(gameId)) {
                                            tempApps[i] = "";
                                            continue;
                                        }
                                        //如果优先级数值更小
                                        if (Integer.parseInt(info[1]) < flagNo) {
                                            flagNo = Integer.parseInt(info[1]);
                                            //gameid：序号：标志位
                                            toGetApp = info[0] + ":" + shortCutNo + ":" + info[2];
                                            remeberIndex = i;
                                        }
                                    }
                                }
                            }

                            // A round that finds nothing leaves its slot null, and the join below
                            // skips null slots.
                            if (toGetApp != null && toGetApp.length() > 0) {
                                shortCutInfos[shortCutNo++] = toGetApp;
                                if (remeberIndex >= 0) {
                                    tempApps[remeberIndex] = "";
                                }
                            }
                        }
                    }
                }

                // Example: stored "a:0:0;b:1:1" with gameId "b" puts "a:1:0" in slot 1 and "b:0:1"
                // here, so "b:0:1;a:1:0" is saved. With nothing stored, the value is just
                // gameId:0:1.
                String temp = gameId + ":" + 0 + ":" + 1;
                shortCutInfos[0] = temp;

                // Joins the non-empty slots in slot order with ";", so gaps left by empty rounds
                // don't produce empty entries.
                for (int i = 0; i < shortCutInfos.length; i++) {
                    if (shortCutInfos[i] == null || shortCutInfos[i].length() <= 0) {
                        continue;
                    }

                    if (updateApps.length() > 0) {
                        updateApps += ";";
                    }

                    updateApps += shortCutInfos[i];
                }

                editor.putString("pref_key_shortcut_game_list_priority", updateApps);
                Log.d("ExcellianceUtil", "opcode=" + flag + ", updateApps = " + updateApps);
                editor.commit();
            }

            break;
            //删除游戏后修改位置
            case 2: {
                String apps = pref.getString("pref_key_shortcut_game_list_priority", null);
                String updateApps = "";
                String[] shortCutInfos = new String[1];

                // Same selection as flag 1, but numbering starts at 0 and gameId is not put back:
                // "b:0:1;a:1:0" with gameId "b" becomes "a:0:0". If no other entry remains, an
                // empty string is saved.
                if (apps != null && apps.length() > 0) {
                    String[] tempApps = apps.split(";");
                    if (tempApps != null) {
                        shortCutInfos = new String[tempApps.length + 1];
                        int shortCutNo = 0;
                        for (int shortCutList = 0; shortCutList < tempApps.length; shortCutList++) {
                            String toGetApp = null;
                            int flagNo = 999;
                            int remeberIndex = -1;

                            for (int i = 0; i < tempApps.length; i++) {
                                if (tempApps[i].length() > 0) {
                                    String[] info = tempApps[i].split(":");
                                    if (info != null && info.length == 3) {
                                        if (info[0].equals(gameId)) {
                                            tempApps[i] = "";
                                            continue;
                                        }
                                        if (Integer.parseInt(info[1]) < flagNo) {
                                            flagNo = Integer.parseInt(info[1]);
                                            toGetApp = info[0] + ":" + shortCutNo + ":" + info[2];
                                            remeberIndex = i;
                                        }
                                    }
                                }
                            }

                            if (toGetApp != null && toGetApp.length() > 0) {
                                shortCutInfos[shortCutNo++] = toGetApp;
                                if (remeberIndex >= 0) {
                                    tempApps[remeberIndex] = "";
                                }
                            }
                        }
                    }
                }

                for (int i = 0; i < shortCutInfos.length; i++) {
                    if (shortCutInfos[i] == null || shortCutInfos[i].length() <= 0) {
                        continue;
                    }

                    if (updateApps.length() > 0) {
                        updateApps += ";";
                    }

                    updateApps += shortCutInfos[i];
                }

                editor.putString("pref_key_shortcut_game_list_priority", updateApps);
                Log.d("ExcellianceUtil", "opcode=" + flag + ", updateApps = " + updateApps);
                editor.commit();
            }

            break;
            //清除游戏的标志位
            case 3: {
                String apps = pref.getString("pref_key_shortcut_game_list_priority", null);
                String updateApps = "";
                String[] shortCutInfos = null;
                boolean hasUpdate = false;

                // Each well-formed entry is copied in place, and the entry for gameId is rewritten
                // with flag 0. Entries without three fields stay null and vanish from the
                // rewritten value.
                if (apps != null && apps.length() > 0) {
                    String[] tempApps = apps.split(";");
                    if (tempApps != null) {
                        shortCutInfos = new String[tempApps.length];
                        for (int i = 0; i < tempApps.length; i++) {
                            if (tempApps[i].length() > 0) {
                                String[] info = tempApps[i].split(":");
                                if (info != null && info.length == 3) {
                                    // Example: "a:0:1;b:1:0" with gameId "a" saves "a:0:0;b:1:0".
                                    if (info[0].equals(gameId)) {
                                        if (info[2].equals("1")) {
                                            hasUpdate = true;
                                        }
                                        tempApps[i] = info[0] + ":" + info[1] + ":0";
                                    }
                                    shortCutInfos[i] = tempApps[i];
                                }
                            }
                        }
                    }
                }

                // The value is saved only when some entry for gameId had flag "1"; if its flag was
                // already 0, or the game is absent, nothing is written.
                if (hasUpdate) {
                    for (int i = 0; shortCutInfos != null && i < shortCutInfos.length; i++) {
                        if (shortCutInfos[i] == null || shortCutInfos[i].length() <= 0) {
                            continue;
                        }

                        if (updateApps.length() > 0) {
                            updateApps += ";";
                        }

                        updateApps += shortCutInfos[i];
                    }

                    editor.putString("pref_key_shortcut_game_list_priority", updateApps);
                    editor.commit();
                }

            }

            break;
        }
    }

    /**
     * Both paths start by cancelling the notification whose id is the numeric game id, so a
     * non-numeric game id throws NumberFormatException before anything is removed. Next the app is
     * dropped from LockAppManager's locked apps. A 64-bit app then goes to an activity in the
     * package named after this one plus ".b64"; any other app is uninstalled through PlatSdk and
     * cleaned up here.
     */
    public void uninstall(AppInfo appInfo) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(appInfo.getGameId()));
        LockAppManager.getInstance().removeLockedApp(context, appInfo);
        if (appInfo.isArm64()) {
            // The app-list file entry is dropped and the adapter notified before the companion
            // activity starts, so this happens even if the start fails and the exception is
            // swallowed.
            AppListManager.getInstance().removeFromAppListFile2(appInfo.getAppPackageName(), appInfo.getUid(), true);
            notifyUninstall();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName() + ".b64", "com.excelliance.kxqp.sdk.PermissionRequestActivity"));
            intent.setPackage(context.getPackageName() + ".b64");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras tell the companion activity what to remove: type 3 with the app's path,
            // package and uid.
            intent.putExtra("type", 3);
            intent.putExtra("path", appInfo.getPath());
            intent.putExtra("pkg", appInfo.getAppPackageName());
            intent.putExtra("uid", appInfo.getUid());
            try {
                context.startActivity(intent);
            } catch (Exception e) {

            }

            // 移除桌面快捷方式
            if (GameHelper.isShortcutAdded(context, appInfo.getAppName())) {
                removeGameShortcut(appInfo);
            }

            // The broadcast uses this package name plus AppListManager's action suffix and carries
            // the statusDownloading type.
            Intent initActionIntent = new Intent(context.getPackageName() + AppListManager.dlistActionSuffix);
            initActionIntent.putExtra("type", AppListManager.statusDownloading);
            context.sendBroadcast(initActionIntent);
        } else {
            AppListManager appListManager = AppListManager.getInstance();
            PlatSdk.getInstance().uninstallApp(context, appInfo.getAppPackageName(), 0, appInfo.getUid());
            InitialData initialData = InitialData.getInstance(context);
            // When InitialData returns an empty list for this uid, BroadcastHelper reports the uid
            // as removed; a null list sends nothing.
            ArrayList<AppInfo> list = initialData.getAppList(-1, appInfo.getUid());
            if (list != null && list.size() == 0) {
                BroadcastHelper.getInstance().notifyGameRemoved(appInfo.getUid());
            }
            // Apps whose path lies under the package folder lose their config, apk, .dload file
            // and plugin directory; other apps, or a null path, lose only the plugin directory.
            if (appInfo.getPath() != null && appInfo.getPath().contains(AppListManager.getInstance().getPackageFolderName())) {
                removeGameFiles(appInfo);
            } else {
                removeGameResources(appInfo);
            }

            removeFromList(appInfo.getAppPackageName(), appInfo.getUid());
            // removeGameShortcut and removeShortcut each send their own request for the same
            // composed name, one with the game extras and one without.
            removeGameShortcut(appInfo);
            removeShortcut(appInfo);
            // Flag 2 drops this game from the stored shortcut order and renumbers the rest from 0.
            updateShortcutPriority(appInfo.getGameId(), 2);
            int gameId = Integer.parseInt(appInfo.getGameId());
            if (gameId > 100000 || gameId < 0 || (appInfo.getPath() != null && !appInfo.getPath().contains(AppListManager.getInstance().getPackageFolderName()))) {
                appListManager.removeFromAppListFile2(appInfo.getAppPackageName(), appInfo.getUid(), false);
            } else {
                appListManager.removeFromAppListFile2(appInfo.getAppPackageName(), appInfo.getUid(), false);
            }

            // Only for adt "0" is the package's entry removed from the "playTime" preferences.
            if ("0".equals(appInfo.getAdt())) {
                String playshareprefsName = "playTime";
                int playMode = android.os.Build.VERSION.SDK_INT>=11?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE;
                SharedPreferences spf = context.getSharedPreferences(playshareprefsName, playMode);
                SharedPreferences.Editor editor = spf.edit();
                editor.remove(appInfo.getAppPackageName()).commit();
            }
            // notifyUninstall runs both before and after ShortCutActivity is finished, so on this
            // path the adapter is refreshed and the listener fired twice.
            notifyUninstall();
            Log.d("ExcellianceUtil", "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());

            // 卸载后关闭快捷方式界面
            if (context instanceof ShortCutActivity) {
                ((ShortCutActivity) context).finish();
            }
            notifyUninstall();
        }
    }

    /**
     * Deletes only the plugin directory under /data/data/<this package>/gameplugins/, with a uid
     * folder for clones: uid 2 of "x.y" is gameplugins/2/x.y, and uid 0 is gameplugins/x.y.
     */
    public void removeGameResources(AppInfo appInfo) {
        String delete_path =  "/data/data/" + context.getPackageName()
                + "/gameplugins/" + ((appInfo.getUid() > 0) ? (appInfo.getUid() + "/") : "") + appInfo.getAppPackageName();
        File deleteFile = new File(delete_path);
        if(deleteFile.exists()){
            Log.d("ExcellianceUtil","removeGameRes dex exists");
            deleteFile(deleteFile);
        }

    }

    /**
     * Needs a non-null path. The base folder follows the apk path: a path starting with "/data/"
     * uses /data/data/<folder>/game_res/3rd/, and any other path uses the hidden /.<folder>
     * directory on external storage.
     */
    public void removeGameFiles(AppInfo appInfo) {
        String sdPath = Environment.getExternalStorageDirectory().toString() + "/."+ AppListManager.getInstance().getPackageFolderName();
        String folderSuffix = "/data/data/" + AppListManager.getInstance().getPackageFolderName();
        String game_path = appInfo.getPath().startsWith("/data/")?folderSuffix+"/game_res/3rd/":sdPath+"/game_res/3rd/";
        // For package "x.y" the config file is config/x.y.cfg under that base folder.
        String config_path = game_path + "config/"+appInfo.getAppPackageName()+".cfg";
        File configFile = new File(config_path);
        Log.d("ExcellianceUtil","removeGameRes cfg path:" + configFile);
        if(configFile.exists()){
            Log.d("ExcellianceUtil","removeGameRes cfg exists");
            configFile.delete();
        }

        String apk_path = appInfo.getPath();
        File apkFile = new File(apk_path);
        Log.d("ExcellianceUtil","removeGameRes apk path:" + apkFile);
        if(apkFile.exists()){
            Log.d("ExcellianceUtil","removeGameRes apk exists");
            apkFile.delete();
        }

        // A partial download beside the apk goes too, for example game.apk.dload next to game.apk.
        String apk_path_dload = appInfo.getPath()+".dload";
        File apkFileDload = new File(apk_path_dload);
        if(apkFileDload.exists()){
            Log.d("ExcellianceUtil","removeGameRes apk dload exists");
            apkFileDload.delete();
        }

        // The same plugin directory that removeGameResources targets, removed recursively with
        // deleteFile.
        String dex_path = "/data/data/" + context.getPackageName()+ "/gameplugins/" + ((appInfo.getUid() > 0) ? (appInfo.getUid() + "/") : "") + appInfo.getAppPackageName();
        File dexFile = new File(dex_path);
        Log.d("ExcellianceUtil","removeGameRes dex path:" + dexFile);
        if(dexFile.exists()){
            Log.d("ExcellianceUtil","removeGameRes dex exists");
            deleteFile(dexFile);
        }

    }

    /**
     * Like removeShortcut, this sends UNINSTALL_SHORTCUT for the composed name.
     * The shortcut intent also carries the game extras.
     */
    public void removeGameShortcut(AppInfo appInfo) {
        String name;
        String gs = "";
        if (appInfo.getUid() == 0) {
            String mateSuffix = ResourceUtil.getString2(context,"mate");
            name = appInfo.getAppName()+mateSuffix;
        } else {
            gs = (appInfo.getUid()+1)+"";
            name = appInfo.getAppName()+" "+gs;
        }

        // Nothing is sent unless GameHelper finds a shortcut with the composed name; any failure
        // while sending is swallowed.
        boolean addShortCut = GameHelper.isShortcutAdded(context, name);
        Log.d("ExcellianceUtil", "addShortCut = " + addShortCut);
        if (addShortCut) {
            try {
                Intent delIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                delIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                shortcutIntent.putExtra("gameid",appInfo.getGameId());
                shortcutIntent.putExtra("savePath",appInfo.getPath());
                shortcutIntent.putExtra("gamelib",appInfo.getAppPackageName());
                shortcutIntent.putExtra("flag",appInfo.getFlag());
                shortcutIntent.setClass(context, ShortCutActivity.class);

                delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                context.sendBroadcast(delIntent);
            } catch (Exception e) {

            }
        }
    }
}
