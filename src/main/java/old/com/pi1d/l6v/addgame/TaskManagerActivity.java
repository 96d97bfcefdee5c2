/*
 * Lists running apps for every uid with their memory use, lets the user stop each one, and shows a
 * bar that splits total memory into the rest of used memory, the listed apps plus this app, and
 * the remainder. On resume a background thread asks BroadcastHelper and RemoteServiceConnector for
 * each uid from 0 to PlatSdk.getMaxUid, merges duplicate package and uid entries, copies the
 * result into taskItems on the main thread, and then sends message 2 to the handler. Message 2
 * fills the summary rows and the list, and updateMemoryViews starts a step-by-step bar animation
 * through messages 1 and 0. Tapping an item's button collapses its row, stops its process, removes
 * it from taskItems and reloads, and the cleaning flag refuses further taps until that reload's
 * message 2 arrives. Message 4, sent from onCreate, binds the remote service that arm64 entries
 * depend on.
 */
package old.com.pi1d.l6v.addgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import old.com.excelliance.kxqp.ui.InitialData;
import old.com.crashlog.PlatSdk;
import old.com.addgame.anim.util.AppIconLoader;
import old.com.addgame.anim.util.ResourceLookup;

public class TaskManagerActivity extends BaseActivity {
    private Context context2;
    private int resourceId = 0;
    private ImageButton backButton;
    private ListView[] listViews = new ListView[3];
    private MenuItemView myTaskLayout;
    private MenuItemView osTaskLayout;
    private MenuItemView lastTaskLayout;
    private View[] lineViews = new View[3];
    private TaskProgressBar progressBar;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;

    /**
     * Rows after the first one in the list, in the order loadTaskData builds them; it is changed
     * only on the main thread and set to null in onDestroy.
     */
    private ArrayList<BackTaskInfo> taskItems;
    private TaskAdapter adapter;
    private BroadcastHelper processInfoManager;
    private RemoteServiceConnector memoryCleaner;

    /**
     * Memory figures in megabytes: the kilobyte values from /proc/meminfo and ActivityManager, and
     * the pss entries, are each divided by 1024.
     */
    private float totalMemory;
    private float osMemory;
    /**
     * This app's own dalvik private dirty memory as formatted text; row 0 shows it, and
     * loadTaskData parses it back into myMemory.
     */
    private String memoryText;
    private String packageName;
    private PackageManager packageManager;
    private DecimalFormat memoryFormat;

