/*
 * Base list adapter that holds the owning BaseFragment and gives no-op defaults for uninstall,
 * refresh and list appending, plus a null data-change listener, for subclasses to override.
 */
package old.com.pi1d.l6v.addgame;

import android.widget.BaseAdapter;

import java.util.List;

// 抽象类 AppListAdapter 继承自 BaseAdapter
public abstract class AppListAdapter extends BaseAdapter {

    public BaseFragment mFragment;

    public FinishListener getDataChangeListener() {
        return null;
    }

    public BaseFragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(BaseFragment mFragment) {
        this.mFragment = mFragment;
    }

    public void uninstallApp(AppInfo appInfo) {
    }

    public void notifyData() {
    }

    public void addList(List<AppInfo> list) {
    }
}
