/*
 * Receives the result of the app check that ConfirmCallback.onCancel starts, and continues
 * launching the tapped app in the grid adapter. On success it sets the global animation lock,
 * plays the launch animation unless the app is locked, finishes any previous splash callback,
 * installs a new one bound to the tapped view, and forwards the click. On failure it shows the
 * permission message when that string is not empty.
 */
package old.com.pi1d.l6v.addgame;

import android.text.TextUtils;
import android.util.Log;

import old.com.crashlog.AnimationLock;
import old.com.addgame.anim.util.resource.ResourceUtil;

class AppCheckCallback extends AppCheckHelper.Callback {
    /**
     * Carries the adapter, app, view and position captured at tap time.
     */
    final ConfirmCallback confirm;

    AppCheckCallback(ConfirmCallback confirmCallback) {
        this.confirm = confirmCallback;
    }

    @Override
    public void onSuccess() {
        AnimationLock.locked = true;
        boolean checkLocked = LockAppManager.getInstance().isLocked(this.confirm.adapter.mContext, this.confirm.appInfo);
        Log.d("AppShortcutGridAdapter", "clickSure: checkLocked = " + checkLocked);
        if (!checkLocked) {
            this.confirm.adapter.checkAnimation(this.confirm.appInfo, this.confirm.adapter.splashPostion, this.confirm.view);
        }
        // The previous splash callback is told it is done before being replaced, so it does not
        // stay pending.
        if (this.confirm.adapter.splshCallback != null) {
            this.confirm.adapter.splshCallback.onSplashDone();
        }
        this.confirm.adapter.splshCallback = this.confirm.adapter.new SplashCallback();
        this.confirm.adapter.splshCallback.adView = this.confirm.view;
        Log.d("AppShortcutGridAdapter", "clickSure: " + this.confirm.adapter.mInstallingLastUseItem + ", " + this.confirm.position + ", " + this.confirm.adapter.mAppList.size());
        // The click is forwarded unless the adapter is installing the last-used item and the
        // position equals the list size.
        if (!this.confirm.adapter.mInstallingLastUseItem || this.confirm.position != this.confirm.adapter.mAppList.size()) {
            // The return value is discarded.
            this.confirm.appInfo.getAppPackageName();
            this.confirm.adapter.onClickCallback(this.confirm.appInfo);
        }
    }

    @Override
    public void onFailure() {
        String string = ResourceUtil.getString2(this.confirm.adapter.mContext, "permission_string");
        if (!TextUtils.isEmpty(string)) {
            ToastUtils.show(this.confirm.adapter.mContext, string);
        }
    }
}
