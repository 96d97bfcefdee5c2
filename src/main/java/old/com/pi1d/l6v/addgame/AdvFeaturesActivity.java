/*
 * Shows five swipeable feature pages with a row of indicator dots and two buttons. Every layout,
 * view, drawable, animation and string is resolved by name at runtime through getIdentifier
 * against the app's own package. onCreate must fill packageName and context and set the layout
 * before the init methods run, and initViews must run before initIllustrations, which adds dots
 * into the layout initViews found. Both buttons launch with request code 1, which the
 * startActivityForResult override turns into finishing this screen. Back instead records that the
 * screen was seen and may open the activity named in the targetActivity extra.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import old.com.addgame.anim.util.CarouselViewPager;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.core.addgame.vip.VipManager;

public class AdvFeaturesActivity extends Activity implements View.OnClickListener {

	private CarouselViewPager pager;
	private LinearLayout pointsLayout;
	private Button moveAdButton, keepAdButton;
	private String packageName;
	private List<View> pages;
	private Context context;
	/**
	 * Read from the "entrance" extra in onCreate, -1 when absent, and forwarded to both launched
	 * screens; a moveAd click changes it to 2 unless it is 1.
	 */
	private int entrance;
	/**
	 * The length of illustrationIds, five, sets how many pages and dots are built; titleIds and
	 * contentIds are filled at the same indexes.
	 */
	private int[] illustrationIds = new int[5];
	private int[] titleIds = new int[5];
	private int[] contentIds = new int[5];
	
	/**
	 * Inflates one page with no parent so PageAdapter can attach it later, then fills its image,
	 * title and body from the ids initIllustrations resolved.
	 */
	private View createFeatureView(int illustration, int title, int content) {
		int layoutId = getResources().getIdentifier("adv_feature_item", "layout", packageName);
		View v = LayoutInflater.from(context).inflate(layoutId, null);
		ImageView img = (ImageView)v.findViewById(getResources().getIdentifier("adv_feature_pageimg", "id", packageName));
		img.setImageResource(illustration);
		TextView titleView = (TextView)v.findViewById(getResources().getIdentifier("adv_feature_item_title", "id", packageName));
		titleView.setText(title);
		TextView contentView = (TextView)v.findViewById(getResources().getIdentifier("adv_feature_item_content", "id", packageName));
		contentView.setText(content);
		return v;
	}
	
	private void initViews() {
		pager = (CarouselViewPager) findViewById(getResources().getIdentifier("viewpage", "id", packageName));
		pointsLayout = (LinearLayout) findViewById(getResources().getIdentifier("point_ll", "id", packageName));
		moveAdButton = (Button) findViewById(getResources().getIdentifier("moveAd_bt", "id", packageName));
		int resId = getResources().getIdentifier("button_move_ad", "drawable", packageName);
		moveAdButton.setBackgroundResource(resId);
		moveAdButton.setTag("moveAd_bt");
		moveAdButton.setOnClickListener(this);
		keepAdButton = (Button) findViewById(getResources().getIdentifier("keepAd_bt", "id", packageName));
		resId = getResources().getIdentifier("button_keep_ad", "drawable", packageName);
		keepAdButton.setBackgroundResource(resId);
		keepAdButton.setTag("keepAd_bt");
		// A nonzero VipManager flag labels this button "adv_with_ads" and zero labels it
		// "free_trial"; onClick branches on the same flag, so label and action match.
		keepAdButton.setText(ResourceUtil.getString2(context, VipManager.getFlag(context) != 0 ? "adv_with_ads" : "free_trial"));
		keepAdButton.setOnClickListener(this);
	}
	
	private void initIllustrations() {
		pages = new ArrayList<View>();
		for (int i = 0; i < illustrationIds.length; i++) {
			// Names come from the index, e.g. i = 2 resolves "illustration_2", "adv_page_title2"
			// and "adv_page_content2"; only the drawable name has an underscore before the number.
			illustrationIds[i] = getResources().getIdentifier("illustration_"+i, "drawable", packageName);
			titleIds[i] = getResources().getIdentifier("adv_page_title"+i, "string", packageName);
			contentIds[i] = getResources().getIdentifier("adv_page_content"+i, "string", packageName);
		}
		for (int i = 0; i < illustrationIds.length; i++) {
			View v = createFeatureView(illustrationIds[i], titleIds[i], contentIds[i]);
			pages.add(v);
			
			ImageView point = new ImageView(this);
			// Sizes and margins are raw pixels: each dot is 24 by 24 with a 39 pixel gap on its
			// right, except the last, so the row has no trailing gap.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(24, 24);
			if (i == illustrationIds.length - 1) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(0, 0, 39, 0);
			}
			point.setLayoutParams(lp);
			int backgroundId = getResources().getIdentifier("img_point_selector", "drawable", packageName);
			if (backgroundId > 0) {
				point.setBackgroundResource(backgroundId);
			}
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointsLayout.addView(point);
		}
	}
	
	private void initPager() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Enables only the child whose index equals the new page, e.g. swiping to position
				// 3 enables the fourth dot and disables the other four.
				for (int i = 0; i < pointsLayout.getChildCount(); i++) {
					if (position == i) {
						pointsLayout.getChildAt(i).setEnabled(true);
					} else {
						pointsLayout.getChildAt(i).setEnabled(false);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}	
	
	/**
	 * 标识已经看过界面
	 */
	private void markNavShown() {
		// MODE_MULTI_PROCESS on API 11 and later makes the "hello" preferences reload across
		// processes, so other processes reading "pronav" see this write.
		int mode = Activity.MODE_PRIVATE;  
		if (Build.VERSION.SDK_INT >= 11) {
		    mode |= Activity.MODE_MULTI_PROCESS;  
		}
		SharedPreferences sp = getSharedPreferences("hello", mode);
		// Writes only while the flag is still false; commit saves synchronously.
		if (!sp.getBoolean("pronav", false)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("pronav", true);
			editor.commit();
		}
	}


	@Override
	public void onClick(View v) {
		String tag = (String)v.getTag();
		if ("moveAd_bt".equals(tag)) {
			Intent intent = new Intent();
			// Extras for the launched class: "enterTab" 1, the caller's targetActivity or
			// LockAppActivity when none was given, and the current entrance.
			intent.putExtra("enterTab", 1);
	        intent.setClassName(context, "old.com.pi1d.l6v.ahi33xca.rec90mf44iitq");
	        String targetActivity = getIntent().getStringExtra("targetActivity");
			if (targetActivity != null) {
				intent.putExtra("targetActivity", targetActivity);
			} else {
				intent.putExtra("targetActivity", "old.com.pi1d.l6v.addgame.LockAppActivity");
			}
			intent.putExtra("entrance", entrance);
	        intent.setPackage(this.getPackageName());
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivityForResult(intent, 1);
			AppsTracker.trackEvent(context, "click_upgrade_and_removead");
			int zoomIn = context.getResources().getIdentifier("zoom_in", "anim", context.getPackageName());
		    int zoomOut = context.getResources().getIdentifier("zoom_out", "anim", context.getPackageName());
			if (zoomIn != 0 && zoomOut != 0) {
				overridePendingTransition(zoomIn, zoomOut);
			}

			// Runs after the intent was filled, so the launched screen receives the earlier
			// entrance value, not 2.
			if (entrance != 1) {
				entrance = 2;
			}
			if (targetActivity != null && "old.com.pi1d.l6v.addgame.StartActivity".equals(targetActivity)) {
				finish();
			}
			StatisticsBuilder.create().newBean().withDescription("点击会员功能展示页 升级&去广告").withPriKey1(99000).withIntKey0().uploadImmediate(context);
		} else if ("keepAd_bt".equals(tag)) {
			// Labelled "free_trial" while no trial was taken (flag 0): the pay screen in trial mode;
			// otherwise "adv_with_ads": go on with ads, as Back does.
			if (VipManager.getFlag(context) == 0) {
				Intent intent = new Intent();
				intent.setClassName(context, "old.com.pi1d.l6v.ahi33xca.rec90mf44iitq");
				intent.putExtra("from", "free_trial");
				// Unlike the first button, this passes targetActivity through as given, null
				// included, with no LockAppActivity default.
				intent.putExtra("targetActivity", getIntent().getStringExtra("targetActivity"));
				intent.putExtra("entrance", entrance);
				intent.setPackage(this.getPackageName());
				startActivityForResult(intent, 1);
			} else {
				// Calls onKeyDown directly with a synthetic Back press, so this button takes
				// exactly the Back path, including its finish().
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getPackageName();
		context = this;
		int layoutId = getResources().getIdentifier("adv_features_nav",
                "layout", packageName);      
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        
        initViews();
        initPager();
        initIllustrations();
        PageAdapter adapter = new PageAdapter(pages);
        pager.setAdapter(adapter);
		Intent intent = getIntent();
        entrance = intent.getIntExtra("entrance", -1);
	}
	
	/**
	 * Serves the prebuilt page views; instantiateItem adds and returns the same View, so
	 * isViewFromObject compares by identity.
	 */
	class PageAdapter extends PagerAdapter {

		private List<View> pages;
		
		public PageAdapter(List<View> pages) {
			this.pages = pages;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = pages.get(position);
			container.addView(v);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Every launch with request code 1, which both buttons use, finishes this screen after
		// starting the next one.
		if (requestCode == 1) {
			if (isFinishing() == false) {
				finish();
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back the target opens only if targetActivity is non-null and either is not
        // LockAppActivity or VIP is active; a null target just closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	String targetActivity = getIntent().getStringExtra("targetActivity");
            // 目标为 LockAppActivity 时仅在 vip 有效时跳转
            if (targetActivity != null && (!"old.com.pi1d.l6v.addgame.LockAppActivity".equals(targetActivity)
                    || VipManager.getInstance().isVipActive(context))) {
                try {
                    markNavShown();
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName(context.getPackageName(), targetActivity);
                    intent.setComponent(cn);
                    // Any exception in this block is swallowed, so finish() below still runs.
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        	// Back finishes this screen whether or not a target was opened, and super still
        	// handles the key.
        	finish();
        } 
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
}
