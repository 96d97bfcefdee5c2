/*
 * Builds a floating panel for one installed package, with a tile that opens the package directly,
 * a tile that starts it through LoadActivity and PlatSdk under its clone entry, and a settings
 * tile. The constructor inflates the select_activity layout and finds every view, drawable and
 * string by resource name. It then sizes the main panel from the screen, wires the tiles to one
 * click listener and binds the starting package's label and icons. setCurrentPkg rebinds on a
 * package change and schedules a delayed lookup that fills clonePkg, which the clone tile needs.
 * Clicks and the back key either start activities at once or post delayed messages to the handler,
 * which polls the top activity and removes the window through BigWindowManager; nearly every
 * branch forks on BigWindowManager.enabled. View references, the hint text and the holding state
 * are static and shared by all instances, and each construction reassigns the views.
 */
package old.com.crashlog;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import old.com.excelliance.kxqp.Versioning;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.addgame.LoadActivity;

public class FloatWindowBigView extends LinearLayout {
	/**
	 * Copied from activityLayout's layout params at construction, so they hold declared sizes,
	 * which may be the negative MATCH_PARENT or WRAP_CONTENT constants rather than measured
	 * pixels.
	 */
	public static int panelWidth;
	public static int panelHeight;
	
	private RelativeLayout adLayout;
	private RelativeLayout adLayout2;
	private RelativeLayout adLayoutUnline;
	private View activityLayout;
	private LinearLayout mainLayout;
	private static View rootView;
	private FrameLayout settingLayout;
	private static ImageView settingIcon;
	private static View originAppLayout;
	private static View cloneAppLayout;
	
	private static ImageView originAppIcon;
	private static TextView originAppName;
	private static ImageView iconFront;
	private static ImageView cloneAppIcon;
	private static TextView cloneAppName;
	private static ImageView cloneAppLogo;
	private  static FrameLayout titleLayout;
	private  static LinearLayout detailsLayout;
	private static Context appContext;
	private BitmapDrawable cloneIconDrawable = null;
	private String cloneLabelText ;
	private String originAppLabel;
	/**
	 * Resource ids of the settings, origin and clone tiles at indexes 0, 1 and 2, compared against
	 * the clicked view's id; an entry stays 0 when its id isn't in the resources.
	 */
	private int[] clickIds = new int[4];
	/**
	 * Static, so the mate2 string is read once and then reused by later instances.
	 */
	private static String hintText;
	
	private boolean adHidden;
	private long firstShowTime;

	/**
	 * Only handler message 4 sets this, from the matching AppDetail's savePath; it stays null
	 * after construction until setCurrentPkg has run and its lookup finds the package, and while
	 * it is null the clone tile only removes the window.
	 */
	private String clonePkg;
	private String pkg;
	private boolean enabled = true;
	private boolean firstLaunch = false;
	KeyEvent pendingKeyEvent;
	
	private static Handler uiHandler = new Handler();
	
	/**
	 * Home-holding flag and package, shared by all instances; reads and writes go through
	 * holdingLock and are ignored unless BigWindowManager.enabled is true.
	 */
	private static boolean homeHolding = false;
	private static String holdingPkg = null;
	private static final Object holdingLock = new Object();
	
	private boolean wallpaperSet = false;
	
