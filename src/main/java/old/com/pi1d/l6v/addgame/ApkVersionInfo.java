/*
 * Builds a JSON list of the package names known to the app, each with its version code and whether
 * it supports 64-bit, and reads the version code of the package named after this app plus ".b64".
 * A single instance holds the application context.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import old.com.platform.game.GameHelper;
import old.com.crashlog.PlatSdk;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apk版本根据包名查找信息
 */
public class ApkVersionInfo {
	
	public static String checkUrl = "https://update.example/chkversion.php";
	private Context context;

	private static ApkVersionInfo instance;
	private static String mModeTag;
	public static int mode = 1;
	
	
	private ApkVersionInfo(Context context) {
		// Keeps the application context, so the singleton does not hold on to the caller's
		// activity.
		this.context = context.getApplicationContext();
	}
	
	public static ApkVersionInfo getInstance(Context context) {
		// Created on the first call; later calls ignore their context argument.
		if (instance == null) {
			instance = new ApkVersionInfo(context);
		}
		return instance;
	}


	/**
	 * Return the version code of the package named after this one with ".b64" appended,
	 * or -1 if it is not installed.
	 */
	public int getVersionCode() {
		int verCode = -1;
		try {
			String pkgName = context.getPackageName() + ".b64";
			verCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 获取软件列表json串
	 */
	public String buildAppListJson(Context context,String pkg) {
		Log.d("ApkVersionInfo", "getAllMultiAppListStr");
		int user ;
		user = PlatSdk.getMaxUid(context);
		List<String> pkgs = new ArrayList<>();
		// User ids run from 0 up to and including getMaxUid, and each user's list is merged in
		// with duplicates dropped through contains.
		for (int i = 0; i <= user; i++) {
			ArrayList<AppInfo> data = InitialData.getInstance(context).getAppList(-1,i);
			for (int j = 0; j < data.size();j++) {
				String packageName = data.get(j).getAppPackageName();
				if (!pkgs.contains(packageName)) {
					pkgs.add(packageName);
				}
			}
		}
		// Default apps are merged after the per-user lists and the pkg argument last, so the JSON
		// order is users first, then defaults, then pkg.
		ArrayList<AppInfo> defaultApp = InitialData.getInstance(context).getAppList(1);
		if (defaultApp != null && defaultApp.size() > 0) {
			for (int i = 0; i < defaultApp.size(); i++) {
				String packageName = defaultApp.get(i).getAppPackageName();
				if (!pkgs.contains(packageName)) {
					pkgs.add(packageName);
				}
			}
		}
		if (!TextUtils.isEmpty(pkg)) {
			if (!pkgs.contains(pkg)) {
				pkgs.add(pkg);
			}
		}

		JSONArray appArray = new JSONArray();
		for (int i = 0; i < pkgs.size(); i++) {
			final JSONObject jsonObject = new JSONObject();
			String packageName = pkgs.get(i);
			// Empty names are skipped, and a failure while reading one package's version or ABI
			// drops only that entry.
			if (!TextUtils.isEmpty(packageName)) {
				try {
					jsonObject.put("pkg", packageName);
					jsonObject.put("ver", GameHelper.getVersionCode(context, packageName));
					jsonObject.put("abi", Arm64Utils.isAbiSupported(context, packageName) ? 64 : 32); // 该包名是否支持64
					appArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Logger2.logInfo("ApkVersionInfo", "getUrlPath: end app list " + appArray.toString());
		// Returns an empty string, not "[]", when no entry was added.
		return appArray.length() == 0 ? "" : appArray.toString();
	}

}
