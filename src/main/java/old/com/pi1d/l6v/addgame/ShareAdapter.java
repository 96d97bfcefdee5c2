/*
 * List adapter for a share sheet. Each row shows a platform name from PlatformNameUtil, with a
 * string and a logo looked up by that name in the app's resources. getView enables a row only when
 * its platform maps to an installed package, or when it is the always-enabled "ad_about" entry.
 * onClick creates a share executor by reflection on first use, calls its execushare method with
 * the row's platform name, and then hides the dialog. Each row carries its ViewHolder as the view
 * tag, which onClick and onFocusChange read back.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

public class ShareAdapter extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener {
    private final Context context;
    private String[] platformNames;
    private Object shareExecutor;
    private BottomSlideDialog listener;

    public ShareAdapter(Context context) {
        this(context, null);
    }

    public ShareAdapter(Context context, BottomSlideDialog listener) {
        this.context = context;
        // The names are read once here, so the list does not change after construction.
        platformNames = PlatformNameUtil.getNames(context);
        this.listener = listener;
    }

    /**
     * app是否安装
     */
    private boolean isAppInstalled(String packageName) {
        // An app counts as installed when it has a launch intent; any exception from the lookup
        // gives false.
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            Intent it = packageManager.getLaunchIntentForPackage(packageName);
            if (it != null) {
                installed = true;
            }
        } catch (Exception e) {
            // Ignore
        }
        return installed;
    }

    public int getCount() {
        // No platform left (getNames gives null) is an empty list.
        return this.platformNames != null ? this.platformNames.length : 0;
    }

    public Object getItem(int position) {
        // This throws when platformNames is null or the position is outside the array; getCount
        // keeps normal callers within range.
        return this.platformNames[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId;

        String packageName = null;
        boolean alwaysEnabled = false;

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Layout and view ids are resolved by name at runtime, so renaming
            // "share_platform_list_item", "logoImageView" or "nameTextView" breaks inflation
            // without a compile error.
            layoutId = this.context.getResources().getIdentifier("share_platform_list_item", "layout",
                    this.context.getPackageName());
            convertView = LayoutInflater.from(context).inflate(
                    this.context.getResources().getLayout(layoutId), null);

            layoutId = this.context.getResources().getIdentifier("logoImageView", "id",
                    this.context.getPackageName());
            holder.logoImageView = (ImageView) convertView.findViewById(layoutId);

            layoutId = this.context.getResources().getIdentifier("nameTextView", "id",
                    this.context.getPackageName());
            holder.nameTextView = (TextView) convertView.findViewById(layoutId);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.platname = this.platformNames[position];

        // The platform name is also a string resource name, and with a "logo_" prefix it is a
        // drawable name. For example, "qq" needs string qq and drawable logo_qq, and a missing
        // resource makes getString or getDrawable throw.
        layoutId = this.context.getResources()
                .getIdentifier(this.platformNames[position], "string", this.context.getPackageName());
        holder.nameTextView.setText(this.context.getResources().getString(layoutId));

        layoutId = this.context.getResources().getIdentifier(
                "logo_" + this.platformNames[position], "drawable", this.context.getPackageName());
        holder.logoImageView.setBackgroundDrawable(this.context.getResources().getDrawable(layoutId));


        // Names are compared ignoring case, and two of the names share one package. An unknown
        // name leaves packageName null, so the row is disabled unless it is "ad_about".
        if ("googleplus".equalsIgnoreCase(holder.platname)) {
            packageName = "com.google.android.apps.plus";
        } else if ("facebook".equalsIgnoreCase(holder.platname)) {
            packageName = "com.facebook.katana";
        } else if ("wechat".equalsIgnoreCase(holder.platname)
                || "wechatmoments".equalsIgnoreCase(holder.platname)) {
            packageName = "com.tencent.mm";
        } else if ("qq".equalsIgnoreCase(holder.platname)) {
            packageName = "com.tencent.mobileqq";
        } else if ("ad_about".equalsIgnoreCase(holder.platname)) {
            alwaysEnabled = true;
        }


        if (alwaysEnabled || isAppInstalled(packageName)) {
            // ViewHelper sets the alpha through the nineoldandroids helper rather than calling
            // View directly.
            ViewHelper.setAlpha(convertView, 1.0F);
            convertView.setEnabled(true);
            convertView.setOnClickListener(this);
            convertView.setOnFocusChangeListener(this);
        } else {
            ViewHelper.setAlpha(convertView, 0.5F);
            convertView.setEnabled(false);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The executor is built once, with the adapter's context passed to the class's Context
        // constructor. If creation fails, the click is dropped and creation is tried again on the
        // next click.
        if (shareExecutor == null) {
            shareExecutor = ReflectionUtil.newInstance(Context.class, context,
                    "com.excelliance.kxqp.share.exec.ShareExcute");
            if (shareExecutor == null) {
                return;
            }
        }

        Object viewholderobj = v.getTag();
        ViewHolder holder = (ViewHolder) viewholderobj;
        // Calls execushare on the executor, passing the row's platform name taken from the tag set
        // in getView.
        String platname = (String) ReflectionUtil.invokeMethod(String.class, holder.platname,
                "execushare", shareExecutor);
        // The dialog is hidden only after the share call returns.
        if (listener != null) {
            listener.hidden();
        }
    }

    @Override
    public void onFocusChange(View arg0, boolean focus) {
        Object viewholderobj = arg0.getTag();
        ViewHolder holder = (ViewHolder) viewholderobj;
    }

    static class ViewHolder {
        public String platname;
        public Integer position;
        public ImageView logoImageView;
        public TextView nameTextView;
    }
}
