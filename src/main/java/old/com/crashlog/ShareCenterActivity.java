/*
 * Runs a share chooser: the incoming intent's action and MIME type are queried once per entry of
 * BroadcastHelper's type list, and each result is narrowed to packages present in the InitialData
 * app list. Matches from a second query, for the same action with any MIME type inside one fixed
 * package, are merged in and deduplicated by component. ShareAdapter flattens the per-type lists
 * into one grid that is shown in a bottom popup. The popup is opened through the handler after a
 * short delay. Tapping a cell launches that target with a copy of the original intent and finishes
 * the activity. A tap outside the popup slides it out, and dismissing it also finishes the
 * activity. With no targets at all, a toast is shown and the activity finishes at once.
 */
package old.com.crashlog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.addgame.BroadcastHelper;

public class ShareCenterActivity extends Activity
    implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
    View.OnClickListener {
  private static String TAG = "ShareCenterActivity";
  /**
   * Gates verbose logging of the incoming intent and of each launch intent.
   */
  private static boolean debugEnabled;
  private Context context;
  private PopupWindow popupWindow;
  private View contentView;
  private GridView gridView;
  private ShareAdapter adapter;
  /**
   * Resolved in onCreate before the adapter exists; getView inflates every grid cell from it.
   */
  public int itemLayoutId;
  /**
   * Replaced in onCreate by BroadcastHelper's list; its order fixes both the order of the per-type
   * lists and the order of grid cells.
   */
  List<Integer> typeList = new ArrayList<Integer>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;

    // Layouts, ids, drawables and strings are all looked up by name at runtime; getIdentifier
    // yields 0 when a name is absent.
    int layout =
        getResources().getIdentifier("share_center_main", "layout", getPackageName());
    setContentView(layout);
    Intent intent = getIntent();
    if (debugEnabled) Log.d(TAG, "origIntent: " + intent);

    // The query intent carries only the action and MIME type, so the incoming data and extras do
    // not narrow the lookup; the untouched original goes to the adapter for launching.
    Intent myIntent = new Intent(intent.getAction());
    myIntent.setType(intent.getType());

    // Same action with a wildcard type, limited to one package, so that package's activities are
    // found even when they do not declare the incoming MIME type.
    Intent pgIntent = new Intent(intent.getAction());
    pgIntent.setType("*/*");
    pgIntent.setPackage("com.tencent.mm");

    // Initialises the GameHelper environment only when it is not already loaded; a failure is
    // printed and ignored so the chooser still opens.
    try {
      if (GameHelper.isPtLoaded() == false) {
        GameHelper.vmInit(this.context);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    itemLayoutId = getLayoutIdByName("share_app_item");
    typeList = BroadcastHelper.getInstance().getTypeList();

    List<List<ResolveInfo>> items = new ArrayList<List<ResolveInfo>>();
    ArrayList<AppInfo> allAppInfos = InitialData.getInstance(this).getAppList();
    // Each type adds one list, in typeList order. A type whose query returns null adds an empty
    // one, so items stay aligned with typeList.
    for (int type : typeList) {
      List<ResolveInfo> typeApps = BroadcastHelper.getInstance().queryActivities(this, type, myIntent);
      List<ResolveInfo> wechatApps = BroadcastHelper.getInstance().queryActivities(this, type, pgIntent);
      if (typeApps != null) {
        // keep only targets whose package belongs to a known app
        Iterator<ResolveInfo> iter = typeApps.iterator();
        while (iter.hasNext()) {
          ResolveInfo item = iter.next();
          boolean online2 = false;
          for (AppInfo info : allAppInfos) {
            if (info != null && item.activityInfo.packageName.equals(info.getAppPackageName())) {
              online2 = true;
              break;
            }
          }
          if (!online2) {
            iter.remove();
          }
        }
        // The package-limited matches are filtered the same way, but they are only used when the
        // type query also returned a list; otherwise they are dropped.
        if (wechatApps != null) {
          Iterator<ResolveInfo> iter2 = wechatApps.iterator();
          while (iter2.hasNext()) {
            ResolveInfo item = iter2.next();
            boolean online2 = false;
            for (AppInfo info : allAppInfos) {
              if (info != null && item.activityInfo.packageName.equals(info.getAppPackageName())) {
                online2 = true;
                break;
              }
            }
            if (!online2) {
              iter2.remove();

            }
          }
          // Keying by component removes targets found by both queries, and the later put keeps the
          // package-limited entry. Example: type matches A/.Send and B/.Share plus package matches
          // B/.Share and B/.Fav give 3 entries. HashMap order is unspecified, so merged lists lose
          // query order, unlike the else branch.
          HashMap<ComponentName, ResolveInfo> mm =
              new HashMap<ComponentName, ResolveInfo>();
          for (ResolveInfo item : typeApps) {
            if (item.activityInfo != null) {
              mm.put(new ComponentName(item.activityInfo.packageName,
                  item.activityInfo.name), item);
            }
          }
          for (ResolveInfo item : wechatApps) {
            if (item.activityInfo != null) {
              mm.put(new ComponentName(item.activityInfo.packageName,
                  item.activityInfo.name), item);
            }
          }
          List<ResolveInfo> mmList = new ArrayList<ResolveInfo>(mm.values());
          items.add(mmList);
        } else
          items.add(typeApps);
      } else
        items.add(new ArrayList<ResolveInfo>());
    }
    // The adapter receives the original intent, so the launched target gets its data and extras.
    adapter = new ShareAdapter(this, intent, items);
    // A count of zero means no type produced any target.
    if (adapter.getCount() == 0) {
      int strid =
          getResources().getIdentifier("no_share_apps", "string", this.getPackageName());
      // When the string is missing, the toast is skipped but the activity still finishes.
      if (strid != 0)
        Toast.makeText(this, getResources().getString(strid), Toast.LENGTH_SHORT).show();
      finish();
    } else {
      // showPopup needs the anchor view attached to a window, so it runs 100 ms later through the
      // handler; on failure it re-queues itself at 200 ms.
      handler.sendEmptyMessageDelayed(1, 100);
    }
    

  }

  /**
   * Only message 1 is handled; it is both the first show and every retry of showPopup.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        showPopup();
      }
    };
  };

  private void showPopup() {
    contentView = LayoutInflater.from(this).inflate(
        getResources().getIdentifier("ly_share_center", "layout", getPackageName()),
        null, false);
    contentView.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // Measures the content with no size constraint in either direction.
    int wSpec =
        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int hSpec =
        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    contentView.measure(wSpec, hSpec);

    // Full width and content height; the focusable flag passed here is overridden by
    // setFocusable(false) below.
    popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, true);
    int gvshare_center =
        getResources().getIdentifier("gv_share_center", "id", getPackageName());
    gridView = (GridView) contentView.findViewById(gvshare_center);
    gridView.setAdapter(adapter);

    // Gives the popup a fully transparent background (color value 0).
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setFocusable(false);
    popupWindow.setOutsideTouchable(false);

    int top_id = getResources().getIdentifier("top", "id", getPackageName());
    // Every way the popup closes ends the activity, including the animated dismissal in
    // onTouchEvent.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        Log.d(TAG, "onDismiss");
        finish();
      }
    });
    // Keeps a retried message from showing the window a second time.
    if (popupWindow != null && popupWindow.isShowing() == false) {
      View root =
          findViewById(getResources().getIdentifier("share_center_root", "id", getPackageName()));
      try {
        // Places the popup at the bottom of the anchor's window with no offset, then plays the
        // slide-in animation on its content.
        popupWindow.showAtLocation(
            (View) findViewById(getResources().getIdentifier("share_center_main_top", "id",
                getPackageName())),
            Gravity.BOTTOM, 0, 0);

        int anim = getResources().getIdentifier("bottom_ok_in", "anim",
            context.getPackageName());
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        contentView.startAnimation(animation);
      } catch (Exception e) {
        // the anchor may not be attached yet; try again shortly
        handler.sendEmptyMessageDelayed(1, 200);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Masking drops the pointer-index bits, so the comparison works for multi-touch events too.
    final int action = event.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_DOWN) {
      // Only when the popup is up and the activity is not already closing; the window is dismissed
      // when the exit animation ends, not right away.
      if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
        int anim = getResources().getIdentifier("bottom_ok_out", "anim",
            context.getPackageName());
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
            
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Rechecked because the window may already be gone or the activity finishing by the
            // time the animation ends.
            if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
              popupWindow.dismiss();
            }
            
          }
        });
        contentView.startAnimation(animation);
      }
    }
    // The event still goes to the default handling whether or not an animation started.
    return super.onTouchEvent(event);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    finish();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is used directly as an adapter position.
    adapter.startItem(which);
    finish();
  }

  @Override
  public void onClick(View v) {
    // When the clicked view carries no ViewHolder tag, nothing is launched, but the activity still
    // finishes.
    ViewHolder holder = (ViewHolder) v.getTag();
    if (holder != null) {
      adapter.startItem(holder.position);
    }
    finish();
  }

  /**
   * Returns 0 when no id of that name exists.
   */
  public int getIdByName(String name) {
    return getResources().getIdentifier(name, "id", getPackageName());
  }

  public int getLayoutIdByName(String name) {
    return getResources().getIdentifier(name, "layout", getPackageName());
  }

  /**
   * Builds one flat list of ShareItem from the per-type lists, in typeList order. It serves both
   * the grid cells and the launches.
   */
  private final class ShareAdapter extends BaseAdapter {

    private List<ShareItem> items;
    private final LayoutInflater inflater;
    private final Intent baseIntent;

    public ShareAdapter(final Context context, final Intent baseIntent,
        final List<List<ResolveInfo>> apps) {
      this.baseIntent = baseIntent;
      this.inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // With null input, items stays null and getCount reports 0.
      if (apps != null) {
        items = new ArrayList<ShareItem>();
        for (int type : typeList) {
          // indexOf gives the first index of the type, so a type listed twice reads the same list
          // twice. Example: types [2,5,2] read lists 0, 1, 0.
          List<ResolveInfo> list = apps.get(typeList.indexOf(type));
          for (ResolveInfo info : list) {
            items.add(
                new ShareItem(info, type, BroadcastHelper.getInstance().loadLabel(type, info)));
          }
        }
      }
    }

    /**
     * Returns -1 when there are no items; otherwise returns whatever BroadcastHelper.launchIntent
     * returns.
     */
    public int startItem(int which) {
      if (items == null) {
        return -1;
      }
      // which must lie in 0 to size-1; any other value throws.
      ShareItem item = items.get(which);
      // Each launch copies the base intent, so component and flags never accumulate on the shared
      // original.
      Intent intent = new Intent(baseIntent);
      final ActivityInfo activity = item.resolveInfo.activityInfo;
      final ComponentName name = new ComponentName(activity.applicationInfo.packageName,
          activity.name);
      intent.setComponent(name);

      // FORWARD_RESULT hands the target's result to this activity's caller. PREVIOUS_IS_TOP treats
      // this finishing activity as not being the top one.
      intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

      if (debugEnabled) Log.d(TAG, "new intent: " + intent);
      return BroadcastHelper.getInstance().launchIntent(item.shareType, intent);
    }

    @Override
    public int getCount() {
      return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      // Returns the boxed position itself; callers reach data through items, not through this.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final String pkgName = context.getPackageName();
      final View view;
      ViewHolder holder;
      // A recycled view is reused only for the same position; otherwise a fresh cell is inflated,
      // so holder.position always matches the bound item.
      boolean reload = false;
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
        if (holder != null && holder.position != position) {
          reload = true;
        }
      }

      if (convertView == null || reload) {
        view = inflater.inflate(itemLayoutId, parent, false);
        int id = view.getContext().getResources().getIdentifier("dr_light_bg",
            "drawable", view.getContext().getPackageName());
        Versioning.setBackgroundDrawable(id, view, view.getContext());
        holder = new ViewHolder();
        holder.root = (LinearLayout) view.findViewById(
            context.getResources().getIdentifier("share_root", "id", pkgName));
        holder.frontIcon = (ImageView) view.findViewById(context.getResources()
            .getIdentifier("share_item_front", "id", pkgName));
        int front_id = context.getResources().getIdentifier("front", "drawable",
            context.getPackageName());
        if (front_id != 0) {
          holder.frontIcon.setImageDrawable(context.getResources().getDrawable(front_id));
        }
        holder.appName = (TextView) view.findViewById(context.getResources()
            .getIdentifier("share_item_app_name", "id", pkgName));
        holder.appIcon = (ImageView) view.findViewById(context.getResources()
            .getIdentifier("share_item_app_icon", "id", pkgName));
        holder.deleteMark = (ImageView) view.findViewById(context.getResources()
            .getIdentifier("share_delete_markView", "id", pkgName));
        holder.shortcutMark = (ImageView) view.findViewById(context.getResources()
            .getIdentifier("share_shortcut_markView", "id", pkgName));
        holder.notInstalledMark = (ImageView) view.findViewById(context.getResources()
            .getIdentifier("share_app_not_install", "id", pkgName));
        holder.newIconMark = (ImageView) view.findViewById(context.getResources()
            .getIdentifier("share_app_new_icon", "id", pkgName));
        holder.position = position;
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
      final LinearLayout root;
      final TextView txtLabel;
      final ImageView img;
      final ImageView deleteMark;
      final ImageView shortcutMark;
      root = holder.root;
      txtLabel = holder.appName;
      img = holder.appIcon;
      holder.frontIcon.setVisibility(View.VISIBLE);
      deleteMark = holder.deleteMark;
      shortcutMark = holder.shortcutMark;
      root.setClickable(true);
      root.setLongClickable(true);

      final ShareItem item = items.get(position);

      // The icon is loaded once and cached on the item for later binds.
      if (item.icon == null) item.icon =
          BroadcastHelper.getInstance().loadIcon(item.shareType, item.resolveInfo);
      Bitmap bm = null;
      // The rounded copy of the icon becomes the view's background.
      bm = GameHelper.createRoundedIcon(item.icon);
      BitmapDrawable dest = new BitmapDrawable(bm);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				img.setBackground(dest);
			} else {
				img.setBackgroundDrawable(dest);
			}
      int selector_id = context.getResources().getIdentifier(
          "app_category_item_selector", "drawable", pkgName);
      // The selector set here on the icon view is replaced by the icon itself at the end of this
      // method, since img1 is the same view.
      img.setImageDrawable(context.getResources().getDrawable(selector_id));

      int operate_id = context.getResources().getIdentifier("app_operate_selector",
          "drawable", pkgName);
      deleteMark.setImageDrawable(context.getResources().getDrawable(operate_id));
      // An empty listener makes the mark consume its own clicks, so they never reach the cell.
      shortcutMark.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
      });
      shortcutMark.setImageDrawable(context.getResources().getDrawable(operate_id));

      // The cell's views are looked up again by id; share_root here is set to not long-clickable,
      // and as the later write this wins over the earlier setting.
      View answerInt = (View) view.findViewById(getIdByName("share_item_app_name"));
      View img1 = (View) view.findViewById(getIdByName("share_item_app_icon"));
      view.findViewById(getIdByName("share_root")).setClickable(true);
      view.findViewById(getIdByName("share_root")).setLongClickable(false);
      // Clicks go to the activity's onClick, which reads the ViewHolder from the clicked view's
      // tag.
      view.findViewById(getIdByName("share_root")).setOnClickListener(
          ShareCenterActivity.this);
      answerInt.setVisibility(View.VISIBLE);
      img1.setVisibility(View.VISIBLE);


      // getColor throws when the color name is missing, because the id is then 0.
      int appTextColorId =
          context.getResources().getIdentifier("app_text_color", "color", pkgName);
      ((TextView) answerInt)
          .setTextColor(context.getResources().getColor(appTextColorId));
      ((TextView) answerInt).setText(item.label);

      ((ImageView) img1).setImageDrawable(item.icon);
      return view;
    }

    }

    /**
     * One grid entry: its resolved target, its label, the type it came from, and an icon that
     * stays null until the first bind.
     */
    private final class ShareItem {
      ResolveInfo resolveInfo;
      CharSequence label;
      Drawable icon;
      int shareType;

      ShareItem(ResolveInfo resolveInfo, int type, CharSequence label) {
        this.resolveInfo = resolveInfo;
        shareType = type;
        this.label = label;
      }
    }

  /**
   * position records which item the cell was inflated for; getView compares it to decide whether
   * to reuse the cell.
   */
  private class ViewHolder {
    LinearLayout root;
    TextView appName;
    ImageView appIcon;
    int position;
    ImageView deleteMark;
    ImageView shortcutMark;
    ImageView notInstalledMark;
    ImageView newIconMark;
    ImageView frontIcon;
  }
}
