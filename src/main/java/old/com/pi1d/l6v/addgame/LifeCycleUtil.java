/*
 * Keeps a static list of this app's live activities and reports each resume and pause to a service
 * in the same package through startService intents. register installs one set of activity
 * lifecycle callbacks, but only in the main process or in the process named by the package name
 * plus a fixed suffix. Creation and destruction callbacks maintain the list that
 * finishAllActivities walks. Resume and pause share a per-registration map of resume timestamps,
 * from which the pause report works out whole seconds of use. Both reports are deferred until the
 * calling thread's message queue is idle.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LifeCycleUtil {
    /**
     * Activities that have been created and not yet destroyed, in creation order and without
     * duplicates. The list becomes null once the last one is removed and is rebuilt on the next
     * add.
     */
    private static List<Activity> activityStack = new LinkedList<>();
    /**
     * Asks each tracked activity to finish. Entries are not removed here; each leaves the list
     * later, through removeActivity, when its destroy callback fires.
     */
    public static void finishAllActivities(){
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * processName is supplied by the caller. In any other process the method returns without
     * registering, so nothing there is tracked or reported.
     */
    public static void register(final Application application, String processName){
        if(!isMainProcess(application, processName) && !isSecondaryProcess(application, processName)){
            return;
        }

        // Shared by the resume and pause callbacks of this registration. Keys are activity local
        // class names and values are resume times in milliseconds.
        final Map<String, Long> resumeTimes = new HashMap<>();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                reportActivityStarted(application, activity, resumeTimes);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                reportActivityPaused(application, activity, resumeTimes);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }
        });
    }

    /**
     * Null or any name other than the package name gives false.
     */
    private static boolean isMainProcess(Context context, String processName){
        if(processName != null && processName.equals(context.getPackageName())){
            return true;
        }else{
            return false;
        }
    }

    private static boolean isSecondaryProcess(Context context, String processName){
        // The expected secondary process name is the package name followed by this four-character
        // suffix.
        StringBuffer stringBuffer = new StringBuffer().append(":").append("c").append("w").append("v");
        if(processName != null && processName.equals(context.getPackageName() + stringBuffer.toString())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 添加Activity到栈
     */
    private static void addActivity(Activity activity) {
        if (activityStack == null) {
            // Rebuilt here because removeActivity sets the list to null when it empties.
            activityStack = new LinkedList<>();
        }
        // contains uses equals, so re-creating an already listed instance does not add it twice.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    private static void reportActivityStarted(final Context context, final Activity activity, final Map<String, Long> resumeTimes){
        if(activity != null){
            // The report runs once the current thread's queue goes idle, not during the callback
            // itself. Because queueIdle returns false, the handler is removed after a single run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".action.add.start.activity");
                        ComponentName componentName = new ComponentName(context.getPackageName(), "old.com.excelliance.kxqp.SmtServService");
                        intent.setComponent(componentName);
                        // The extra carries Class.toString(), a string of the form "class "
                        // followed by the fully qualified name.
                        intent.putExtra("activity", activity.getClass().toString());
                        Log.d("LifeCycleUtil", "onActivityStarted: " + activity + "\t");
                        try{
                            // A failure to start the service is only printed, and the timestamp
                            // below is still recorded.
                            context.startService(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Records when the idle handler ran, not the exact moment of resume. A
                        // later resume of the same class overwrites the entry.
                        resumeTimes.put(activity.getLocalClassName() ,System.currentTimeMillis());
                        return false;
                    }
                });
        }
    }

    private static void reportActivityPaused(final Context context, final Activity activity, final Map<String, Long> resumeTimes){
        if(activity != null){
            try{
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName() + ".action.remove.stop.activity");
                            ComponentName componentName = new ComponentName(context.getPackageName(), "old.com.excelliance.kxqp.SmtServService");
                            intent.setComponent(componentName);
                            intent.putExtra("activity", activity.getClass().toString());
                            Log.d("LifeCycleUtil", "onActivityStopped: " + activity + "\t");
                            try{
                                context.startService(intent);
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // A missing entry reads as 0, which skips the usage-time report.
                            long resumeTime = resumeTimes.get(activity.getLocalClassName()) != null ? resumeTimes.get(activity.getLocalClassName()) : 0;
                            Log.d("LifeCycleUtil", "onActivityPaused: resumeTime = " + resumeTime);
                            if(resumeTime > 0){
                                // Rounds to whole seconds. Resumed at 10,000 ms and handled here
                                // at 12,600 ms gives 2,600 ms, then 2.6, then 3. A gap under 500
                                // ms rounds to 0 and sends nothing.
                                long timeOffset = Math.round(Math.abs(System.currentTimeMillis() - resumeTime) * 1.0 / 1000);
                                // The entry is consumed, so a second pause with no resume in
                                // between sends no usage time.
                                resumeTimes.remove(activity.getLocalClassName());
                                if(timeOffset > 0){
                                    Intent appTimeIntent = new Intent();
                                    appTimeIntent.setAction(context.getPackageName() + ".action.app_use_time");
                                    appTimeIntent.putExtra("activityTime", timeOffset);
                                    ComponentName appTimeComponentName = new ComponentName(context.getPackageName(), "old.com.excelliance.kxqp.SmtServService");
                                    appTimeIntent.setComponent(appTimeComponentName);
                                    try{
                                        context.startService(appTimeIntent);
                                    }catch (Exception e){
                                        Log.e("LifeCycleUtil", "onActivityPaused: exception = " + e.getMessage());
                                    }
                                }
                            }
                            return false;
                        }
                    });
            }catch (Exception e){
                Log.e("LifeCycleUtil", "onActivityPaused: " + e.getMessage());
            }
        }
    }

    /**
     * 从栈中移除Activity
     */
    private static void removeActivity(Activity activity){
        // A null list means nothing is tracked.
        if (activityStack == null) {
            return;
        }
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
        // An empty list becomes null. addActivity and finishAllActivities both check for null.
        if (activityStack.size() == 0) {
            activityStack = null;
        }
    }
}