	public FloatWindowBigView(Context context, String pkg) {
		super(context);
		appContext = context;
		this.pkg = pkg;
		String pkgName = context.getPackageName();
		int layoutId = context.getResources().getIdentifier("select_activity",
				"layout", pkgName);
		// Inflating with this as root attaches the layout and returns this view itself, so the
		// findViewById calls below search the inflated tree.
		rootView = LayoutInflater.from(context).inflate(layoutId, this);
		adLayout = (RelativeLayout)findViewById(context.getResources().getIdentifier(
				"ad_show_rl", "id", pkgName));

		adLayout2 = (RelativeLayout)findViewById(context.getResources().getIdentifier("ad_show_rl2", "id", pkgName));
	   	
	 	adLayoutUnline = (RelativeLayout)findViewById(context.getResources().getIdentifier(
				"ad_show_rl_unline", "id", pkgName));
	 	
		titleLayout = (FrameLayout) findViewById(context.getResources().getIdentifier(
				"select_title_layout", "id", pkgName));
		Versioning.setBackgroundDrawable(context.getResources().getIdentifier("ads_title_bg", "drawable", pkgName), titleLayout, context);
		
		detailsLayout = (LinearLayout) findViewById(context.getResources().getIdentifier(
				"select_detils_layout", "id", pkgName));
		Versioning.setBackgroundDrawable(context.getResources().getIdentifier("ads_window", "drawable", pkgName), detailsLayout, context);
		
		activityLayout = findViewById(context.getResources().getIdentifier(
				"select_activity_layout", "id", pkgName));

		mainLayout = (LinearLayout) findViewById(context.getResources().getIdentifier(
				"select_main_layout", "id", pkgName));
		
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics);  
		
