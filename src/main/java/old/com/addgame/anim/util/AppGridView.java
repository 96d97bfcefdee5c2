/*
 * Shows the apps of one clone space as icon-and-name tiles. setList copies apps into the grid's
 * own list, which the inner adapter reads; nothing redraws until refresh notifies the adapter. A
 * tap indexes that list by position and launches the app. refresh also applies highlighted as the
 * activated state and reports an emptied grid.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.AppStartUtil;

/**
 * The grid of one clone space (its tag is the space number). A tap starts the clone. When a
 * refresh finds the grid empty, the listener gets the space number so the container can drop it.
 */
public class AppGridView extends GridView {
    /** Set while the grid is the target of an add. */
    public boolean highlighted;
    /** Set on the grid the last app went into. */
    public boolean lastGrid;
    private IntCallback listener;
    /**
     * The grid owns this list, and getList returns it live. Edits made through getList show only
     * after the next refresh.
     */
    private final List<AppInfo> list = new ArrayList<>();
    private final GridAdapter adapter = new GridAdapter();

    public AppGridView(Context context) {
        super(context);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list directly, because the adapter maps each position
                // one to one onto the list.
                AppStartUtil.startApp(getContext(), list.get(position));
            }
        });
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    public void setList(List<AppInfo> apps) {
        list.clear();
        // A null argument just leaves the list empty. The adapter is not notified here.
        if (apps != null) list.addAll(apps);
    }

    public List<AppInfo> getList() {
        return list;
    }

    public void refresh() {
        // highlighted takes effect only here, so setting the field alone changes nothing on
        // screen.
        setActivated(highlighted);
        adapter.notifyDataSetChanged();
        if (list.isEmpty() && listener != null && getTag() != null) {
            // The tag's text must parse as an int; for example, tag "3" reports 3. Any other text
            // throws NumberFormatException.
            listener.onResult(Integer.parseInt(getTag().toString()));
        }
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context ctx = parent.getContext();
            // A recycled view is always a tile built below, with the ImageView as child 0 and the
            // TextView as child 1. The casts further down rely on that order.
            LinearLayout tile = (LinearLayout) convertView;
            if (tile == null) {
                tile = new LinearLayout(ctx);
                tile.setOrientation(LinearLayout.VERTICAL);
                tile.setGravity(Gravity.CENTER_HORIZONTAL);
                int size = ResourceUtil.dpToPx(ctx, 48f);
                tile.addView(new ImageView(ctx), new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(ctx);
                name.setSingleLine(true);
                name.setGravity(Gravity.CENTER);
                tile.addView(name);
            }
            AppInfo info = list.get(position);
            ImageView icon = (ImageView) tile.getChildAt(0);
            // A bitmap stored on the AppInfo is used first. Without one, the icon is looked up by
            // package name.
            if (info.getAppIcon() != null) {
                icon.setImageBitmap(info.getAppIcon());
            } else {
                icon.setImageDrawable(loadIcon(ctx, info.getAppPackageName()));
            }
            ((TextView) tile.getChildAt(1)).setText(info.getAppName());
            return tile;
        }

        private Drawable loadIcon(Context ctx, String pkg) {
            try {
                // Any failure, such as an uninstalled package, returns null, which clears the
                // ImageView.
                return ctx.getPackageManager().getApplicationIcon(pkg);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
