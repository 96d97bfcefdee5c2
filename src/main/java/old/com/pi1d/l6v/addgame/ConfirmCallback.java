/*
 * Captures the tapped app's state from the grid adapter. When the notice is cancelled, it restores
 * the animation lock and starts an app check whose result goes to AppCheckCallback.
 */
package old.com.pi1d.l6v.addgame;

import android.view.View;

import old.com.crashlog.AnimationLock;

class ConfirmCallback extends Arm64Utils.NoticeCallback {
    final AppShortcutGridAdapter adapter;
    /**
     * The lock value restored on cancel; AppCheckCallback.onSuccess later sets the lock to true.
     */
    final boolean animationLocked;
    final AppInfo appInfo;
    final int position;
    final View view;

    ConfirmCallback(AppShortcutGridAdapter appShortcutGridAdapter, boolean z, AppInfo appInfo2, View view2, int i) {
        this.adapter = appShortcutGridAdapter;
        this.animationLocked = z;
        this.appInfo = appInfo2;
        this.view = view2;
        this.position = i;
    }

    @Override
    public void onCancel() {
        AnimationLock.locked = this.animationLocked;
        AppCheckHelper.getInstance().checkApp(this.adapter.mContext, this.appInfo.getAppPackageName(), new AppCheckCallback(this));
    }
}