		int heightPixels = outMetrics.heightPixels;
		int widthPixels = outMetrics.widthPixels;
		// Worked example: a screen 800 px high at density 1.5 gives 800*1875/10000 = 150, which is
		// below 120*1.5 = 180, so the panel gets 180 px; multiplying before dividing keeps integer
		// precision.
		int select_mainHeight = heightPixels * 1875 / 10000;
		float density = outMetrics.density;
		LayoutParams params;
		// the main panel is at least 120dp high
		if(select_mainHeight <= (int)(120*density))
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(120*density));
		else
			params = new LayoutParams(LayoutParams.MATCH_PARENT, select_mainHeight);
		
		// 30dp side margins, e.g. 45 px at density 1.5, inset the panel from both screen edges.
		int margin = (int)(30 * density);
		params.setMargins(margin, 0, margin, 0);
		mainLayout.setLayoutParams(params);
		
		Log.d("FloatWindowBigView", "density = " + density + ", select_mainHeight = " + select_mainHeight);
		panelWidth = activityLayout.getLayoutParams().width;
		panelHeight = activityLayout.getLayoutParams().height;

		// getIdentifier returns 0 for a missing resource, so each block below is skipped and its
		// fields keep whatever they held when the layout lacks that id.
		int id = context.getResources().getIdentifier("setting_main", "id", pkgName);
		if(id != 0){
			settingIcon = (ImageView)findViewById(id);
			int id2 = context.getResources().getIdentifier("ic_set_main", "drawable", pkgName);
			if(id2 != 0){
				Drawable drawable = context.getResources().getDrawable(id2);
				settingIcon.setImageDrawable(drawable);
			}
		}
		
		id = context.getResources().getIdentifier("setting_main_fl", "id", pkgName);
		if(id != 0){
			clickIds[0] = id;
			settingLayout = (FrameLayout)findViewById(id);
			Versioning.setBackgroundDrawable(context.getResources().getIdentifier("setting_fl", "drawable", pkgName), settingLayout, context);
			settingLayout.setOnClickListener(clickListener);
		}
		
		id = context.getResources().getIdentifier("origin_app_layout", "id", pkgName);
		if(id != 0){
			clickIds[1] = id;
			originAppLayout = findViewById(id);
			originAppLayout.setOnClickListener(clickListener);
			
			int id3 = context.getResources().getIdentifier("origin_app_icon", "id", pkgName);
			originAppIcon = (ImageView)findViewById(id3);
			
			int id4 = context.getResources().getIdentifier("origin_app_name", "id", pkgName);
			originAppName = (TextView)findViewById(id4);
			// Blank until bindPackage fills in the package label at the end of the constructor.
			originAppName.setText((String)null);
		}	
		id = context.getResources().getIdentifier("clone_app_layout", "id", pkgName);
		if(id != 0){
			clickIds[2] = id;
			cloneAppLayout = findViewById(id);
			cloneAppLayout.setOnClickListener(clickListener);
			
			int id3 = context.getResources().getIdentifier("clone_app_icon", "id", pkgName);
			cloneAppIcon = (ImageView)findViewById(id3);
			int iconId = context.getResources().getIdentifier("icon_front", "id", pkgName);
			iconFront = (ImageView)findViewById(iconId);
			int frontIconId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
			if(frontIconId != 0){
				Drawable drawable = context.getResources().getDrawable(frontIconId);
				iconFront.setImageDrawable(drawable);
			}	
			int logoId = context.getResources().getIdentifier("clone_app_logo", "id", pkgName);
			cloneAppLogo = (ImageView)findViewById(logoId);
			int clonelogoId = context.getResources().getIdentifier("clonelogo", "drawable", pkgName);
			cloneAppLogo.setImageResource(clonelogoId);
			int id4 = context.getResources().getIdentifier("clone_app_name", "id", pkgName);
			
			cloneAppName = (TextView)findViewById(id4);
			int strId = appContext.getResources().getIdentifier("mate2", "string", pkgName);
			// Loaded only while the static hintText is still null; the clone name set here is
			// replaced by bindPackage just below with the label plus this suffix.
			if(strId != 0  && hintText == null){
				hintText = appContext.getResources().getString(strId);
			}
			cloneAppName.setText(hintText);
			cloneLabelText = hintText;
		}
		// Bound before any click can arrive, so both tiles show the package's label and icon from
		// the start; clonePkg is not resolved here.
		bindPackage(pkg);

		IntentFilter intentFilter = new IntentFilter(appContext.getPackageName()+":load_ad_success");
		if(BigWindowManager.enabled){
			intentFilter.addAction(pkgName + ".action.load_ad_clicked");
		}
	}
	
	/**
	 * Dispatches on the clicked view's id against clickIds; launch failures are caught and ignored
	 * so a missing launch intent never stops the later steps.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			// Settings tile: when enabled, the package is opened and home-holding set first; the
			// show_fold activity in this app then starts at once if enabled, or 400 ms later
			// through handler message 2 if not.
			if(id == clickIds[0]){
				if(BigWindowManager.enabled){
					try{
						Intent localIntent = appContext.getPackageManager().getLaunchIntentForPackage(pkg);
						if (null != localIntent) {
							appContext.startActivity(localIntent);
						}
					  }catch(Exception e){
					}
						
					BigWindowManager.setBigWindowHomeHolding(true);
				}

			    Intent intent = new Intent("show_fold");
			    intent.putExtra("from", 1);
			    intent.putExtra("pkg", pkg);
			    intent.setPackage(v.getContext().getPackageName());
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    if(BigWindowManager.enabled){
			    	v.getContext().startActivity(intent);
			    }
			    else{
			    	Message message = handler.obtainMessage(2);
					message.obj = intent;
					handler.sendMessageDelayed(message, 400);
			    }	
				
			  // A back press is synthesized after BigWindowManager.updateBigWindow(); dispatching
			  // through super skips this class's dispatchKeyEvent override, so the synthetic press
			  // doesn't go home or remove the window itself.
			  KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			  KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK);
			  
			  BigWindowManager.updateBigWindow();
			  FloatWindowBigView.super.dispatchKeyEvent(event1);
			  FloatWindowBigView.super.dispatchKeyEvent(event2);

				// When enabled, message 0 with arg1 0 removes the window and clears home-holding
				// 700 ms later.
				if(BigWindowManager.enabled){
					Message message1 = handler.obtainMessage(0);
					handler.sendMessageDelayed(message1, 700);
				}
			} else if(id == clickIds[1]){
				if(BigWindowManager.enabled){
					try{
					Intent localIntent = appContext.getPackageManager().getLaunchIntentForPackage(pkg);
					if (null != localIntent) {
						appContext.startActivity(localIntent);
					}
				  }catch(Exception e){
				}
				if(BigWindowManager.enabled){
					Message localMessage = handler.obtainMessage(0);
					localMessage.arg1 = 1;
					handler.sendMessageDelayed(localMessage, 500);
				}
				}
				
				if(!BigWindowManager.enabled){
					BigWindowManager.removeBigWindow2(appContext);
				}
				
			} else if(id == clickIds[2]){
				Intent intent = new Intent(Intent.ACTION_MAIN);
			     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     intent.addCategory(Intent.CATEGORY_HOME);
			     if(!BigWindowManager.enabled){
			    	 appContext.startActivity(intent);
			     }
				if(clonePkg != null){
					Intent intent2 = new Intent();
					intent2.setPackage(appContext.getPackageName());
					intent2.setClass(appContext, LoadActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtra("pkg", pkg);
					intent2.putExtra("start_time", System.currentTimeMillis());
					intent2.setPackage(v.getContext().getPackageName());
					appContext.startActivity(intent2);

					PlatSdk.getInstance().launchApp(appContext, clonePkg, pkg);
					// When enabled, the window is removed 400 ms after launching through message
					// 0, which takes the non-polling branch since arg1 is 0.
					if(BigWindowManager.enabled){
						Message message = handler.obtainMessage(0);
						message.obj = clonePkg;
						handler.sendMessageDelayed(message, 400);
					}
				}

				else{
					BigWindowManager.removeBigWindow2(appContext);
				}
			}
		}
	};
	
	/**
	 * Lookup failures are swallowed, leaving label and icons null.
	 */
	private void bindPackage(String pkg) {
		PackageManager packageManager = appContext.getPackageManager();
		Drawable drawable = null;
		String label = null;
		// Label and icon are looked up in separate try blocks, so a missing label doesn't stop the
		// icon from loading.
		try {
			label = packageManager.getApplicationInfo(pkg, 0).loadLabel(packageManager).toString();
			originAppLabel = label;
		} catch(Exception e){
		}
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
			drawable = packageInfo.applicationInfo
					.loadIcon(packageManager);
		   	// The icon is rounded with the round_radius dimension for the origin tile, then
		   	// rounded again with a fixed 30 px radius for the clone tile; if a rounding step
		   	// throws, drawable keeps whatever it last held, such as the unrounded icon.
		   	int roundRadius = ResourceUtil.getDimen(appContext, "round_radius");
			Bitmap icon = ResourceUtil.toRoundCorner(GameHelper.drawableToBitmap(drawable), roundRadius, roundRadius);
			drawable = new BitmapDrawable(appContext.getResources(), icon);
			Bitmap smallIcon = ResourceUtil.toRoundCorner(((BitmapDrawable) drawable).getBitmap(), 30, 30);
			// cloneIconDrawable is a field and isn't cleared first, so when this lookup fails the
			// clone tile keeps the icon from the previous binding.
			cloneIconDrawable = new BitmapDrawable(appContext.getResources(), smallIcon);
		} catch (Exception e) {
		}
		originAppIcon.setImageDrawable(drawable);
		originAppName.setText(label);
		cloneAppIcon.setImageDrawable(cloneIconDrawable);
		iconFront = (ImageView)findViewById(appContext.getResources().getIdentifier("icon_front", "id", appContext.getPackageName()));
		int frontIconId = appContext.getResources().getIdentifier("icon_front", "drawable", appContext.getPackageName());
		if(frontIconId != 0){
			Drawable drawableFront = appContext.getResources().getDrawable(frontIconId);
			iconFront.setImageDrawable(drawableFront);
		}
			
		// The clone name is the package label followed by the mate2 string, or the label alone
		// when that string resource doesn't exist.
		int strId = appContext.getResources().getIdentifier("mate2", "string", appContext.getPackageName());
		String strFinal = "";
		if(strId != 0){	
			strFinal = appContext.getResources().getString(strId);
		}
		cloneAppName.setText(label + strFinal);
		cloneLabelText = label + strFinal;
	}	

	private void onPkgChanged(String pkg) {

	}
	
	/**
	 * Created without a looper argument, so it runs on the thread that constructed this view, and
	 * every delayed step below runs there in posting order.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Launcher package names are collected lazily into homeActivityPkgs; if the query
				// finds none the map stays empty and is queried again on the next message.
				if (homeActivityPkgs.size() == 0) {
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						List<ResolveInfo> activities = appContext
								.getPackageManager()
								.queryIntentActivities(intent,
										PackageManager.MATCH_DEFAULT_ONLY);
						for (int i = 0; i < activities.size(); i++) {
							ResolveInfo ri = activities.get(i);
							homeActivityPkgs.put(ri.activityInfo.packageName, true);
						}
					} catch (Exception e) {
					}
				}

				// arg1 1 is the origin-tile poll: it repeats every 20 ms while the first element
				// of getTopActivity's result names a launcher package, then clears holding and
				// removes the window once another app is on top.
				if (msg.arg1 == 1) {
					// keep polling while a home launcher is on top
					boolean res = false;
					GameHelper.getIntance();
					String activity[] = GameHelper
							.getTopActivity(appContext);
					if (activity[0] != null
							&& homeActivityPkgs.get(activity[0]) != null) {
						res = true;
					}

					if (res) {
						Message message = handler.obtainMessage(0);
						message.arg1 = msg.arg1;
						handler.sendMessageDelayed(message, 20);
					} else {
						setHoldingState(false, null);
						BigWindowManager.removeBigWindow2(appContext);
					}
				}
				else{
					// Any other arg1 removes the window right away and clears only homeHolding,
					// leaving holdingPkg as it was.
					BigWindowManager.removeBigWindow2(appContext);
					setHomeHolding(false);
				}
				break;
			// Removes the window and clears homeHolding, like message 0 without the poll.
			case 1:
				BigWindowManager.removeBigWindow2(appContext);
				setHomeHolding(false);
				break;
			case 2:{
				// Carries the delayed show_fold intent posted by the settings tile.
				Intent intent = (Intent) msg.obj;
				if (intent != null) {
					appContext.startActivity(intent);
				}
				}
				break;
           case 3:{
				if (homeActivityPkgs.size() == 0) {
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						List<ResolveInfo> activities = appContext
								.getPackageManager()
								.queryIntentActivities(intent,
										PackageManager.MATCH_DEFAULT_ONLY);
						for (int i = 0; i < activities.size(); i++) {
							ResolveInfo ri = activities.get(i);
							homeActivityPkgs.put(ri.activityInfo.packageName, true);
						}
					} catch (Exception e) {
					}
				}
				GameHelper.getIntance();
				String activity[] = GameHelper
						.getTopActivity(appContext);
				// wait until the current package is on top, then go home
				if(activity[0] == null || !pkg.equals(activity[0])){
					Message message = handler.obtainMessage(3);
					handler.sendMessageDelayed(message, 20);
				}else{
				    Intent intent = new Intent(Intent.ACTION_MAIN);
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addCategory(Intent.CATEGORY_HOME);
			        appContext.startActivity(intent);
				}
			}
		    break;
			case 4:{
				// Reads this.pkg when the message runs, so it resolves whichever package
				// setCurrentPkg stored last.
				if(pkg != null){
					AppDetail app = getAppDetail();
					// clonePkg is cleared when no installed app matches.
					clonePkg = app != null ? app.savePath : null;
				}
				break;
			}
			}
		}

	};
	
	/**
	 * Linear search of AppListManager's installed list, fetched with false, for the first entry
	 * whose packageName equals pkg; initContext runs on each call before the list is read, and a
	 * null list or no match returns null.
	 */
	private AppDetail getAppDetail(){
		AppListManager manager = AppListManager.getInstance();
		manager.initContext(appContext);
		List<AppDetail> list = manager.getInstalledAppList(false);
		if(list != null){
			Iterator<AppDetail> it = list.iterator();
			while(it.hasNext()){
				AppDetail app = it.next();
				if(app.packageName.equals(pkg)){
					return app;
				}
			}
		}
		return null;
	}
	
	public void setAdHidden(boolean hidden){
		adHidden = hidden;
		adLayout.setVisibility(View.GONE);
		adLayoutUnline.setVisibility(View.GONE);
	}
	
	/**
	 * Both values change together under holdingLock; when BigWindowManager.enabled is false the
	 * call does nothing.
	 */
	public void setHoldingState(boolean state, String pkg){
		if(BigWindowManager.enabled){
			synchronized(holdingLock){
				homeHolding = state;
				holdingPkg =  pkg;
			}
		}
	}
	
	/**
	 * Reports false whenever BigWindowManager.enabled is false, whatever was stored.
	 */
	public boolean isHomeHolding(){
		if(BigWindowManager.enabled){
			synchronized(holdingLock){
				return homeHolding;
			}
		}
		return false;
	}
	
	/**
	 * Reports null whenever BigWindowManager.enabled is false, whatever was stored.
	 */
	public String getHoldingPkg(){
		if(BigWindowManager.enabled){
			synchronized(holdingLock){
				return holdingPkg;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only back-down is handled; every event still reaches the
		// superclass. Disabled: the event is kept in pendingKeyEvent. Enabled: go home, remove the
		// window, clear holding.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!BigWindowManager.enabled){
				BigWindowManager.updateBigWindow();
				pendingKeyEvent = event;
			}else{
				Intent intent = new Intent(Intent.ACTION_MAIN);
			     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     intent.addCategory(Intent.CATEGORY_HOME);
			     appContext.startActivity(intent);
				BigWindowManager.removeBigWindow2(appContext);
				setHoldingState(false, null);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Null or empty input is ignored, leaving the current binding and clonePkg unchanged.
	 */
	public void setCurrentPkg(String pkg){
		if(pkg == null || pkg.length() == 0){
			return;
		}
		adHidden = true;
		// The wallpaper is copied into activityLayout's background once per instance; a failed
		// read or a null drawable falls back to plain gray.
		if(!wallpaperSet) {
			wallpaperSet = true;
			Drawable drawable = null;
			try {
			  drawable = WallpaperManager.getInstance(appContext).getDrawable();
			} catch(Exception e){}
			if (drawable != null) {
				Versioning.setBackground(activityLayout, drawable);
			}
			else
				activityLayout.setBackgroundColor(Color.GRAY);
		}
		// FIRST is true only on the first call ever; commit writes false
		// synchronously.
		SharedPreferences sharedPrefernces = appContext.getSharedPreferences("first", Context.MODE_PRIVATE);
		firstLaunch = sharedPrefernces.getBoolean("FIRST", true);
		if(firstLaunch){
			firstShowTime = System.currentTimeMillis();
			sharedPrefernces.edit().putBoolean("FIRST", false).commit();
			loaded = false;
		}
		// Binding happens only on a change; the constructor binds its own pkg.
		if(!pkg.equals(this.pkg)){
			bindPackage(pkg);
		}
		this.pkg = pkg;	
		// Dropping any queued message 4 before posting a new one coalesces rapid calls: calls at 0
		// ms and 50 ms leave a single lookup at 150 ms, which resolves the second package.
		handler.removeMessages(4);
		handler.sendEmptyMessageDelayed(4, 100);
		onPkgChanged(pkg);
	}
	
	private boolean loaded = false;    
	/**
	 * Filled by the handler with launcher package names; only key presence is read, so it serves
	 * as a set.
	 */
	Map<String, Boolean> homeActivityPkgs = new HashMap<String, Boolean>();
	/**
	 * Changes only the flag, not holdingPkg, and only when BigWindowManager.enabled is true.
	 */
	public void setHomeHolding(boolean state){
		if(BigWindowManager.enabled){
			synchronized(holdingLock){
				homeHolding = state;
			}
		}
	}
}
