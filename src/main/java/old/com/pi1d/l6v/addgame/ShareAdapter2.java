/*
 * Backs a list of share targets, one row per name from PlatformNameUtil. getView builds each row
 * from resources named after the platform and enables it only when that platform's app is
 * installed; ad_about is always enabled. Enabled rows send taps to onClick, which runs the share
 * through a reflectively built executor and then asks the BottomSlideDialog to hide.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import old.com.addgame.anim.util.resource.ResourceUtil;
import com.nineoldandroids.view.ViewHelper;

public class ShareAdapter2 extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener{
	private String platNames[];
	private final Context context;
	/**
	 * Scratch id reused by each resource lookup in getView.
	 */
	private int resId;
	/**
	 * Created on the first click that succeeds in building it, and reused after that.
	 */
	private Object shareExecutor;
	private BottomSlideDialog hideCallback;
	public ShareAdapter2(Context context) {
		this(context, null);
	}
	
	public ShareAdapter2(final Context context, final BottomSlideDialog hideCallback) {
		super();
		this.context = context;
		
		platNames = PlatformNameUtil.getNames(context);
		this.hideCallback = hideCallback;
	}
	/**
	 * A package counts as installed when it has a launch intent; a lookup that throws reports
	 * false.
	 */
	private boolean  isAppInstalled(String uri){
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			Intent intent = pm.getLaunchIntentForPackage(uri);
			if (intent != null) {
				installed = true;
			}
		} catch (Exception e) {
		}
		return installed;
	}
	@Override
	public int getCount() {
		return platNames!=null?platNames.length:0;
	}

	@Override
	public Object getItem(int pos) {
		return platNames[pos];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused. The ViewHolder is stored as the view's tag,
		// which is how onClick later learns the platform of the tapped row.
		ViewHolder mViewHolder=null;
		if (convertView==null){
			
			resId = context.getResources().getIdentifier("ly_set_item", "layout", context.getPackageName());
			convertView=LayoutInflater.from(context).inflate(context.getResources().getLayout(resId), null);
			mViewHolder=new ViewHolder();
			resId = context.getResources().getIdentifier("iv_app_ic", "id", context.getPackageName());
			mViewHolder.logoImageView=(ImageView) convertView.findViewById(resId);
			resId = context.getResources().getIdentifier("tx_label", "id", context.getPackageName());
			mViewHolder.nameTextView=(TextView) convertView.findViewById(resId);
			mViewHolder.nameTextView.setTypeface(ResourceUtil.getTypeface(context));
			convertView.setTag(mViewHolder);
		}
		else mViewHolder=(ViewHolder)convertView.getTag();
		mViewHolder.position = pos;
		mViewHolder.platname = platNames[pos];
		// Each platform name must also be the name of a string resource, since an id of 0 makes
		// getString throw. The logo is optional and is looked up as logo_ plus the platform name.
		resId = context.getResources().getIdentifier(platNames[pos], "string", context.getPackageName());
        mViewHolder.nameTextView.setText(context.getResources().getString(resId));
        
        resId = context.getResources().getIdentifier("logo_"+platNames[pos], "drawable", context.getPackageName());
        if(resId != 0) {
        	mViewHolder.logoImageView.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }

        // Maps the platform to the package that must be installed; both wechat names share one
        // package. Names not listed leave appPkg null and installed false, so isAppInstalled
        // decides with a null name.
        boolean installed = false;
        String appPkg = null;
        if("googleplus".equalsIgnoreCase(mViewHolder.platname)){
        	appPkg = "com.google.android.apps.plus";
        	installed = false;
        }else if("facebook".equalsIgnoreCase(mViewHolder.platname)){
        	appPkg = "com.facebook.katana";
        	installed = false;
        }else if("wechat".equalsIgnoreCase(mViewHolder.platname) || "wechatmoments".equalsIgnoreCase(mViewHolder.platname)){
        	appPkg = "com.tencent.mm";
        }else if("qq".equalsIgnoreCase(mViewHolder.platname)){
        	appPkg = "com.tencent.mobileqq";
        }else if("ad_about".equalsIgnoreCase(mViewHolder.platname)){
        	installed = true;
        }else{
        	installed = false;
        }
        if(!installed){
        	installed = isAppInstalled(appPkg);
        }
        // Rows without their app are drawn at half opacity and disabled; alpha is set through
        // ViewHelper rather than on the view directly.
        if(installed){
        	ViewHelper.setAlpha(convertView, 1f);
        	convertView.setEnabled(true);
        	convertView.setOnClickListener(this);
        	convertView.setOnFocusChangeListener(this);
        }else{
        	ViewHelper.setAlpha(convertView, 0.5f);
        	convertView.setEnabled(false);
        }
		
		return convertView;
	}

	/**
	 * The executor is created on first use. If ReflectionUtil returns null, the tap does nothing
	 * and the next tap tries again. The platform name from the row's tag is passed to the
	 * executor's execushare method, and the dialog, when one was given, is hidden afterwards.
	 */
	@Override
	public void onClick(View v) {
		if(shareExecutor == null) {
            if (ReflectionUtil.classLoader == null)
                ReflectionUtil.classLoader = context.getApplicationContext().getClassLoader();
            shareExecutor = ReflectionUtil.newInstance(Context.class, context, "com.excelliance.kxqp.share.exec.ShareExcute");
            if(shareExecutor == null) return;
        }

        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        Class<String> argType = String.class;
        String platName = viewHolder.platname;
        String shareResult = (String) ReflectionUtil.invokeMethod(argType, platName, "execushare", shareExecutor);

		Log.e("Tongjisdk", viewHolder.platname);
        if (hideCallback != null) {
            hideCallback.hidden();
        }
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		final ViewHolder viewHolder = (ViewHolder) v.getTag();
	}

	/**
	 * Per-row state kept as the row view's tag: the bound platform name and position, plus the
	 * logo and label views.
	 */
	public static class ViewHolder{
		public String platname;
		public Integer position;
		public ImageView logoImageView;
		public TextView nameTextView;	}
}
