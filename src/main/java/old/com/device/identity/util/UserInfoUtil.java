/*
 * Resolves the device's Android ID and IMEI and keeps them in three layers: a per-process static
 * cache, the "dualaid_phone_info" shared preferences, and an XML file named ".phoneInfo.cfg" in a
 * hidden package-named directory. Each lookup tries the cache, then the preferences, then the
 * file, and finally the system sources (Settings.Secure, TelephonyManager). Values found in a
 * lower layer are copied up into the preferences and the file. Only the process whose name equals
 * the package name reaches the write-back paths; other processes read the file and fall back to
 * system sources. File saves and preference fallbacks share the class lock. A userId is carried
 * alongside, taken from the "userInfo" preferences.
 */
package old.com.device.identity.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class UserInfoUtil {
	/**
	 * Read only by the logging loop in saveUserInfoMapToFile, so userId is not logged there even
	 * though it is saved.
	 */
	public static final String[] FILE_KEYS = new String[]{"aid", "imei"};
	/**
	 * Empty means unresolved. A null or empty result is stored as is, so the next call repeats the
	 * whole lookup.
	 */
	public static String aidCache = "";
	public static String imeiCache = "";

	public static String getAndroidId(Context context) {
		logDebug("getAndroidId: start");
		String aid;
		if (TextUtils.isEmpty(aidCache)) {
			aid = getSpValue(context, "aid");
			if (TextUtils.isEmpty(aid)) {
				String processName = getProcessName(context);
				boolean isMainProcess = context.getPackageName().equals(processName);
				logDebug("getAndroidId: " + processName);
				logDebug("getAndroidId: isMainProcess = " + isMainProcess);
				// Secondary processes read the file with both flags false, so nothing is written
				// to preferences or the file, then fall back to Settings. The early return keeps
				// the write-back steps below to the main process.
				if (!isMainProcess) {
					Map userInfoMap = null;
					File phoneInfoFile = getDefaultUserInfoFile(context);
					if (phoneInfoFile != null && phoneInfoFile.exists()) {
						userInfoMap = readUserInfoMapFromFile(context, false, false, null);
						if (userInfoMap != null) {
							aid = (String) userInfoMap.get("aid");
						}
					}

					if (TextUtils.isEmpty(aid)) {
						aid = getAndroidIdFromSettings(context);
					}

					aidCache = aid;
					logDebug("getAndroidId: end");
					return aid;
				}
			}

			// With nothing in preferences, getUserInfoMap(..., true) writes every value it finds
			// into preferences and rewrites the file if any key was missing from it.
			if (TextUtils.isEmpty(aid)) {
				Map<String, String> userInfoMap = getUserInfoMap(context, true);
				logDebug("getAndroidId: userInfoMap = " + userInfoMap);
				if (userInfoMap != null) {
					aid = (String) userInfoMap.get("aid");
				}
			} else {
				// Preferences already hold the ID but the file is gone. The read with false still
				// writes found values to preferences but never saves the file, so the explicit
				// save after putting the ID recreates it.
				File phoneInfoFile = getDefaultUserInfoFile(context);
				if (phoneInfoFile != null && !phoneInfoFile.exists()) {
					String processName = getProcessName(context);
					boolean isMainProcess = context.getPackageName().equals(processName);
					logDebug("getAndroidId: isMainProcess2 = " + isMainProcess);
					if (isMainProcess) {
						Map userInfoMap = getUserInfoMap(context, false);
						if (userInfoMap != null) {
							userInfoMap.put("aid", aid);
							saveUserInfoMapToSp(context, userInfoMap);
						}
					}
				}
			}

			aidCache = aid;
		} else {
			aid = aidCache;
		}

		logDebug("getAndroidId: end");
		return aid;
	}

	public static String getImei(Context context, String pkgName) {
		logDebug("getImei: start");
		String imei;
		if (TextUtils.isEmpty(imeiCache)) {
			imei = getSpValue(context, "imei");
			String contextPackageName = context.getPackageName();
			// True only when the requested package is this app, which limits every IMEI file write
			// to the app's own file.
			boolean notifyFile = contextPackageName.equals(pkgName);
			if (TextUtils.isEmpty(imei)) {
				String processName = getProcessName(context);
				boolean isMainProcess = contextPackageName.equals(processName);
				logDebug("getImei: " + processName);
				logDebug("getImei: isMainProcess = " + isMainProcess);
				if (!isMainProcess) {
					Map userInfoMap = null;
					// pkgName picks whose file is read; another package's file is read if it
					// exists but is never created here.
					File phoneInfoFile = getPhoneInfoFile(context, pkgName);
					if (phoneInfoFile != null && phoneInfoFile.exists()) {
						userInfoMap = readUserInfoMapFromFile(context, false, false, pkgName);
						if (userInfoMap != null) {
							imei = (String) userInfoMap.get("imei");
						}
					}

					if (TextUtils.isEmpty(imei)) {
						imei = getDeviceImei(context);
					}

					imeiCache = imei;
					logDebug("getImei: end");
					return imei;
				}
			}

			logDebug("notifyFile = " + notifyFile);
			if (TextUtils.isEmpty(imei)) {
				// Preferences are always updated; the file is rewritten only for the app's own
				// package and only when some key was missing from it.
				Map<String, String> userInfoMap = readUserInfoMapFromFile(context, notifyFile, true, pkgName);
				logDebug("getImei: userInfoMap = " + userInfoMap);
				if (userInfoMap != null) {
					imei = (String) userInfoMap.get("imei");
				}
			} else {
				File phoneInfoFile = getPhoneInfoFile(context, pkgName);
				if (phoneInfoFile != null && !phoneInfoFile.exists()) {
					String processName = getProcessName(context);
					boolean isMainProcess = context.getPackageName().equals(processName);
					logDebug("getImei: isMainProcess2 = " + isMainProcess);
					if (isMainProcess) {
						// Passing false leaves saving to the explicit call below, after the IMEI
						// is put into the map.
						Map userInfoMap = readUserInfoMapFromFile(context, false, true, pkgName);
						if (userInfoMap != null) {
							userInfoMap.put("imei", imei);
							if (notifyFile) {
								saveUserInfoMapToFile(context, userInfoMap, pkgName);
							}
						}
					}
				}
			}
			imeiCache = imei;
		} else {
			imei = imeiCache;
		}
		logDebug("getImei: end");
		return imei;
	}

	/**
	 * Every caller passes an empty value, so the lookup always runs. The map is mutated in place
	 * and returned. If no source yields a value, the key is put with null or empty, and the later
	 * save skips it.
	 */
	private static Map<String, String> synchronizeSpAndFile(Context context, Map<String, String> userInfoMap, String key, String value, boolean putSp) {
		synchronized (UserInfoUtil.class) {
			if (TextUtils.isEmpty(value)) {
				String spValue = getSpValue(context, key);
				logDebug("synchronizedSpAndFile: valueFromSp = " + key + ", value = " + value);
				if (TextUtils.isEmpty(spValue)) {
					// Nothing stored yet: fall back to the system source for this key
					spValue = null;
					// Each key has its own system source. userId comes from a separate "userInfo"
					// preferences file under "uid", and unknown keys stay null.
					switch (key) {
						case "aid":
							spValue = getAndroidIdFromSettings(context);
							break;
						case "userId":
							spValue = context.getSharedPreferences("userInfo", 
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 
                                    Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).
                                            getString("uid", null);
							break;
						case "imei":
							spValue = getDeviceImei(context);
							break;
						default:
					}

					logDebug("synchronizedSpAndFile: value = " + spValue);
					// Here putSp means write to preferences. readUserInfoMapFromFile passes its
					// putFile flag into this slot.
					if (!TextUtils.isEmpty(spValue) && putSp) {
						putSpValue(context, key, spValue);
					}
				}

				userInfoMap.put(key, spValue);
			}

			return userInfoMap;
		}
	}

	public static Map<String, String> getUserInfoMap(Context context, boolean putSp) {
		return readUserInfoMapFromFile(context, putSp, true, null);
	}

	/**
	 * Despite the names, putSp decides whether the file is rewritten, and then only when a key was
	 * missing. putFile decides whether preferences are written, both for missing keys filled by
	 * fallback and for keys present in the file.
	 */
	public static Map<String, String> readUserInfoMapFromFile(Context context, boolean putSp, boolean putFile, String pkgName) {
		File userInfoFile = createUserInfoFile(context, pkgName);
		HashMap userInfoMap = new HashMap();
		boolean notifyFile = false;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new FileInputStream(userInfoFile), "utf-8");

			// Event code 1 is END_DOCUMENT and 2 is START_TAG. The root userInfo tag and unknown
			// tags fall through, and nextText reads an element's text. A parse error leaves
			// whatever keys were read before it.
			for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
				switch (eventType) {
					case 0:
					default:
						break;
					case 2:
						String name = parser.getName();
						String value;
						if ("aid".equals(name)) {
							value = parser.nextText();
							logDebug("getUserInfoMapFromFile: androidId = " + value);
							userInfoMap.put("aid", value);
						} else if ("userId".equals(name)) {
							value = parser.nextText();
							logDebug("getUserInfoMapFromFile: userId = " + value);
							userInfoMap.put("userId", value);
						} else if ("imei".equals(name)) {
							value = parser.nextText();
							logDebug("getUserInfoMapFromFile: imei = " + value);
							userInfoMap.put("imei", value);
						}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A file that cannot be opened or read to its end still gets the fallback lookups
			String aid = (String) userInfoMap.get("aid");
			// For example, if the file held only aid, aid is copied to preferences when putFile is
			// set, userId and imei are looked up, notifyFile becomes true, and the file is
			// rewritten when putSp is set.
			if (TextUtils.isEmpty(aid)) {
				synchronizeSpAndFile(context, userInfoMap, "aid", "", putFile);
				notifyFile = true;
			} else if (putFile) {
				putSpValue(context, "aid", aid);
			}

			String userId = (String) userInfoMap.get("userId");
			if (TextUtils.isEmpty(userId)) {
				synchronizeSpAndFile(context, userInfoMap, "userId", "", putFile);
				notifyFile = true;
			} else if (putFile) {
				putSpValue(context, "userId", userId);
			}

			String imei = (String) userInfoMap.get("imei");
			if (TextUtils.isEmpty(imei)) {
				synchronizeSpAndFile(context, userInfoMap, "imei", "", putFile);
				notifyFile = true;
			} else if (putFile) {
				putSpValue(context, "imei", imei);
			}

			// A file that already held all three keys is not rewritten.
			if (putSp && notifyFile) {
				saveUserInfoMapToFile(context, userInfoMap, pkgName);
			}

		return userInfoMap;
	}

	private static void putSpValue(Context context, String key, String value) {
		// MODE_MULTI_PROCESS on Honeycomb and later makes other processes reload the file, and
		// commit writes synchronously.
		context.getSharedPreferences("dualaid_phone_info",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                            Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).
                                    edit().putString(key, value).commit();
	}

	/**
	 * Writes only the app's own default file. The class lock is reentrant, so the nested lock in
	 * saveUserInfoMapToFile does not block.
	 */
	private static void saveUserInfoMapToSp(Context context, Map<String, String> userInfoMap) {
		synchronized (UserInfoUtil.class) {
			saveUserInfoMapToFile(context, userInfoMap, null);
		}
	}

	private static void saveUserInfoMapToFile(Context context, Map<String, String> userInfoMap, String pkgName) {
		synchronized (UserInfoUtil.class) {
			logDebug("saveValueToUserInfoFile: " + userInfoMap);
			if (userInfoMap != null) {
                String key;
                // Logs each file key with its current value
                for (int i = 0; 
                        i < FILE_KEYS.length; 
                        logDebug("saveValueToUserInfoFile: " + key + ": " + userInfoMap.get(key))) {
                    key = FILE_KEYS[i];
                    i++;
                }
				File userInfoFile = createUserInfoFile(context, pkgName);
				XmlSerializer serializer = Xml.newSerializer();

				try {
					// Truncates the file and writes, for example,
					// <userInfo><aid>…</aid><imei>…</imei></userInfo>. Empty values are omitted,
					// so an empty map yields a bare userInfo element.
					FileOutputStream fos = new FileOutputStream(userInfoFile);
					serializer.setOutput(fos, "utf-8");
					serializer.startDocument("utf-8", true);
					serializer.startTag((String)null, "userInfo");
					String aid = (String) userInfoMap.get("aid");
					if (!TextUtils.isEmpty(aid)) {
						serializer.startTag((String)null, "aid");
						serializer.text(aid);
						serializer.endTag((String)null, "aid");
					}

					String userId = (String) userInfoMap.get("userId");
					if (!TextUtils.isEmpty(userId)) {
						serializer.startTag((String)null, "userId");
						serializer.text(userId);
						serializer.endTag((String)null, "userId");
					}

					String imei = (String) userInfoMap.get("imei");
					if (!TextUtils.isEmpty(imei)) {
						serializer.startTag((String)null, "imei");
						serializer.text(imei);
						serializer.endTag((String)null, "imei");
					}

					serializer.endTag((String)null, "userInfo");
					serializer.endDocument();
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private static void logDebug(String text) {
		if (PhoneInfo.enableFlag) {
			Log.d("UserInfoUtil", "MSG: " + text);
		}

	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return state.equals("mounted");
	}

	public static String getAndroidIdFromSettings(Context context) {
		// Returns null for a null context.
		return context != null ? Settings.Secure.getString(context.getContentResolver(), "android_id") : null;
	}

	public static String getInfoDirPath(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			packageName = context.getPackageName();
		}

		String infoDirPath = null;
		// For package com.example.app with storage at /storage/emulated/0, this gives
		// /storage/emulated/0/.com.example.app/. Otherwise it falls back to
		// /data/data/com.example.app/.
		if (isExternalStorageMounted()) {
			String sdPath = Environment.getExternalStorageDirectory().toString();
			infoDirPath = sdPath + "/." + packageName + "/";
		}

		if (infoDirPath == null) {
			infoDirPath = "/data/data/" + packageName + "/";
		}

		return infoDirPath;
	}

	public static String getDeviceImei(Context context) {
		String imei = "";

		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
			// Before Android O, getDeviceId is used, giving null if the service is missing. From O
			// on, getImei is tried, then getMeid when that is empty.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				imei = tm != null ? tm.getDeviceId() : null;
			} else {
				imei = tm.getImei();
				if (imei == null || imei.length() == 0) {
					imei = tm.getMeid();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing phone permission, is swallowed and returns whatever
			// was assigned so far, often the initial "".
			e.printStackTrace();
		}

		return imei;
	}

	private static String getSpValue(Context context, String key) {
		// Returns "" when the key is absent, which callers treat as unresolved.
		return context.getSharedPreferences("dualaid_phone_info",
					Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
							Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).
								getString(key, "");
    }

	private static File getPhoneInfoFile(Context context, String pkgName) {
		String filePath = getInfoDirPath(context, pkgName) + ".phoneInfo.cfg";
		File file = new File(filePath);
		return file;
	}

	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager am = (ActivityManager)context.getSystemService("activity");
		// The first choice is matching this pid among running processes. The list may be null, in
		// which case ps is used.
		List ProcessInfoList = am.getRunningAppProcesses();
		if (ProcessInfoList != null) {
			Iterator iterator = ProcessInfoList.iterator();

			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator.next();
				if (info.pid == pid) {
					processName = info.processName;
					return processName;
				}
			}
		}

		// Fall back to the last column of the second "ps" output line
		BufferedReader reader = null;
		Process exec = null;

		String[] array;
		try {
			exec = Runtime.getRuntime().exec("ps " + pid);
			reader = new BufferedReader(new InputStreamReader(exec.getInputStream()));

			try {
				// The first line is the ps header; the second describes the process, and its last
				// whitespace-separated column is taken as the name.
				if (reader.readLine() != null) {
					String line = reader.readLine();
					if (line != null) {
						array = line.split("\\s+", 2147483647);
						processName = array[array.length - 1];
						return processName;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (exec != null) {
				exec.destroy();
			}

		}

		// Null when both the list lookup and ps give nothing.
		return processName;
	}

	private static File getDefaultUserInfoFile(Context context) {
		return getPhoneInfoFile(context, null);
	}

	private static File createUserInfoFile(Context context, String pkgName) {
		File userInfoFile = getPhoneInfoFile(context, pkgName);
		String packageName = context.getPackageName();
		Log.d("UserInfoUtil", "getUserInfoFileAndMkdir: pkgName = " + pkgName + ", packageName = " + packageName);
		// Reduces to an empty pkgName or one equal to this app's package. Only then are the
		// directory and empty file created; other packages get the path unchanged.
		if (TextUtils.isEmpty(pkgName) || !TextUtils.isEmpty(pkgName) && packageName.equals(pkgName)) {
			if (userInfoFile != null && !userInfoFile.exists()) {
				if (!userInfoFile.getParentFile().exists()) {
					userInfoFile.getParentFile().mkdirs();
				}

				try {
					userInfoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return userInfoFile;
	}
}
