/*
 * Decides whether the user should be asked for the install-unknown-apps permission that OBB data
 * needs, and keeps the package lists behind that choice in step with a server. The dialog methods
 * call shouldRequestObb, which checks install permission first and then the white- or blacklist
 * mode. That mode and the lists are cached in obbMode, whiteList and blackList and saved in the
 * obb_config prefs. checkObbConfig schedules getObbList, which fetches those lists, and
 * postObbList, which reports which local packages have .obb files. Both queue their work with
 * ThreadPoolRecycler.executeIo, are rate-limited by intervals in seconds sent by the server, and
 * encrypt payloads with ContentCipher.
 */
package old.com.pi1d.l6v.addgame;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.model.GetObbListResponse;
import old.com.excelliance.kxqp.model.PostObbListResponse;
import old.com.excelliance.kxqp.model.ResponseData;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObbUtil {

  /**
   * Shared instance; getInstance takes the class lock on every call, so it is created once.
   */
  private static ObbUtil instance;

  private boolean enabled = false;

  /**
   * Set when the unknown-sources settings screen is opened and read through isChecked; nothing
   * here resets it to false.
   */
  private boolean checked = false;
  /**
   * 名单模式
   */
  private Integer obbMode;
  /**
   * 生效的包名白名单
   */
  private List<String> whiteList = new ArrayList<>();
  /**
   * 生效的包名黑名单
   */
  private List<String> blackList = new ArrayList<>();

  private ObbUtil() {
  }

  public static ObbUtil getInstance() {
    synchronized (ObbUtil.class) {
      if (instance == null) {
        instance = new ObbUtil();
      }
      return instance;
    }
  }

  /**
   * Exceptions from show, for example when the window's Activity is gone, are logged rather than
   * thrown.
   */
  public void showDialog(Dialog dialog) {
    try {
      if (dialog != null && !dialog.isShowing()) {
        dialog.show();
      }
    } catch (Exception e) {
      Log.e("ObbUtil", "showDialog()", e);
    }

  }

  public void dismissDialog(Dialog dialog) {
    try {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    } catch (Exception e) {
      Log.e("ObbUtil", "dismissDialog()", e);
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * For a null pkg, or one that CommonDataUtil reports as arm64, the answer is this app's own
   * permission on API 26 and up, and true below that. Any other package is judged by the assistant
   * through getInstallPermission.
   */
  public boolean canInstallFrom(Context context, String pkg) {
    if (pkg == null || CommonDataUtil.isArm64(context, pkg)) {
      if (Build.VERSION.SDK_INT >= 26) {
        return context.getPackageManager().canRequestPackageInstalls();
      } else {
        // Android 8 以下无需请求安装权限
        return true;
      }
    } else {
      return getInstallPermission(context);
    }
  }

  /**
   * 是否应该请求obb数据安装权限
   * @param pkg 包名
   */
  public boolean shouldRequestObb(Context context, String pkg) {
    // Install permission wins, and only when it is missing does the list mode decide. For example,
    // no permission in mode 0 with pkg absent from the whitelist gives true.
    if(canInstallFrom(context, pkg)) {
      //有安装权限就不要请求obb数据对应权限
      return false;
    } else {
      //判断是否被限制安装obb数据
      return isObbRestricted(context, pkg);
    }
  }

  /**
   * Asks AssistantHelper whether installs are allowed; a null answer counts as granted.
   */
  public Boolean getInstallPermission(Context context) {
    Boolean result = AssistantHelper.canRequestPackageInstalls(context);
    if (result == null) {
      result = true;
    }
    return result;
  }

  /**
   * The same check as canInstallFrom's own-app branch, without regard to any package.
   */
  public boolean hasInstallPermission(Context context) {
    if (Build.VERSION.SDK_INT >= 26) {
      return context.getPackageManager().canRequestPackageInstalls();
    }
    return true;
  }

  /**
   * 跳转到允许安装未知来源应用的设置页面
   */
  private void openUnknownSourcesSettings(Context context, String pkg) {
    // The settings page targets this app for null or arm64 packages and the assistant package
    // otherwise, matching whose permission canInstallFrom checked.
    Uri uri;
    if (pkg == null || CommonDataUtil.isArm64(context, pkg)) {
      uri = Uri.parse("package:" + context.getPackageName());
    } else {
      uri = Uri.parse("package:" + AssistantHelper.getAssistantPackageName(context));
    }
    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    // The user went to grant the install permission: a main screen created again afterwards
    // brings back the picker (MainActivity.onCreate).
    checked = true;
  }

  /**
   * 是否限制请求obb数据安装权限，默认全限制
   * @param pkg 包名
   */
  public boolean isObbRestricted(Context context, String pkg) {
    // Null means the mode has not been read yet. It is loaded once from prefs with default 0
    // (whitelist), and later replaced by getObbList results.
    if(obbMode == null) {
      obbMode = SpUtil.get(context, "obb_config", "mode", 0);
    }
    if(obbMode == 0) {
      // The returned list is written back to the field, so the prefs copy is parsed only while the
      // cached list is empty. Example: whitelist [a, b] gives false for a and true for c.
      whiteList = getWhiteList(context);
      //白名单模式时判断是否在白名单列表内，不在白名单内则request权限
      return !whiteList.contains(pkg);
    } else if(obbMode == 1) {
      blackList = getBlackList(context);
      //黑名单模式时判断是否在黑名单列表内，在黑名单内则request权限
      return blackList.contains(pkg);
    }
    // Any mode other than 0 or 1 restricts every package.
    return true;
  }

  /**
   * Android 11以上或Android 10以上并指定{@code targetSdkVersion >= 29}生效
   */
  public void showObbDialog(final Context context, final String pkg, final ObbCallback callback) {
    // When neither version condition holds, or no request is needed, onContinue runs at once and
    // no dialog is shown.
    if (isAndroidR() || targetsAndroidQ(context)) {
      if (!shouldRequestObb(context, pkg)) {
        callback.onContinue();
        return;
      }
      Dialog dialog = new CustomNoticeDialogUtil.Builder()
              .setTitle(ResourceUtil.getString2(context, "hint"))
              .setContent(String.format(ResourceUtil.getString2(context, "dialog_obb_content"),
                      ResourceUtil.getString2(context, "app_name")))
              .setLeftText(ResourceUtil.getString2(context, "dialog_obb_cancel"))
              .setRightText(ResourceUtil.getString2(context, "dialog_obb_open"))
              .setButtonCallback(new CustomNoticeDialogUtil.ButtonCallback() {
                @Override
                public void onLeftClick(Dialog dialog) {
                  // Declining the permission still lets the caller go on through onContinue.
                  ObbUtil.this.dismissDialog(dialog);
                  callback.onContinue();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                  ObbUtil.this.dismissDialog(dialog);
                  // The settings screen is opened, which sets checked, before onOpenSettings
                  // fires.
                  ObbUtil.this.openUnknownSourcesSettings(context, pkg);
                  callback.onOpenSettings();
                }
              }).setCancelCallback(new CustomNoticeDialogUtil.CancelCallback() {
                @Override
                public void onCancel2() {
                  // Closing the dialog without a button reports onCancel.
                  callback.onCancel();
                }
              }).create(context);
      showDialog(dialog);
    } else {
      callback.onContinue();
    }
  }

  /**
   * 同上，但带有"不再提醒"选项，勾选后该包名不再弹窗
   */
  public void showObbDialogWithRemind(final Context context, final String pkg, final ObbCallback callback) {
    if (isAndroidR() || targetsAndroidQ(context)) {
      if (!shouldRequestObb(context, pkg)) {
        callback.onContinue();
        return;
      }
      // Example: pkg com.x gives the key start_no_longer_remind_com.x, and a null pkg gives
      // start_no_longer_remind_null.
      String remindKey = "start_no_longer_remind_" + pkg;
      if (SpUtil.get(context, "obb_config", remindKey, false)) {
        callback.onContinue();
        return;
      }
      // A one-element array lets the anonymous callbacks change the flag, since captured locals
      // must be effectively final.
      final boolean[] noLongerRemind = {false};
      Dialog dialog = new CustomNoticeDialogUtil.Builder()
              .setTitle(ResourceUtil.getString2(context, "hint"))
              .setContent(String.format(ResourceUtil.getString2(context, "dialog_obb_content"),
                      ResourceUtil.getString2(context, "app_name")))
              .setLeftText(ResourceUtil.getString2(context, "dialog_obb_cancel"))
              .setRightText(ResourceUtil.getString2(context, "dialog_obb_open"))
              .setButtonCallback(new CustomNoticeDialogUtil.ButtonCallback() {
                @Override
                public void onLeftClick(Dialog dialog) {
                  ObbUtil.this.dismissDialog(dialog);
                  callback.onContinue();
                  // The choice is saved only after a button press; cancelling the dialog ignores
                  // the checkbox.
                  if (noLongerRemind[0]) {
                    SpUtil.put(context, "obb_config", "start_no_longer_remind_" + pkg, true);
                  }
                }

                @Override
                public void onRightClick(Dialog dialog) {
                  ObbUtil.this.dismissDialog(dialog);
                  ObbUtil.this.openUnknownSourcesSettings(context, pkg);
                  callback.onOpenSettings();
                  if (noLongerRemind[0]) {
                    SpUtil.put(context, "obb_config", "start_no_longer_remind_" + pkg, true);
                  }
                }
              }).setShowCheckBox(true)
              .setCancelCallback(new CustomNoticeDialogUtil.CancelCallback() {
                @Override
                public void onCancel2() {
                  callback.onCancel();
                }
              }).setCheckedCallback(new CustomNoticeDialogUtil.CheckedCallback() {
                @Override
                public void onChecked(boolean isChecked) {
                  noLongerRemind[0] = isChecked;
                }
              }).create(context);
      showDialog(dialog);
    } else {
      callback.onContinue();
    }
  }

  public boolean isAndroidR() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
  }

  /**
   * Android 10以上并指定{@code targetSdkVersion >= 29}生效
   */
  public boolean targetsAndroidQ(Context context) {
    if (Build.VERSION.SDK_INT < 29) {
      return false;
    }
    // Checks the assistant package's targetSdkVersion, not this app's; missing package info counts
    // as not targeting 29.
    String pkg = AssistantHelper.getAssistantPackageName(context);
    PackageInfo packageInfo = CommonUtil.getPackageInfo2(context, pkg);
    if (packageInfo == null || packageInfo.applicationInfo == null) {
      return false;
    }
    return packageInfo.applicationInfo.targetSdkVersion >= 29;
  }

  /**
   * True once openUnknownSourcesSettings has run in this process.
   */
  public boolean isChecked() {
    return this.checked;
  }

  /**
   * Only onContinue must be implemented; the other two default to no-ops.
   */
  public abstract static class ObbCallback {

    public void onOpenSettings() {
    }
    public abstract void onContinue();

    public void onCancel() {
    }
  }

  /**
   * 拉取名单后上报本地obb列表
   */
  public void checkObbConfig(Context context) {
    // getObbList only schedules its request, so the post may run before fetched lists are stored.
    getObbListIfNeeded(context);
    postObbListIfNeeded(context);
  }

  /**
   * 低于Android 11或已有安装权限时上报
   */
  public void postObbListIfNeeded(Context context) {
    // On Android 11 and up, reporting waits until this app holds install permission.
    if (!isAndroidR() || hasInstallPermission(context)) {
      postObbList(context);
    }
  }

  /**
   * Android 11以上或targetSdkVersion >= 29时拉取名单，已有全部安装权限则跳过
   */
  public void getObbListIfNeeded(Context context) {
    if (isAndroidR() || targetsAndroidQ(context)) {
      // Skipped only when both this app's and the assistant's permission are present, since no
      // list is then needed to decide.
      if (hasInstallPermission(context) && getInstallPermission(context)) {
        return;
      }
      getObbList(context);
    }
  }

  /**
   * obb白名单/黑名单拉取
   */
  public void getObbList(final Context context) {
    Log.d("ObbUtil", "getObbList: ");
    //1.获取缓存中存储的rate,默认为1小时
    long rateTime = SpUtil.get(
        context, "obb_config", "get_interval",
        TimeUnit.HOURS.toSeconds(1));

    // The interval is stored in seconds with a default of 3600; a negative stored value falls back
    // to that default.
    if (rateTime < 0) {
      rateTime = TimeUnit.HOURS.toSeconds(1);
    }
    //上次get请求时间
    long lastGetTime =
        SpUtil.get(context, "obb_config",
            "get_last_time", 0L);
    //和当前时间比较,超过rate则可以请求
    if (Math.abs(System.currentTimeMillis() - lastGetTime) <= TimeUnit.SECONDS.toMillis(rateTime)) {
      // Example: an interval of 3600 and a last fetch 30 minutes ago give 1,800,000 ≤ 3,600,000
      // ms, so nothing is sent. abs also blocks when the clock moved back by less than the window.
      return;
    }
    ThreadPoolRecycler.executeIo(new Runnable() {
      @Override
      public void run() {
        JSONObject json = RequestParams.commonParamsJson(context);
        // This one snapshot of local packages is both sent and later used to build the complement
        // list, so both refer to the same set.
        final List<String> result = SystemAppFilter.getLocalAppPackages(context);
        try {
          json.put("user_native_list", new JSONArray(result));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        String content = json.toString();
        Logger2.logInfo("ObbUtil", "getObbList: content = " + content);
        String encryptContent = null;
        try {
          // If encryption fails, nothing is sent and the last-fetch time is unchanged, so the next
          // call retries.
          encryptContent = ContentCipher.encrypt(content);
          Logger2.logDebug("ObbUtil", "getObbList encrypt: content = " + encryptContent);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
        OkNetUtil.getInstance().postRequestDirect(ApiUrls.pkgListUrl, encryptContent,
            new OkNetUtil.ResponseCallback() {
              @Override
              public void onSuccess(String response) {
                Logger2.logDebug("ObbUtil", "getObbList onSuccess: response = " + response);
                // The fetch time is recorded on any successful reply, even one that then fails to
                // decrypt or parse, so a bad reply still waits out the interval.
                SpUtil.put(context, "obb_config",
                    "get_last_time", System.currentTimeMillis());
                ResponseData<GetObbListResponse> responseData = null;
                try {
                  String decrypt = ContentCipher.decrypt(response.trim());
                  Logger2.logDebug("ObbUtil", "getObbList parseResponse content = " + decrypt);
                  responseData = new Gson().fromJson(decrypt, new TypeToken<ResponseData<GetObbListResponse>>() { }.getType());
                } catch (Exception e) {
                  e.printStackTrace();
                }
                Logger2.logInfo("ObbUtil", "getObbList parseConfig: response = " + responseData);
                if (responseData != null) {
                  // A code other than 1 leaves rate, mode and lists as they were.
                  if (responseData.code != 1) {
                    return;
                  }
                  if (responseData.data != null) {
                    //2.存储新的rate
                    SpUtil.put(context, "obb_config",
                        "get_interval", responseData.data.rate);
                    //3.判断list是否为空
                    if (responseData.data.list != null && !responseData.data.list.isEmpty()) {
                      // An empty or missing list keeps the previous mode and lists, though the new
                      // rate has already been saved.
                      List<String> calculateList = new ArrayList<>();
                      // With obbCheck 1 the server list names packages to leave out: local [a, b,
                      // c] and server [b] give [a, c]. Otherwise the server list is used directly.
                      if (responseData.data.obbCheck == 1) {
                        //4.计算对应模式下的白名单或黑名单
                        for (String pkg : result) {
                          if (!responseData.data.list.contains(pkg)) {
                            calculateList.add(pkg);
                          }
                        }
                      } else {
                        calculateList = responseData.data.list;
                      }
                      //5.存储缓存
                      {
                        //1.模式
                        obbMode = responseData.data.obbType;
                        SpUtil.put(context, "obb_config",
                                "mode", responseData.data.obbType);
                        //2.包名列表
                        JSONArray sortedList = new JSONArray(calculateList);
                        // Only the list for the new mode is replaced; the other mode's stored list
                        // stays in prefs.
                        if(responseData.data.obbType == 0) {
                          whiteList = calculateList;
                          SpUtil.put(context, "obb_config",
                                  "white_list", sortedList.toString());
                        } else {
                          blackList = calculateList;
                          SpUtil.put(context, "obb_config",
                                  "black_list", sortedList.toString());
                        }
                      }
                    }
                  }
                }

              }

              @Override
              public void onFailure(String errorMsg) {
                Logger2.logDebug("ObbUtil", "getObbList onFailed: info = " + errorMsg);
              }
            });
      }
    });
  }

  /**
   * 获取白名单
   */
  public List<String> getWhiteList(Context context) {
    // Falls back to the JSON saved by getObbList only while the in-memory list is empty. A null
    // parse result becomes an empty list, and an empty prefs string returns the empty field.
    if(whiteList.isEmpty()) {
      String list = SpUtil.get(context, "obb_config",
              "white_list", "");
      if(!TextUtils.isEmpty(list)) {
        List<String> parsed = new Gson().fromJson(list, new TypeToken<List<String>>() {}.getType());
        if(parsed == null) {
          return Collections.emptyList();
        }
        return parsed;
      }
    }
    return whiteList;
  }

  /**
   * 获取黑名单
   */
  public List<String> getBlackList(Context context) {
    // Mirrors getWhiteList for the black_list key.
    if(blackList.isEmpty()) {
      String list = SpUtil.get(context, "obb_config",
              "black_list", "");
      if(!TextUtils.isEmpty(list)) {
        List<String> parsed = new Gson().fromJson(list, new TypeToken<List<String>>() {}.getType());
        if(parsed == null) {
          return Collections.emptyList();
        }
        return parsed;
      }
    }
    return blackList;
  }

  /**
   * obb数据上报
   */
  public void postObbList(final Context context) {
    // Without storage permission on API 23 and up it returns before throttling, so no timestamp is
    // written and the next call checks again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      Logger2.logDebug("ObbUtil", "postObbList: need storage permission");
      return;
    }

    //1.获取缓存中存储的rate,默认为1小时
    long rateTime = SpUtil.get(context, "obb_config",
        "post_interval", TimeUnit.HOURS.toSeconds(1));

    if (rateTime < 0) {
      rateTime = TimeUnit.HOURS.toSeconds(1);
    }
    //上次post请求时间
    long lastPostTime =
        SpUtil.get(context, "obb_config",
            "post_last_time", 0L);
    //和当前时间比较,超过rate则可以请求
    if (Math.abs(System.currentTimeMillis() - lastPostTime) <= TimeUnit.SECONDS.toMillis(rateTime)) {
      return;
    }

    ThreadPoolRecycler.executeIo(new Runnable() {
      @Override
      public void run() {
        // The scan runs inside the queued task because it reads the file system once for every
        // package.
        final LocalObbList localList = ObbUtil.this.checkLocalObbList(context);
        //如果本地列表为空或哈希相等不处理
        if (!checkNeedToPost(context, localList)) {
          //2.更新时间,记录上次post请求时间
          SpUtil.put(context, "obb_config",
                  "post_last_time", System.currentTimeMillis());
          // An empty or unchanged result still stamps post_last_time, so the scan is not repeated
          // until the interval passes.
          return;
        }

        JSONObject json = RequestParams.commonParamsJson(context);
        try {
          json.put("obb_pkg_list", new JSONArray(localList.obbPkgList));
          json.put("no_obb_pkg_list", new JSONArray(localList.noObbPkgList));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        String content = json.toString();
        Logger2.logInfo("ObbUtil", "postObbList: content = " + content);
        String encryptContent = null;
        try {
          encryptContent = ContentCipher.encrypt(content);

          Logger2.logDebug("ObbUtil", "postObbList encrypt: content = " + encryptContent);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
        OkNetUtil.getInstance().postRequestDirect(ApiUrls.pkgSyncUrl, encryptContent,
            new OkNetUtil.ResponseCallback() {
              @Override
              public void onSuccess(String response) {
                Logger2.logDebug("ObbUtil", "postObbList onSuccess: response = " + response);
                SpUtil.put(context, "obb_config",
                    "post_last_time", System.currentTimeMillis());
                ResponseData<PostObbListResponse> responseData = null;
                try {
                  String decrypt = ContentCipher.decrypt(response.trim());
                  Logger2.logDebug("ObbUtil", "postObbList parseResponse content = " + decrypt);
                  responseData = new Gson().fromJson(decrypt, new TypeToken<ResponseData<PostObbListResponse>>() { }.getType());
                } catch (Exception e) {
                  e.printStackTrace();
                }
                Logger2.logInfo("ObbUtil", "postObbList parseConfig: response = " + responseData);
                if (responseData != null && responseData.code == 1) {
                  // Hashes are stored only after code 1, so a rejected or failed report is sent
                  // again after the next interval.
                  SpUtil.put(context, "obb_config",
                          "obb_list_hashcode", localList.obbPkgList.hashCode());
                  SpUtil.put(context, "obb_config",
                          "no_obb_list_hashcode", localList.noObbPkgList.hashCode());

                  if (responseData.data != null) {
                    SpUtil.put(context, "obb_config",
                        "post_interval", responseData.data.rate);
                  }
                }

              }

              @Override
              public void onFailure(String errorMsg) {
                Logger2.logDebug("ObbUtil", "postObbList onFailed: info = " + errorMsg);
              }
            });
      }
    });
  }

  public boolean checkNeedToPost(Context context, LocalObbList localList) {
    Log.d("ObbUtil", "checkNeedToPost: ");
    // There is nothing to report when both lists are empty, for example when no obb directory is
    // available.
    if (localList.obbPkgList.isEmpty() && localList.noObbPkgList.isEmpty()) {
      return false;
    }
    int oldObbHash = SpUtil.get(context, "obb_config",
            "obb_list_hashcode", 0);
    int oldNoObbHash = SpUtil.get(context, "obb_config",
            "no_obb_list_hashcode", 0);

    // A post is needed when either list's hash differs from the stored one; until the first
    // accepted report, the stored values are the default 0.
    return localList.obbPkgList.hashCode() != oldObbHash
            || localList.noObbPkgList.hashCode() != oldNoObbHash;
  }

  /**
   * 根据包名查询中的obb文件
   *
   */
  public LocalObbList checkLocalObbList(Context context) {
    Logger2.logDebug("ObbUtil", "checkLocalObbList: ");
    List<String> result = SystemAppFilter.getLocalAppPackages(context);
    List<String> obbPkgList = new ArrayList<>();
    List<String> noObbPkgList = new ArrayList<>();
    // The parent of this app's obb directory is the shared obb root, so each package's directory
    // is found as root/pkg.
    File obbDir = context.getObbDir();
    if (obbDir != null) {
      File parentFile = obbDir.getParentFile();
      if (parentFile != null) {
        for (String pkg : result) {
          //去重
          if (obbPkgList.contains(pkg) || noObbPkgList.contains(pkg)) {
            continue;
          }
          File pkgObbDir = new File(parentFile + "/" + pkg);
          if (hasObbFiles(pkgObbDir)) {
            obbPkgList.add(pkg);
          } else {
            noObbPkgList.add(pkg);
          }
        }
      }
    }
    Logger2.logDebug("ObbUtil", "checkLocalObbList: end");
    return new LocalObbList(obbPkgList, noObbPkgList);
  }

  public boolean hasObbFiles(File file) {
    // True only for an existing directory holding at least one name ending in .obb. The match is
    // case-sensitive, so X.OBB does not count, and subdirectories are not searched.
    if (!file.exists() || !file.isDirectory()) {
      return false;
    }
    File[] files = file.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(".obb");
      }
    });
    // listFiles returns null on an I/O error, which is treated as no files.
    if (files == null) {
      return false;
    }
    return files.length > 0;
  }

  /**
   * An inner class whose two lists postObbList sends and checkNeedToPost hashes.
   */
  public class LocalObbList {

    List<String> obbPkgList;
    List<String> noObbPkgList;

    /**
     * Both lists pass through CommonUtil's removeNulls, distinct and sortedCopy before being
     * stored; these results are what get sent and hashed.
     */
    public LocalObbList(List<String> obbPkgList, List<String> noObbPkgList) {
      //给应用包名数据排序
      this.obbPkgList = CommonUtil.sortedCopy(CommonUtil.distinct(CommonUtil.removeNulls(obbPkgList)));
      this.noObbPkgList = CommonUtil.sortedCopy(CommonUtil.distinct(CommonUtil.removeNulls(noObbPkgList)));
    }

    @Override
    public String toString() {
      return "LocalObb{" +
          "obbPkgList=" + obbPkgList +
          ", noObbPkgList=" + noObbPkgList +
          '}';
    }
  }

}
