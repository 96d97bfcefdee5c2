/*
 * Keeps app packages in sync with copies installed into per-slot plugin directories under the
 * app's data path: slot 0 uses the "gameplugins" directory itself and slot n its subdirectory n.
 * For each listed package found there, it reinstalls into the slot when the slot has no plugin
 * record and the host copy's apk path differs. checkEnvironmentForLoginSdk makes sure the login
 * SDK packages a game needs exist and suit the device ABI in that slot, installing them on an IO
 * thread or showing a dialog. Every path of that method ends with exactly one onFinish call.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import old.com.crashlog.PlatSdk;
import old.com.platform.game.GameHelper;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class UpdateChecker{
	/**
	 * Passing this slot makes checkPkgUpdate scan slots 0 through PlatSdk.getMaxUid inclusive.
	 */
	public static int ALL_SLOTS = -1;

	public interface CheckCallback{
		void onStart(boolean needWait);
		void onFinish(boolean finish);
	}

	/**
	 * Set before the IO task starts and cleared when it ends, so a request made while a scan is
	 * running is dropped rather than queued.
	 */
	private boolean updating;
	private static UpdateChecker instance;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private UpdateChecker(){

	}

	public static UpdateChecker getInstance(){
		if(instance == null){
			synchronized(UpdateChecker.class){
				if(instance == null){
					instance = new UpdateChecker();
				}
			}
		}
		return instance;
	}

	public void checkPkgUpdateAsync(final Context context, final String[] pkgList, final int slot){
		Log.d("CheckUpdateUtil", "checkPkgUpdateAsyn: ");
		if(!updating){
			updating = true;
			ThreadPoolRecycler.executeIo(new Runnable(){
				@Override
				public void run(){
					checkPkgUpdate(context, pkgList, slot);
					updating = false;
				}
			});
		}
	}

	public void checkPkgUpdate(Context context, String[] pkgList, int slot){
		Log.d("CheckUpdateUtil", "checkPkgUpdate: ");
		if(GameHelper.isPtLoaded()){
			GameHelper sdk = GameHelper.getIntance();
			sdk.init(context);
			String pluginPath = "/data/data/" + context.getPackageName() + "/gameplugins/";
			int start;
			int end;
			if(slot == ALL_SLOTS){
				start = 0;
				end = PlatSdk.getMaxUid(context);
			}else{
				start = slot;
				end = slot;
			}
			for(int i = start; i <= end; i++){
				// Slot 2 gives ".../gameplugins/2/" and slot 0 the root; a slot whose directory is
				// missing is skipped.
				String slotStr = (i > 0) ? i + File.separator : "";
				if(!new File(pluginPath + slotStr).exists()){
					continue;
				}
				for(String pkg : pkgList){
					File pkgFile = new File(pluginPath + slotStr + pkg);
					if(pkgFile.exists()){
						// When the package's ABI is not suitable, it is only reinstalled if
						// AssistantHelper reports its helper installed.
						boolean checkArm = CommonDataUtil.isAbiSuitable(context, pkg);
						Log.d("CheckUpdateUtil", "checkPkgUpdate: checkArm = " + checkArm);
						if(!checkArm){
							boolean b32Installed = AssistantHelper.isInstalled(context);
							if(b32Installed){
								reinstallIfNeeded(context, i, sdk, pkg);
							}
						}else{
							reinstallIfNeeded(context, i, sdk, pkg);
						}
					}
				}
			}
		}
	}

	public void checkPkgUpdate(Context context, int slot){
		checkPkgUpdate(context, GameHelper.googleServicePackages, slot);
	}

	public void checkPkgUpdateAsync(Context context, int slot){
		checkPkgUpdateAsync(context, GameHelper.googleServicePackages, slot);
	}

	private void reinstallIfNeeded(Context context, int slot, GameHelper sdk, String pkg){
		// Nothing happens when the slot already has a plugin record or the host apk path is empty
		// or missing; the install result is only logged.
		boolean pluginInstalled = CommonUtil.isPluginInstalled(slot, pkg);
		if(!pluginInstalled){
			boolean reMake = needsReinstall(context, pkg, slot);
			Log.d("CheckUpdateUtil", "checkNeedreInstall: pkg =" + pkg + " reMake = " + reMake);
			if(reMake){
				String path = sdk.getInstalledApkPath(pkg);
				if(!TextUtils.isEmpty(path) && new File(path).exists()){
					boolean ret = PlatSdk.getInstance().installGameChecked(context, path, false, slot, false);
					Log.d("CheckUpdateUtil", "checkNeedreInstall: ret = " + ret);
				}
			}
		}
	}

	private PackageManager packageManager;

	/**
	 * Returns true when the slot has no package info but the host does, or both exist with
	 * different sourceDir, for example after the host installed a newer apk at a new path; a host
	 * without the package always gives false.
	 */
	public boolean needsReinstall(Context context, String packageName, int slot){
		PackageInfo pkg = null;
		try{
			pkg = BroadcastHelper.getInstance().getPackageInfo(slot, packageName, 0);
		}catch(Exception e){
			e.printStackTrace();
		}

		PackageInfo info = null;
		try{
			// Cached from the application context on first use and shared by later calls.
			if(packageManager == null){
				packageManager = context.getApplicationContext().getPackageManager();
			}
			info = packageManager.getPackageInfo(packageName, 0);
		}catch(Exception e){
			e.printStackTrace();
		}

		Log.d("CheckUpdateUtil", "checkNeedReMake: info = " + pkg + " newInfo = " + info);
		if(pkg == null){
			if(info != null){
				return true;
			}
		}else{
			if(info != null && !TextUtils.equals(info.applicationInfo.sourceDir, pkg.applicationInfo.sourceDir)){
				return true;
			}
		}
		return false;
	}

	public void checkEnvironmentForLoginSdk(final Context context, final int slot, final String pkg, final CheckCallback callback){
		checkEnvironmentForLoginSdk(context, slot, pkg, callback, null);
	}

	/**
	 * For each index of GameHelper.loginActivities it reads GameHelper.sharePackages at the same
	 * index, so that array must be at least as long.
	 */
	public void checkEnvironmentForLoginSdk(final Context context, final int slot, final String pkg, final CheckCallback callback, Arm64Utils.CancelCallback cancelCallback){
		Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: " + slot + ", " + pkg);
		if(context != null && pkg != null){
			for(int i = 0; i < GameHelper.loginActivities.length; i++){
				boolean needPreInstall = GameHelper.isLoginSdkLaunchable(context, pkg, i);
				Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: " + needPreInstall + ", " + GameHelper.loginActivities[i]);
				String sdkPkgName = GameHelper.sharePackages[i];
				if(needPreInstall){
					// Index 0 switches to a fallback package name when the first package has no
					// launch intent.
					if(i == 0){
						//检查facebook客户端
						PackageManager packageManager = context.getPackageManager();
						Intent intent = null;
						try{
							intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
						}catch(Exception e){
							Log.e("CheckUpdateUtil", "checkEnvironmentForLoginSdk: " + e.getMessage());
						}
						if(intent == null){
							sdkPkgName = "com.facebook.orca";
						}
					}
					String pluginPath = "/data/data/" + context.getPackageName() + "/gameplugins/";
					if(slot > 0){
						pluginPath = pluginPath + slot + "/";
					}
					Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: " + pluginPath + ", " + sdkPkgName);
					// A slot without a plugin directory skips the checks for this entry and moves
					// on.
					if(new File(pluginPath).exists()){
						File file = new File(pluginPath + sdkPkgName);
						boolean exists = file.exists();
						Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: exists = " + exists);
						if(!exists){
							// The IO path reports onStart(true) and onFinish(true) on the main
							// thread and returns at once, so later entries are not checked in this
							// call.
							if(AssistantHelper.isInstalled(context)){
								ThreadPoolRecycler.executeIo(new Runnable(){
									@Override
									public void run(){
										mainHandler.post(new Runnable(){
											@Override
											public void run(){
												if(callback != null){
													callback.onStart(true);
												}
											}
										});
										GameHelper sdk = GameHelper.getIntance();
										sdk.checkAndImportLoginSdk(context, pkg, slot, false, false);
										mainHandler.post(new Runnable(){
											@Override
											public void run(){
												if(callback != null){
													callback.onFinish(true);
												}
											}
										});
									}
								});
								return;
							}else{
								String msg = ResourceUtil.getString2(context, "login_sdk_need_32bit");
								Arm64Utils.showInstallB32Dialog(context, msg, cancelCallback);
								if(callback != null){
									callback.onFinish(false);
								}
								return;
							}
						}
						// The SDK directory exists here; its ABI decides between the upgrade
						// dialog, a background install, or the install dialog.
						boolean abiIsSuitable = CommonDataUtil.isAbiSuitable(context, sdkPkgName);
						Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: abiIsSuitable = " + abiIsSuitable);
						if(!abiIsSuitable){
							boolean abiInRecord = Arm64Utils.isInWhiteList(context, sdkPkgName);
							Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: inwhiteList = " + abiInRecord);
							if(abiInRecord){
								Arm64Utils.showUpgradeDialog(context, sdkPkgName, true, null);
								if(callback != null){
									callback.onFinish(false);
								}
								return;
							}else if(AssistantHelper.isInstalled(context)){
								// Key example: package p in slot 2 is recorded as "install_p_2";
								// once set, this entry passes and the loop continues.
								boolean installed = SpUtil.get(context, "pkg_list_for_b64", "install_" + sdkPkgName + "_" + slot, false);
								Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: installed = " + installed);
								if(!installed){
									final String finalSdkPkgName = sdkPkgName;
									final String apkPath = CommonDataUtil.getInstalledApkPath(context, sdkPkgName);
									ThreadPoolRecycler.executeIo(new Runnable(){
										@Override
										public void run(){
											mainHandler.post(new Runnable(){
												@Override
												public void run(){
													if(callback != null){
														callback.onStart(true);
													}
												}
											});
											boolean ret = PlatSdk.getInstance().installGameChecked(context, apkPath, false, slot, false);
											Log.d("CheckUpdateUtil", "checkEnvironmentForLoginSdk: ret = " + ret);
											if(ret){
												// Recorded only on success, so a failed install is
												// tried again on the next check.
												SpUtil.put(context, "pkg_list_for_b64", "install_" + finalSdkPkgName + "_" + slot, true);
											}
											mainHandler.post(new Runnable(){
												@Override
												public void run(){
													if(callback != null){
														callback.onFinish(true);
													}
												}
											});
										}
									});
									return;
								}
							}else{
								String msg = ResourceUtil.getString2(context, "login_sdk_need_32bit");
								Arm64Utils.showInstallB32Dialog(context, msg, cancelCallback);
								if(callback != null){
									callback.onFinish(false);
								}
								return;
							}
						}
					}
				}
			}
			// Reached when no entry needed work; unlike the background paths, this onFinish runs
			// on the calling thread.
			if(callback != null){
				callback.onFinish(true);
			}
			return;
		}
		// A null context or package skips every check and reports success.
		if(callback != null){
			callback.onFinish(true);
		}
	}
}
