/*
 * Shows a grid of the apps that InitialData returns for list type 1, with an empty-state view, and
 * a delete mode switched through the ResultListener callback. onCreate resolves every view by
 * resource name and posts message 1. Handling message 1 registers the list-change receiver, wires
 * the back button and builds the grid adapter. Message 5 enables or disables a component,
 * depending on whether a SEND handler found through BroadcastHelper belongs to a listed package.
 * Message 6 runs the GameUtil VM init. The static appContext and deleteMode are shared by the
 * listeners, the handler and any other instance.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.IconAnimation;
import old.com.crashlog.AppListManager;

public class PrivateSpaceActivity extends Activity implements FinishListener, ResultListener {

	/**
	 * Scratch variable reused for every resource lookup. It holds whichever id was looked up last.
	 */
	private int layoutId;
	private ImageView backButton;
	private GridView appGrid;
	private AppShortcutGridAdapter gridAdapter ;
	private View appListView;
	private View noAppsView;
	private View titleView;
	/**
	 * Set to this activity in onCreate and used by the listeners, the handler and the receiver.
	 * The add button's click listener casts it back to Activity.
	 */
	private static Context appContext;
	/**
	 * Written only by onResult. It is read by the back key handler and the grid's touch listener.
	 */
	public static boolean deleteMode;
	private ImageView noAppsImage;
	private Button addButton;
	private ImageView bannerImage;
	private String packageName = null;
	private AnimatedScrollView scrollContainer;
	/**
	 * Read once in onCreate, to set arg1 of message 1.
	 */
	public static boolean allowShow = false;
	/**
	 * ResourceLookup suffix saved in onResume and put back in onPause.
	 */
	String pendingToken;
	/**
	 * Stops onResume from queuing a second message 6 before the handler has run the first.
	 */
	private boolean loadPending = false;

	private List appList = new ArrayList();


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {


		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		GlobalConfig.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getIdentifier returns 0 when no resource matches. Only some of the lookups below check
		// for that.
		layoutId = getResources().getIdentifier("ly_priv_activity", "layout", getPackageName());
		setContentView(layoutId);
		packageName = getPackageName();
		layoutId = getResources().getIdentifier("priv_title_rela", "id", packageName);
		titleView = findViewById(layoutId);
		layoutId = getResources().getIdentifier("priv_sv_container", "id", packageName);
		scrollContainer = (AnimatedScrollView) findViewById(layoutId);


		layoutId = getResources().getIdentifier("rl_priv_no_apps", "id", packageName);
		noAppsView = findViewById(layoutId);
		// Stays hidden until refreshEmptyState decides which view to show.
		noAppsView.setVisibility(View.GONE);
		layoutId = getResources().getIdentifier("priv_iv_no_apps", "id", packageName);
		noAppsImage = (ImageView) findViewById(layoutId);
		if (noAppsImage != null) {
			layoutId = getResources().getIdentifier("illustration_blank", "drawable", packageName);
			noAppsImage.setImageDrawable(getResources().getDrawable(layoutId));
		}
		layoutId = getResources().getIdentifier("priv_bt_no_apps_add", "id", packageName);
		addButton = (Button) findViewById(layoutId);
			addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent addIntent = new Intent(appContext, AddGameActivity.class);
				addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(addIntent);
				Activity activity = (Activity) appContext;
				int zoom_in = appContext.getResources().getIdentifier("zoom_in", "anim", appContext.getPackageName());
				int zoom_out = appContext.getResources().getIdentifier("zoom_out", "anim", appContext.getPackageName());
				// The transition is overridden only when both animations resolve, yet only zoom_in
				// is applied, with no exit animation.
				if (zoom_in != 0 && zoom_out != 0) {
					activity.overridePendingTransition(zoom_in, 0);
				}
				StatisticsBuilder.create().newBean().withDescription("点击私密空间主界面'添加到私密空间'").withPriKey1(97000).withPriKey2(2).upload(appContext);
			}
		});

		layoutId = getResources().getIdentifier("priv_ly_useapp", "id", packageName);
		appListView = findViewById(layoutId);

		layoutId = getResources().getIdentifier("priv_iv_grid_banner", "id", packageName);
		bannerImage = (ImageView) findViewById(layoutId);
		if (bannerImage != null) {
			layoutId = getResources().getIdentifier("illustration_sz", "drawable", packageName);
			Versioning.setBackgroundDrawable(layoutId, bannerImage, getResources());
		}
		// arg1 is allowShow inverted: true gives 0 and false gives 1. With zero delay the message
		// is handled on a later pass of the main loop, after onCreate returns.
		android.os.Message message = messageHandler.obtainMessage(1);
		int allow =  (allowShow) ? 1 : 0;
		message.arg1 = allow ^ 1 ;
		messageHandler.sendMessageDelayed(message, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The grid and adapter exist only if message 1 was handled with a valid grid id, so their
		// cleanup is skipped otherwise.
		if (appGrid != null) {
			if (gridAdapter != null) {
				unregisterReceiver(gridAdapter.receiver);
			}
			appGrid.setAdapter(null);
		}
		// appsReceiver is registered in initReceiverAndBack, when message 1 is handled.
		unregisterReceiver(appsReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode, back broadcasts "<package>.action.dele" and consumes the key, so the
		// activity stays open.
		if (KeyEvent.KEYCODE_BACK == keyCode && deleteMode) {
			Intent intent = new Intent(getPackageName() + ".action.dele");
			sendBroadcast(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Drops any pending message 1 and posts a new one with arg1 forced to 1. Handling it runs
		// initReceiverAndBack and initAppGrid again.
		messageHandler.removeMessages(1);
		android.os.Message message = messageHandler.obtainMessage(1);
		message.arg1= 1;
		messageHandler.sendMessageDelayed(message, 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The saved suffix is put back only when it was non-empty.
		if (!TextUtils.isEmpty(pendingToken)) {
			ResourceLookup.setResourceSuffix(pendingToken);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// preStartAssistant runs only when checkPermissions returns null for the default
		// permission set.
		if(AssistantHelper.checkPermissions(appContext, AssistantHelper.getDefaultPermissions(appContext), null) == null){
			AssistantHelper.preStartAssistant(appContext);
		}
		// The current suffix is saved and then blanked while this activity is in the foreground.
		pendingToken = ResourceLookup.getResourceSuffix();
		ResourceLookup.setResourceSuffix("");
		if (gridAdapter != null) {
			IconAnimation anim = gridAdapter.getIconAnimation();
			if (anim != null) {
				anim.stopAnimation2();
			}
		}
		// Queues the VM init 10 ms later. loadPending is cleared by the handler once the init has
		// been tried.
		if (!GameUtil.isPtLoaded() && !loadPending) {
			loadPending = true; 
			messageHandler.removeMessages(6);
			messageHandler.sendEmptyMessageDelayed(6, 10);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		


	}
	@Override
	protected void onStop() {
		super.onStop();
		if (gridAdapter != null) {
			IconAnimation anim = gridAdapter.getIconAnimation();
			if (anim != null) {
				anim.stopAnimation2();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			
			switch (message.what) {
			case 1:
				boolean needShowNoApps = (message.arg1 == 1) ? true : false;
				initReceiverAndBack();
				initAppGrid();
				break;
			case 5:
					PackageManager pckMan = appContext.getPackageManager();
					// arg1 1 enables the component and any other value disables it. DONT_KILL_APP
					// keeps the app process running through the change.
					if (message.arg1 == 1) {
						ComponentName componentName = new ComponentName(appContext.getPackageName(), "old.com.pi1d.l6v.cxp94hn09bzfq");
						pckMan.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					} else {
						ComponentName componentName = new ComponentName(appContext.getPackageName(), "old.com.pi1d.l6v.cxp94hn09bzfq");
						pckMan.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					}
				break;
				case 6: {
					try {
						// Loaded state is checked again because it may have changed after the
						// message was posted. A thrown exception is printed, and loadPending is
						// reset in both cases.
						if (!GameUtil.isPtLoaded()) {
							GameUtil.vmInit(appContext);
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadPending = false;
				}
				break;
			default:
				break;
			}
		}
	};

	private void initReceiverAndBack() {
		IntentFilter filter = new IntentFilter();
		// The same package plus dlistActionSuffix string is matched in appsReceiver.onReceive.
		filter.addAction(packageName + AppListManager.dlistActionSuffix);
		this.registerReceiver(appsReceiver, filter);		
		layoutId = getResources().getIdentifier("priv_iv_back", "id", packageName);
		// The back button is wired only when both the id and the view exist.
		if (layoutId != 0) {
			backButton = (ImageView) findViewById(layoutId);
			if (backButton != null) {
				layoutId = getResources().getIdentifier("button_back", "drawable", packageName);
				backButton.setImageDrawable(getResources().getDrawable(layoutId));
				backButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						PrivateSpaceActivity.this.finish();
					}
				});
			}
		}
	}

	private void initAppGrid() {
		layoutId = getResources().getIdentifier("priv_gv_useapp", "id", packageName);
		// A missing id returns here and leaves appGrid and gridAdapter null, so no grid is shown
		// and refreshEmptyState is not reached.
		if (layoutId <= 0) {
			return;
		}
		appGrid = (GridView) findViewById(layoutId);
		appGrid.requestFocus();
		if (appGrid != null) {
			appGrid.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// In delete mode, the first touch-down on the grid broadcasts
					// "<package>.action.dele" and is consumed, so it never reaches the grid
					// items.
					if (deleteMode && event.getAction() == MotionEvent.ACTION_DOWN) {
						Intent intent = new Intent(packageName + ".action.dele");
						appContext.sendBroadcast(intent);
						return true;
					}
					return false;
				}
			});
			// The adapter flags are set before setAdapter and before refreshEmptyState loads the
			// data.
			gridAdapter = new AppShortcutGridAdapter(appContext);
			gridAdapter.isPrivate = true;
			gridAdapter.needAddPlus = true;
			gridAdapter.needRecomm = false;
			List<AppInfo> appinfos = InitialData.getInstance(appContext).getAppList(1);
			// ret is the number of listed apps, or 0 when the list is null.
			int ret = -1;
			if (appinfos != null) {
				ret = appinfos.size();
			} else {
				ret = 0;
			}
			messageHandler.removeMessages(5);
			android.os.Message message = messageHandler.obtainMessage(5);
			boolean isLoveGame = false;
			if (ret > 0) {
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("*/*");
				try {
					BroadcastHelper helper = BroadcastHelper.getInstance();
					List<Integer> gameInfo = helper.getTypeList();
					for (int gameId : gameInfo) {
						List<ResolveInfo> resolveInfos = helper.queryActivities(appContext, gameId, intent);
						if (resolveInfos != null && resolveInfos.size() > 0) {
							for (ResolveInfo app : resolveInfos ) {
								boolean isGamishInstalled = false;
								// "break search" leaves this labelled if block as soon as one
								// listed app matches, skipping the remaining infos.
								search:
								if (app != null) {
									if (app.activityInfo != null) {
										for (AppInfo info : appinfos) {
											if (info != null && app.activityInfo.packageName.equals(info.getAppPackageName())) {
												isGamishInstalled = true;
												break search;
											}
										}
									}
								}
								// The first match ends the scan of the current resolve list. The
								// check below then ends the loop over BroadcastHelper ids.
								if (isGamishInstalled == true) {
									isLoveGame = true;
									break;
								}
							}
							if (isLoveGame) {
								break;
							}
						}
					}
				} catch (Exception e) {

				}
			}
			// Message 5's arg1 is set when a SEND handler from the BroadcastHelper ids matches a
			// listed package. It is sent 10 ms later and replaces any pending message 5.
			if (isLoveGame) {
				message.arg1= 1;
			} else {
				message.arg1= 0;
			}
			messageHandler.sendMessageDelayed(message, 10);

			gridAdapter.setDataChangeListener(this);
			appGrid.setAdapter(gridAdapter);
			layoutId = getResources().getIdentifier("priv_useapp_bottom_divider", "id", packageName);
			View borderLine = findViewById(layoutId);
			if (borderLine != null) {
				// This divider check runs before refreshEmptyState adds the list, and
				// refreshEmptyState checks it again afterwards.
				if (gridAdapter.getCount() > 0) {
					borderLine.setVisibility(View.VISIBLE);
				} else {
					borderLine.setVisibility(View.GONE);
				}
			}
			refreshEmptyState();
		}
	}

	private void refreshEmptyState() {
		// Adds the type 1 app list to the adapter, then updates the divider and the empty state
		// from the resulting count.
		gridAdapter.addList(InitialData.getInstance(appContext).getAppList(1));
		int layoutId = appContext.getResources().getIdentifier("priv_useapp_bottom_divider", "id", this.packageName);
		View borderLine = findViewById(layoutId);
		if (borderLine != null) {
			if (gridAdapter.getCount() > 0) {
				borderLine.setVisibility(View.VISIBLE);
			} else {
				borderLine.setVisibility(View.GONE);
			}
		}
		// More than one item is needed to show the grid, so a count of 0 or 1 shows the empty view
		// instead.
		if (gridAdapter.getCount() > 1) {
			noAppsView.setVisibility(View.GONE);
			appListView.setVisibility(View.VISIBLE);
			layoutId = getResources().getIdentifier("illustration_tab", "drawable", packageName);
			Versioning.setBackgroundDrawable(layoutId, titleView, getResources());
		} else {
			noAppsView.setVisibility(View.VISIBLE);
			layoutId = getResources().getIdentifier("home_title_bg", "color", getPackageName());
			titleView.setBackgroundColor(getResources().getColor(layoutId));
			appListView.setVisibility(View.GONE);
			// An empty list ends delete mode. The adapter is reset, and onResult(false) clears the
			// static flag and the views.
			if (deleteMode) {
				gridAdapter.setIsDelete(false);
			} 
			onResult(false);
		}
	}


	private BroadcastReceiver appsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();	

			if (action.equals(appContext.getPackageName() + AppListManager.dlistActionSuffix)) {
				int flag = intent.getIntExtra("type", 0);
				// Only broadcasts whose "type" extra equals statusDownloading go on. Any other
				// value, including a missing one (read as 0), is ignored.
				if (flag != AppListManager.statusDownloading) {

					return;
				}
				List<AppInfo> appinfos = InitialData.getInstance(appContext).getAppList(1);
				// Delay in milliseconds for message 5, the same 10 ms that initAppGrid uses.
				final int delayClearFadeStyle = 10;
				messageHandler.removeMessages(5);
				android.os.Message message = messageHandler.obtainMessage(5);
				boolean isLoveGame = false;
				if (appinfos != null && appinfos.size() > 0) {
					Intent iloverGame = new Intent(Intent.ACTION_SEND);
					iloverGame.setType("*/*");
					try {
						BroadcastHelper helper = BroadcastHelper.getInstance();
						List<Integer> gameInfo = helper.getTypeList();
						for (int gameId : gameInfo) {
							List<ResolveInfo> resolveInfos = helper.queryActivities(ctx, gameId, iloverGame);
							if (resolveInfos != null && resolveInfos.size() > 0) {
								for (ResolveInfo app : resolveInfos ) {
									boolean isGamishInstalled = false;
									search:
									if (app != null) {
										if (app.activityInfo != null) {
											for (AppInfo info : appinfos) {
												if (info != null && app.activityInfo.packageName.equals(info.getAppPackageName())) {
													isGamishInstalled = true;
													break search;
												}
											}
										}
									}
									if (isGamishInstalled == true) {
										isLoveGame = true;
										break;
									}
								}
								if (isLoveGame) {
									break;
								}
							}
						}
					} catch (Exception e) {

					}
				}
				// As in initAppGrid, the component is enabled only when a SEND handler from the
				// BroadcastHelper ids matches a listed package.
				if (isLoveGame) {
					message.arg1= 1;
				} else {
					message.arg1= 0;
				}				
				messageHandler.sendMessageDelayed(message, delayClearFadeStyle);
				// The adapter is re-attached and the empty state refreshed only when InitialData
				// returned a list.
				if (appinfos != null) {
					appGrid.setAdapter(gridAdapter);
					refreshEmptyState();
				}
			} 
		}
	};

	@Override
	public void onFinish() {
		// setPackage limits delivery of this broadcast to receivers in this app's own package.
		Intent intent = new Intent("com.excelliance.kxqp.action.init.finish");
		intent.putExtra("action","deleteUseAPP");
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}

	@Override
	public void onResult(boolean needdele) {
		// Sets the static flag read by the key and touch handlers. The grid is notified only when
		// it is a DragSortGridView, while the scroll container always is.
		deleteMode = needdele;
		if (appGrid instanceof DragSortGridView) {
			((DragSortGridView) appGrid).setDeleState(needdele);
		}
		scrollContainer.setDeleState(needdele);
	}
}