    private float myMemory;
    /**
     * Shares of totalMemory on a 0 to 100 scale, set in updateMemoryViews and used as stopping
     * points for the bar animation.
     */
    private float osPercent;
    private float myPercent;
    // 0/1: animate the progress bar, 2: show loaded data, 3: wait until loaded, 4: connect the remote service
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int count = progressBar.getProgress();
            switch (message.what) {
                // Second animation phase: each step adds 1 every 10 ms and stops at the first
                // count above osPercent + myPercent, so with osPercent 30 and myPercent 12.5 the
                // bar ends at 43.
                case 0:
                    progressBar.setProgress(++count);
                    if (count <= osPercent + myPercent) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                // First animation phase: it climbs to the first count above myPercent (13 for
                // 12.5), then hands over to message 0, which continues from there.
                case 1:
                    progressBar.setProgress(++count);
                    if (count <= myPercent) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 0);
                    }
                    break;
                case 2:
                    // Sent by loadTaskData once the data is ready; it creates the adapter on the
                    // first load and only notifies it afterwards, since the adapter reads
                    // taskItems directly.
                    handler.removeMessages(2);
                    updateMemoryViews();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new TaskAdapter();
                        listViews[0].setAdapter(adapter);
                    }
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The finished reload ends any removal in progress, so the clean buttons work
                    // again.
                    cleaning = false;
                    break;
                case 3:
                    handler.removeMessages(3);
                    // Polls every 500 ms until GameUtil reports loaded, then loads once.
                    if (GameUtil.isPtLoaded()) {
                        loadTaskData();
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                case 4:
                    memoryCleaner.bind();
                    break;
            }
        }
    };
    /**
     * Set when a clean button starts a removal and cleared only when message 2 is handled, so one
     * removal and its reload run at a time.
     */
    private boolean cleaning = false;
    /**
     * Locale.US symbols keep the decimal separator a period, which lets loadTaskData parse the
     * formatted memoryText back with Float.parseFloat; the pattern keeps at most two decimals, so
     * 12.5 stays 12.5 and 3.0 shows as 3.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.##", new DecimalFormatSymbols(Locale.US));

    /**
     * Looks up a resource by name and type in this app's package and also leaves the result in
     * resourceId; getIdentifier gives 0 for an unknown name.
     */
    private int getResourceId(String string, String paramString)
    {
        this.resourceId = getResources().getIdentifier(string, paramString, this.packageName);
        return this.resourceId;
    }

    /**
     * Every view is found by resource name rather than a generated id, so packageName must be set
     * and the content view inflated first, which onCreate does before calling this.
     */
    protected void initViews() {
        this.resourceId = getResourceId("task_content_list", "id");
        this.listViews[0] = ((ListView) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("task_line2", "id");
        this.lineViews[1] = findViewById(this.resourceId);

        this.resourceId = getResourceId("task_content_list2", "id");
        this.listViews[1] = ((ListView) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("task_line3", "id");
        this.lineViews[2] = findViewById(this.resourceId);

        this.resourceId = getResourceId("task_content_list3", "id");
        this.listViews[2] = ((ListView) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("task_progressbar", "id");
        this.progressBar = ((TaskProgressBar) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("os_task_layout", "id");
        this.osTaskLayout = ((MenuItemView) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("my_task_layout", "id");
        this.myTaskLayout = ((MenuItemView) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("last_task_layout", "id");
        this.lastTaskLayout = ((MenuItemView) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("ib_back", "id");
        this.backButton = ((ImageButton) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("progerss_layout", "id");
        this.progressLayout = ((RelativeLayout) this.findViewById(this.resourceId));

        this.resourceId = getResourceId("content_layout", "id");
        this.contentLayout = ((RelativeLayout) this.findViewById(this.resourceId));


        // The summary rows receive their dot drawable and label as resource names, not ids.
        this.osTaskLayout.setDrawableName("task_dot_my");
        this.myTaskLayout.setDrawableName("task_dot_os");
        this.lastTaskLayout.setDrawableName("task_dot_last");
        this.osTaskLayout.setNameText("task_os_memory");
        this.myTaskLayout.setNameText("app_name");
        this.lastTaskLayout.setNameText("task_last_memory");

        this.resourceId = getResourceId("button_back", "drawable");
        this.backButton.setImageDrawable(this.getResources().getDrawable(this.resourceId));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskManagerActivity.this.exitWithAnimation();
            }
        });
    }

    /**
     * Finishes and swaps in the slide_right_out exit animation, looked up by name; 0 as the enter
     * animation means none.
     */
    private void exitWithAnimation() {
        finish();
        this.overridePendingTransition(0, this.getResources().getIdentifier("slide_right_out", "anim", this.getPackageName()));
    }

    /**
     * Cached row views; cleaned marks a row that removal collapsed, so getView will not reuse it.
     */
    class ViewHolder {
        ImageView icon;
        Button button;
        TextView nameText;
        TextView memoryText;
        boolean cleaned = false;
    }

    /**
     * Holder of the row that getView bound last, kept in a field shared across calls.
     */
    ViewHolder currentHolder;

    class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int mCount = 0;
            if (taskItems != null) {
                mCount = taskItems.size();
            }
            return mCount + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated when there is nothing to recycle, for row 0, and when the
            // recycled view was collapsed by a removal, because such a view is GONE with a
            // shrunken height and would stay hidden if reused.
            if (view == null || position == 0 || ((ViewHolder) view.getTag()).cleaned) {
                resourceId = getResourceId("task_list_item", "layout");
                view = LayoutInflater.from(TaskManagerActivity.this).inflate(resourceId, null);

                currentHolder = new ViewHolder();

                resourceId = view.getResources().getIdentifier("task_game_iv", "id", packageName);
                currentHolder.icon = (ImageView) view.findViewById(resourceId);

                resourceId = view.getResources().getIdentifier("task_game_btn", "id", packageName);
                currentHolder.button = (Button) view.findViewById(resourceId);

                resourceId = view.getResources().getIdentifier("task_game_tv", "id", packageName);
                currentHolder.nameText = (TextView) view.findViewById(resourceId);

                resourceId = view.getResources().getIdentifier("task_memory_tv", "id", packageName);
                currentHolder.memoryText = (TextView) view.findViewById(resourceId);

                view.setTag(currentHolder);
            } else {
                currentHolder = (ViewHolder) view.getTag();
            }

            // The first row shows this app itself
            if (position == 0) {
                currentHolder.icon.setImageDrawable(getSelfIcon());
                currentHolder.nameText.setText(getSelfLabel());
                currentHolder.memoryText.setText(memoryText + " M");
                currentHolder.button.setVisibility(View.GONE);
            } else {
                // Rows from 1 on map to taskItems index position - 1; if the list is shorter than
                // that, the row keeps whatever it showed before.
                final int index = position - 1;
                if (index < taskItems.size()) {
                    currentHolder.icon.setImageDrawable(taskItems.get(index).getIcon());
                    currentHolder.button.setVisibility(View.VISIBLE);
                    currentHolder.memoryText.setText(memoryFormat.format(taskItems.get(index).getMemSize()) + " M");

                    final int mUid = taskItems.get(index).getUid();

                    // Uid 0 shows the plain name, and higher uids get a number one above the uid,
                    // so uid 1 shows "Name 2".
                    currentHolder.nameText.setText(taskItems.get(index).getName()
                            + (mUid > 0 ? (" " + (mUid + 1)) : ""));
                    // The row view is captured so the click collapses exactly this row.
                    final View itemView = view;
                    currentHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            // While a removal is pending, a tap only shows the loading3 string, if
                            // that resource exists, and does nothing else.
                            if (cleaning) {
                                Resources rs = getResources();
                                int id = rs.getIdentifier("loading" + 3, "string", getOuterActivity().packageName);
                                if (id > 0) {
                                    ToastUtils.showToast(context2, id, ToastUtils.durationMs);
                                }
                                return;
                            }

                            // The flag is set before the 300 ms collapse begins, so taps on other
                            // rows are refused during both the animation and the reload.
                            cleaning = true;
                            removeItemWithAnimation(itemView, position - 1);

                            // Records a statistics event for the clean action with primary key
                            // 102000.
                            StatisticsBuilder.create()
                                    .newBean()
                                    .withDescription("任务管理点击清理")
                                    .withPriKey1(102000)
                                    .withIntKey0()
                                    .upload(context2);
                        }
                    });

                }
            }
            return view;
        }

        final TaskManagerActivity getOuterActivity() {
            return TaskManagerActivity.this;
        }
    }

    /**
     * Runs the collapse and, when it ends, stops the process, removes the entry and reloads;
     * killTask must run before the remove because it reads the entry at the same index.
     */
    private void removeItemWithAnimation(final View view, final int position) {
        collapseView(view, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                killTask(position);
                taskItems.remove(position);
                ViewHolder holder = (ViewHolder) view.getTag();
                // Marks the collapsed, hidden view so that getView inflates a fresh row instead of
                // reusing it.
                holder.cleaned = true;
                // This reload's message 2 refreshes the list and clears cleaning.
                loadTaskData();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    private void collapseView(final View view, Animation.AnimationListener listener) {
        // The height measured before the animation is the starting point, and each frame shrinks
        // it in proportion to the interpolated time.
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the row is hidden instead of being set to height 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // With a starting height of 120 px, a frame at time 0.25 sets the height to
                    // 120 - 30 = 90.
                    layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };

        if (listener != null) {
            anim.setAnimationListener(listener);
        }

        anim.setDuration(300);
        view.startAnimation(anim);
    }

    /**
     * The index refers to taskItems, so this has to be called while the entry is still in the
     * list.
     */
    private void killTask(int index) {
        killPackageProcess(taskItems.get(index).getPackageName(), taskItems.get(index).getUid());
    }

    private void killPackageProcess(String pkgName, int uid) {
        // Looks for the package among the apps InitialData lists for this uid; the first match
        // decides which path below stops it.
        ArrayList<AppInfo> enabledApps = InitialData.getInstance(this.context2).getAppList(-1, uid);
        AppInfo appInfo = null;
        for (AppInfo enabledApp : enabledApps) {
            if (enabledApp.getAppPackageName().equals(pkgName)) {
                appInfo = enabledApp;
                break;
            }
        }
        // Arm64 apps are killed through the remote service, and only while it is connected;
        // otherwise nothing is killed for them. All other apps, listed or not, go through
        // processInfoManager.
        if (appInfo != null && appInfo.isArm64()) {
            if (memoryCleaner.hasRemoteService()) {
                try {
                    memoryCleaner.getRemoteService().killPackage(pkgName, uid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            processInfoManager.forceStop(uid, pkgName);
        }
    }

    // Sums up the memory of entries with the same package and uid, keeping only the first one
    private void mergeDuplicates(List<BackTaskInfo> list)
    {
        ArrayList localArrayList = new ArrayList();
        try
        {
            int i = 0;
            while (i < list.size())
            {
                String str = ((BackTaskInfo) list.get(i)).getPackageName();
                int n = list.get(i).getUid();
                int j = i + 1;
                while (j < list.size())
                {
                    // With entries A 10, A 20 and A 30 under one uid, pass 0 makes the first entry
                    // 60 and marks the other two; pass 1 adds 30 to the second, but since it is
                    // already marked, only A 60 remains.
                    if ((str.equals(((BackTaskInfo) list.get(j)).getPackageName())) && (n == ((BackTaskInfo) list.get(j)).getUid()))
                    {
                        ((BackTaskInfo) list.get(i)).setMemSize(((BackTaskInfo) list.get(i)).getMemSize() + ((BackTaskInfo) list.get(j)).getMemSize());
                        localArrayList.add(list.get(j));
                    }
                    j += 1;
                }
                i += 1;
            }
        }
        catch (Exception localException)
        {

        }
        // Removal waits until the scan ends so indices stay stable while it runs; entries marked
        // before an exception are still removed.
        list.removeAll(localArrayList);
    }

    private void loadTaskData() {
        // Sets the process source and makes sure taskItems exists before the thread starts; the
        // thread itself changes the list only on the main thread.
        this.processInfoManager = BroadcastHelper.getInstance();
        if (this.taskItems == null) {
            this.taskItems = new ArrayList<BackTaskInfo>();
        }
        new Thread() {
            @Override
            public void run() {
                try {

                    long localItemsTotal = 0;
                    BackTaskInfo itemBean;
                    // Uids are scanned from 0 up to and including this maximum.
                    int maxUid = PlatSdk.getMaxUid(context2);
                    List<BackTaskInfo> runningAppMemoryInfos = new ArrayList<BackTaskInfo>();
                    ArrayList<BackTaskInfo> newRunningList;
                    // Give a freshly bound remote service a moment to connect
                    if (!memoryCleaner.hasRemoteService() && Arm64Utils.isArm64Supported(context2)
                            && memoryCleaner.isRecentlyBound()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int u = 0; u <= maxUid; u++) {
                        newRunningList = new ArrayList<BackTaskInfo>();

                        // Each uid's entries come from BroadcastHelper, and RemoteServiceConnector
                        // adds its own into the same sparse array; every value is a map holding
                        // "pkg" and "pss".
                        SparseArray<HashMap<String, Object>> runningAppMemoryInfos2 = processInfoManager.getRunningAppMemoryInfos(u);
                        memoryCleaner.appendMaps((SparseArray) runningAppMemoryInfos2, u);

                        Log.d("TaskManagerActivity", "runningAppMemoryInfos2.size():" + runningAppMemoryInfos2.size() + ", u = " + u);
                        for (int i = 0; i < runningAppMemoryInfos2.size(); i++) {
                            HashMap<String, Object> map = runningAppMemoryInfos2.get(runningAppMemoryInfos2
                                    .keyAt(i));
                            if (map == null) {
                                continue;
                            }
                            String pkgName = map.get("pkg").toString();
                            String pssStr = map.get("pss").toString();
                            // The lookup with the flag set runs only when the first lookup finds
                            // nothing; entries with no app info are skipped and do not count
                            // toward localItemsTotal.
                            AppInfo appInfo = InitialData.getInstance(context2).getAppInfo(-1, u, pkgName, false);
                            if (appInfo == null) {
                                appInfo = InitialData.getInstance(context2).getAppInfo(-1, u, pkgName, true);
                            }

                            BitmapDrawable drawable = null;
                            String title = null;
                            if (appInfo != null) {
                                title = appInfo.getAppName();
                                Bitmap realIcon = AppIconLoader.loadAppIcon(appInfo, context2);
                                drawable = new BitmapDrawable(context2.getResources(), realIcon);
                            }
                            if (drawable != null && title != null) {
                                // pss is summed unscaled, in the unit of getUsedMemory, while the
                                // row shows it divided by 1024, so "51200" shows as 50 M; a
                                // non-integer value throws and ends the whole load before message
                                // 2.
                                localItemsTotal += Long.parseLong(pssStr);
                                itemBean = new BackTaskInfo();
                                itemBean.setUid(u);
                                itemBean.setIcon(drawable);
                                itemBean.setPackageName(pkgName);
                                itemBean.setMemSize(Float.parseFloat(pssStr) / 1024f);
                                itemBean.setName(title);
                                newRunningList.add(itemBean);
                            }
                        }
                        // Duplicates are merged within one uid only, so a package running under
                        // two uids stays as two rows.
                        mergeDuplicates(newRunningList);
                        runningAppMemoryInfos.addAll(newRunningList);
                        newRunningList.clear();
                    }

                    // taskItems is updated in place because the adapter reads that same list, so
                    // the update runs on the main thread, ahead of message 2's notification.
                    // Matching indices are overwritten, extra new items are appended, and surplus
                    // old ones are dropped from the end. With 5 old and 3 new, indices 0–2 are set
                    // and the last entry is removed twice. A null new item leaves the old entry at
                    // its index. Once the activity is destroyed there is no list to update.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (taskItems == null) {
                                return;
                            }
                            int newSize = runningAppMemoryInfos.size();
                            int oldSize = taskItems.size();
                            int size = Math.max(newSize, oldSize);
                            for (int i = 0; i < size; i++) {
                                if (i < newSize) {
                                    BackTaskInfo itemBean = runningAppMemoryInfos.get(i);
                                    if (itemBean == null) {
                                        continue;
                                    }
                                    if (i < oldSize) {
                                        taskItems.set(i, itemBean);
                                    } else {
                                        taskItems.add(itemBean);
                                    }
                                } else {
                                    taskItems.remove(taskItems.size() - 1);
                                }
                            }
                        }
                    });

                    // Example: MemTotal 3891204 gives about 3800 MB, used 2433024 with listed pss
                    // 460800 gives osMemory about 1926 MB, and listed pss 460800 plus an own
                    // figure of 25 gives myMemory 475 MB.
                    totalMemory = getTotalMemory() / 1024f;

                    memoryText = getSelfMemoryText();
                    myMemory = localItemsTotal / 1024f + Float.parseFloat(memoryText);
                    osMemory = (getUsedMemory() - localItemsTotal) / 1024f;
                    // Any exception above skips this message, which leaves the progress overlay
                    // showing and cleaning unchanged.
                    handler.sendEmptyMessage(2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    protected void updateMemoryViews() {
        // The bar restarts from 0 each time so the animation can climb again from the new figures.
        progressBar.setProgress(0);
        osTaskLayout.setMemoryText("" + memoryFormat.format(osMemory));
        myTaskLayout.setMemoryText("" + memoryFormat.format(myMemory));
        // The third row is whatever remains of total memory, e.g. 3800 - 1926 - 475 = 1399.
        lastTaskLayout.setMemoryText("" + memoryFormat.format(totalMemory - osMemory - myMemory));

        // With 3800 total, 1900 for the rest and 475 for the apps, osPercent is 50 and myPercent
        // is 12.5.
        osPercent = (osMemory / totalMemory * 100);
        myPercent = (myMemory / totalMemory * 100);

        progressBar.setMyMemory(myPercent);

        // Message 1 starts the animation, which then continues through message 0.
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns null when the package lookup fails, which leaves row 0 without an icon.
     */
    public Drawable getSelfIcon() {
        Drawable drawable;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(this.packageName, 0);
            drawable = applicationInfo.loadIcon(this.packageManager);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return drawable;
    }

    /**
     * Returns null when the lookup fails, which gives row 0 an empty name.
     */
    public String getSelfLabel() {
        String applicationLabel;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(this.packageName, 0);
            applicationLabel = applicationInfo.loadLabel(this.packageManager).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return applicationLabel;
    }

    /**
     * Asks ActivityManager about this process alone and turns its dalvik private dirty kilobytes
     * into megabytes, so 2048 becomes "2" and 3000 becomes "2.93".
     */
    public String getSelfMemoryText() {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{myPid});
        String memoryText = String.valueOf(this.memoryFormat.format(memoryInfos[0].dalvikPrivateDirty / 1024f));
        return memoryText;
    }

    /**
     * Reads only the first line of /proc/meminfo, which holds MemTotal, and strips every
     * non-digit, so "MemTotal: 3891204 kB" becomes 3891204 kilobytes; the caught read errors give
     * 0.
     */
    public long getTotalMemory() {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            String text = br.readLine();
            String memoryText = text.substring(text.indexOf("MemTotal:"));
            memoryText = memoryText.replaceAll("\\D+", "");
            return Long.parseLong(memoryText);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public long getUsedMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes, so dividing by 1024 gives kilobytes to subtract from MemTotal;
        // 3891204 minus 2147483648 / 1024 = 2097152 leaves 1794052 kilobytes used.
        long t = (long) (getTotalMemory() - info.availMem / 1024f);

        return t;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this applies the slide-out transition.
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context2 = this;
        // packageName and the content view must be in place before initViews, and memoryFormat
        // before any figure is formatted.
        this.packageName = getPackageName();
        this.setContentView(ResourceLookup.findViewByName(context2, "activity_task_manager"));
        this.memoryFormat = decimalFormat;
        this.packageManager = getPackageManager();
        this.initViews();
        this.memoryCleaner = RemoteServiceConnector.getInstance(this.context2);
        // Binding is posted through the handler, so it runs after onCreate returns, with
        // memoryCleaner already set.
        this.handler.sendEmptyMessage(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.taskItems != null) {
            this.taskItems.clear();
            this.taskItems = null;
        }
        if (this.adapter != null) {
            this.adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress overlay covers the list on every resume until message 2 hides it again.
        this.progressLayout.setVisibility(View.VISIBLE);
        if (GameUtil.isPtLoaded()) {
            loadTaskData();
        } else {
            // Pending polls are dropped first so only one message 3 chain runs; after this first 1
            // s wait it repeats every 500 ms.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }
}
