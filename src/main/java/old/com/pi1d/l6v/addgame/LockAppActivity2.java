/*
 * Lists the apps returned by InitialData for each uid from 0 to PlatSdk.getMaxUid and lets the
 * user toggle a lock on each one. refreshApps loads the list and the locked keys from the
 * "lock_app" preferences on an IO thread and moves locked apps to the front. It then posts to the
 * main thread to copy the results into apps and lockedKeys, and sends message 0 so the adapter
 * redraws and the loading view hides. Tapping a row flips its button image, adds or removes the
 * app through LockAppManager, refreshes and uploads a statistics event. The adapter shows a header
 * above the first locked row and above the first unlocked row.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.crashlog.PlatSdk;

public class LockAppActivity2 extends Activity {

    private AppListAdapter adapter;
    private List<AppInfo> apps;
    private ListView listView;
    private LinearLayout loadingLayout;
    /**
     * Only controls whether the loading view is shown; nothing here sets it to false.
     */
    private boolean showLoading = true;
    /**
     * Set when a load starts and cleared by message 0, so calls made while a load is running
     * return early.
     */
    private boolean refreshing = false;
    /**
     * Holder of the row tapped last, used to change its button at once, before the refresh redraws
     * the list.
     */
    AppViewHolder selectedHolder;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Keys of the form package + "_" + uid, parsed from the comma-separated "lock_app_package"
     * preference and replaced on the main thread at the end of each refresh.
     */
    private List<String> lockedKeys;
    /**
     * Scratch slot reused for every name-to-ID look-up, valid only until the next look-up.
     */
    private int tempResId;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 marks the end of a refresh. The adapter is created on the first one and
            // only notified after that.
            if (msg.what == 0) {

                refreshing = false;

                if (adapter == null) {
                    adapter = new AppListAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * getIdentifier returns 0 for an absent name, so the back button is wired only when a "back"
     * view exists.
     */
    private void setupBackButton() {
        tempResId = getResources().getIdentifier("back", "id",
                getPackageName());
        if(tempResId>0){
            ImageView btnBack =(ImageView) findViewById(tempResId);
            tempResId=getResources().getIdentifier(
                    "button_back",
                    "drawable",
                    getPackageName()
            );
            if(tempResId>0){
                btnBack.setImageDrawable(getResources().getDrawable(tempResId));
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void setupItemClick(){

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedHolder = (AppViewHolder)view.getTag();
                // Guards against a tap arriving before the first refresh has filled apps.
                if (apps.size() > 0) {
                    AppInfo info = apps.get(position);
                    // An empty key means the app cannot be tracked, so the tap is ignored.
                    String k = LockAppManager.getInstance().buildKey(info);
                    if(TextUtils.isEmpty(k)){
                        return;
                    }
                    // The decision uses the cached lockedKeys from the last refresh, not the
                    // stored preference.
                    boolean locked = lockedKeys.contains(k);
                    if(locked){
                        int resId=getResources().getIdentifier(
                                "lockapp_off",
                                "drawable",
                                getPackageName()
                        );
                        selectedHolder.lockButton.setBackgroundResource(resId);
                        LockAppManager.getInstance().removeLockedApp(context, info);
                    }else{
                        int resId=getResources().getIdentifier(
                                "lockapp_on",
                                "drawable",
                                getPackageName()
                        );
                        selectedHolder.lockButton.setBackgroundResource(resId);
                        LockAppManager.getInstance().addLockedApp(context, info);
                    }

                    // Reloads the list so the tapped app moves into or out of the locked group at
                    // the top.
                    refreshApps();

                    // Event 123000 with sub-key 2 when the app was locked and is now being
                    // unlocked, and 1 when it is being locked.
                    StatisticsBuilder.create()
                            .newBean().withPriKey1(123000)
                            .withPriKey2(locked ? 2 : 1)
                            .withIntKey0()
                            .upload(context);
                }
            }

        });

    }

    private void refreshApps() {

        // Shown before the re-entry check, so it also appears for a call that returns early.
        // Message 0 hides it again.
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // 防止多次调用
        if (refreshing) {
            return;
        }
        refreshing = true;

        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {

                // The loop covers uids 0 to max inclusive. With max = 2, three lists are fetched
                // and concatenated.
                int max = PlatSdk.getMaxUid( LockAppActivity2.this.context);
                final List<AppInfo> appinfos = new ArrayList<>();
                for (int i = 0; i < max + 1; i++) {
                    ArrayList<AppInfo> tmp = InitialData.getInstance( LockAppActivity2.this)
                            .getAppList(-1, i);
                    if (tmp.size() != 0) {
                        appinfos.addAll(tmp);
                    }
                }

                final List<String> lockedKeys = new ArrayList<>();
                String str = prefs.getString("lock_app_package", "");
                // Splitting "" gives one empty element, so nothing is added and the list stays
                // empty. Parsing stops at the first empty entry, so "a_0,,b_0" yields only "a_0".
                String[] keys = str.split(",");
                if(keys.length>0){
                    lockedKeys.clear();
                    for(int i=0;i<keys.length;i++){
                        if(keys[i].length()>0){
                            lockedKeys.add(keys[i]);
                        }else{
                            break;
                        }
                    }
                }else{
                    lockedKeys.clear();
                }

                // Each locked app is moved to index 0. Locked apps end up first, in reverse of
                // their original order, and unlocked apps keep their order. For example, [x, a, y,
                // b] with a and b locked becomes [b, a, x, y].
                for(int i=0;i<appinfos.size();i++){
                    AppInfo ai = appinfos.get(i);
                    int uid = ai.getUid();
                    // Same package_uid form as the stored keys.
                    String k = ai.getAppPackageName()+"_"+uid;
                    if(lockedKeys.contains(k)){
                        appinfos.remove(ai);
                        appinfos.add(0,ai);
                    }
                }

                // The shared lists are changed only on the main thread, so the adapter never reads
                // them while they are half updated.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LockAppActivity2.this.lockedKeys.clear();
                        LockAppActivity2.this.lockedKeys.addAll(lockedKeys);
                        int srcSize = apps.size();
                        int dstSize = appinfos.size();
                        int max2 = Math.max(srcSize,dstSize);
                        // Updates apps in place. Indexes present in both lists are overwritten,
                        // extra new entries are appended and surplus old entries are removed from
                        // the tail. Example: with 5 old entries and 3 new ones, indexes 0–2 are
                        // replaced, then at i = 3 and i = 4 the entry at index 3 is removed each
                        // time, leaving 3.
                        for(int i=0;i<max2;i++){
                            AppInfo info = null;
                            if(i<dstSize){
                                info = appinfos.get(i);
                            }else{
                                // trim the surplus entries beyond the new list size
                                if(dstSize<apps.size()){
                                    apps.remove(dstSize);
                                }
                                continue;
                            }
                            if(info!=null){
                                if(i<srcSize){
                                    apps.set(i, info);
                                }else{
                                    apps.add(info);
                                }
                            }
                        }
                    }
                });

                // Sent after the post on the same handler, so the adapter update runs after the
                // lists have been replaced.
                handler.sendEmptyMessage(0);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tempResId = getResources().getIdentifier("tools_lockapp", "layout",
                getPackageName());
        if(tempResId>0){
            setContentView(tempResId);
        }
        context = this;
        // Same store that LockAppManager is expected to write the "lock_app_package" list into,
        // opened multi-process from API 11 on.
        prefs = getSharedPreferences(
                "lock_app",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS
        );
        // Created before refreshApps, whose posted update clears and refills it.
        lockedKeys = new ArrayList<>();

        tempResId = getResources().getIdentifier("app_listview_app", "id",
                getPackageName());
        listView = (ListView) findViewById(tempResId);

        tempResId = getResources()
                .getIdentifier("ll_loading_all", "id",
                        getPackageName());
        loadingLayout = (LinearLayout) findViewById(tempResId);

        // Must exist before refreshApps, because the posted update reads its size.
        apps = new ArrayList<>();
        refreshApps();

        setupItemClick();
        setupBackButton();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the screen returns, so lock changes made elsewhere show up. Right after
        // onCreate the first load is usually still running, and this call then returns early.
        refreshApps();
    }

    static class AppViewHolder {
        View itemRoot;
        View headerLayout;
        TextView headerText;
        View rowLayout;
        TextView nameText;
        ImageView iconView;
        Button lockButton;
    }

    /**
     * Adapter over apps. Its header placement assumes locked apps come first, which refreshApps
     * arranges.
     */
    private class AppListAdapter extends BaseAdapter {

        /**
         * These hold the row and holder for the current getView call only.
         */
        View convertView;
        AppViewHolder holder;

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup container) {

            // Recycled rows carry their holder as the tag, so the look-ups below run only when a
            // new row is inflated.
            if (v != null) {
                convertView = v;
                holder = (AppViewHolder) convertView.getTag();
            } else {
                tempResId = getResources()
                        .getIdentifier("listview_lockapp", "layout", getPackageName());
                if (tempResId > 0) {
                   convertView = View
                            .inflate(
                                    getApplicationContext(),
                                    tempResId,
                                    null
                            );
                    holder = new AppViewHolder();

                    tempResId = getResources()
                            .getIdentifier(
                                    "lock_game_item_root",
                                    "id",
                                    getPackageName()
                            );
                    holder.itemRoot = convertView.findViewById(tempResId);
                    tempResId = getResources().getIdentifier(
                            "app_list_item_selector", "drawable",
                            getPackageName());
                    Versioning.setBackgroundDrawable(tempResId,
                            holder.itemRoot,
                            LockAppActivity2.this);
                    tempResId = getResources()
                            .getIdentifier(
                                    "lock_rl_list_item",
                                    "id",
                                    getPackageName()
                            );
                    holder.rowLayout = convertView.findViewById(tempResId);

                    tempResId = getResources()
                            .getIdentifier(
                                    "tv_app_name",
                                    "id",
                                    getPackageName()
                            );
                    holder.nameText = (TextView) convertView.findViewById(tempResId);
                    tempResId = getResources()
                            .getIdentifier(
                                    "iv_app_icon",
                                    "id",
                                    getPackageName()
                            );
                    holder.iconView = (ImageView) convertView.findViewById(tempResId);
                    tempResId = getResources()
                            .getIdentifier(
                                    "but_lockapp",
                                    "id",
                                    getPackageName()
                            );
                    holder.lockButton = (Button) convertView.findViewById(tempResId);
                    tempResId = getResources()
                            .getIdentifier(
                                    "lock_game_item_header_layout",
                                    "id",
                                    getPackageName()
                            );
                    holder.headerLayout = convertView.findViewById(tempResId);
                    tempResId = getResources()
                         .getIdentifier(
                                  "lock_game_item_header",
                                  "id",
                                  getPackageName()
                         );
                    holder.headerText = (TextView) convertView.findViewById(tempResId);
                }
                // Stores the holder so a later recycled use of this row can skip the look-ups.
                convertView.setTag(holder);
            }

            AppInfo info = apps.get(position);
            holder.iconView.setImageDrawable(new BitmapDrawable(info
                    .getAppIcon()));

            // Uid 0 gets no suffix. Any other uid shows uid + 1, so uid 1 reads as "Name2".
            String uid = info.getUid() == 0 ? "" : "" + (info.getUid() + 1);

            holder.nameText.setText(info.getAppName() + uid);
            String k = LockAppManager.getInstance().buildKey(info);
            // A row counts as locked only if its LockAppManager key is in the cached lockedKeys.
            if(lockedKeys.size()>0 && lockedKeys.contains(k)){
                tempResId=getResources().getIdentifier(
                        "lockapp_on",
                        "drawable",
                        getPackageName()
                );
                holder.lockButton.setBackgroundResource(tempResId);
                // Row 0 is the first locked app, so it carries the locked header with the count,
                // for example "(3)" for three locked apps.
                if(position == 0){
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    tempResId=getResources().getIdentifier(
                            "lockapp_lock",
                            "string",
                            getPackageName()
                    );
                    String desc=getResources().getString(tempResId);
                    holder.headerText.setText(
                            desc+"("+lockedKeys.size()+")"
                    );
                }else{
                    // Hidden explicitly because a recycled row may still show the header from its
                    // previous position.
                    holder.headerLayout.setVisibility(View.GONE);
                }

            }else{
                tempResId=getResources().getIdentifier(
                        "lockapp_off",
                        "drawable",
                        getPackageName()
                );
                holder.lockButton.setBackgroundResource(tempResId);
                // With locked apps first, index lockedKeys.size() is the first unlocked row. With
                // 3 locked apps out of 10, row 3 shows the unlocked header with count 7.
                if(position == lockedKeys.size()){
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    tempResId=getResources().getIdentifier(
                            "lockapp_unlock",
                            "string",
                            getPackageName()
                    );
                    String desc=getResources().getString(tempResId);
                    holder.headerText.setText(
                            desc+"("+(apps.size()-lockedKeys.size())+")"
                    );
                }else{
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

}
