/*
 * Answers display-style questions and keeps the start-app configuration, on top of tables and
 * cached values inherited from GlobalStyleConfig. The display style is a number held in
 * defDisplayStyle, which is loaded through getDefDisplayStyle while it is still -1. Several
 * feature checks derive from that number, with style 3 turning them off. The two configuration
 * beans are cached in static fields. When a field is empty, the bean is restored from JSON kept in
 * the "global_config_from_server" store, read through SpUtil and parsed with Gson.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import old.com.excelliance.kxqp.model.StartAppConfigBean;
import old.com.excelliance.kxqp.model.UsedStartAppConfigBean;
import com.google.gson.Gson;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

public class GlobalConfig extends GlobalStyleConfig {

  private static StartAppConfigBean startAppConfig;
  private static UsedStartAppConfigBean usedStartAppConfig;

  public static final String[][] groupTable = (String[][]) platformTail;

  public static String getGroup(int displayStyle) {
    Log.d("GlobalConfig", "getGroup: style = " + displayStyle);
    // Each platformTable row holds a style number as text in [0] and its group name in [1]. The
    // first matching row wins, and a non-numeric [0] throws NumberFormatException.
    for (String[] strings : platformTable) {
      int style = Integer.parseInt(strings[0]);
      if (displayStyle == style) {
        return strings[1];
      }
    }
    // Style 103 maps to "DEF" without touching storage. Any other unmatched style also returns
    // "DEF", but first writes 103 under "defDisplayStyle".
    if (displayStyle == 103) {
      return "DEF";
    }
    // unknown style: remember style 103 as the default
    Context context = appContext == null ? application : appContext;
    if (context != null) {
      SharedPreferences preferences =
          context.getSharedPreferences("global_config", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
      preferences.edit().putInt("defDisplayStyle", 103).apply();
    }
    return "DEF";
  }

  public static void setStartAppConfig(StartAppConfigBean startAppConfigBean) {
    startAppConfig = startAppConfigBean;
    // Kept in memory only. A null argument throws at the toString call.
    Logger2.logDebug("GlobalConfig", "setStartAPPConfigBean: " + startAppConfig.toString());
  }

  public static void setUsedStartAppConfig(Context context, UsedStartAppConfigBean usedStartAppConfigBean) {
    usedStartAppConfig = usedStartAppConfigBean;
    final Gson gson = new Gson();
    // Unlike the start-app config, this bean is also persisted as JSON, so getUsedStartAppConfig
    // can restore it once the static field is empty.
    String json = gson.toJson(usedStartAppConfig);
    Logger2.logDebug("GlobalConfig", "setUsedStartAppConfigBean: String  " + json);
    SpUtil.put(context.getApplicationContext(), "global_config_from_server", "used_start_app_config_value", json);
  }

  public static String getDefaultGroup(Context context) {
    if (defDisplayStyle == -1) {
      defDisplayStyle = getDefDisplayStyle(context);
    }
    return getGroup(defDisplayStyle);
  }

  public static StartAppConfigBean getStartAppConfig(Context context) {
    if (startAppConfig != null) {
      return startAppConfig;
    }
    // Reads the "start_app_config_value" key. When that value is empty or fails to parse, the
    // result is null, so callers must handle null.
    String jsonString = SpUtil.get(context, "global_config_from_server", "start_app_config_value", "");
    if (TextUtils.isEmpty(jsonString)) return startAppConfig;
    try {
      final Gson gson = new Gson();
      startAppConfig = gson.fromJson(jsonString, StartAppConfigBean.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return startAppConfig;
  }

  public static UsedStartAppConfigBean getUsedStartAppConfig(Context context) {
    if (usedStartAppConfig != null) {
      return usedStartAppConfig;
    }
    String jsonString = SpUtil.get(context.getApplicationContext(), "global_config_from_server", "used_start_app_config_value", "");
    Logger2.logDebug("GlobalConfig", "getUsedStartAppConfigBean String = " + jsonString);
    if (!TextUtils.isEmpty(jsonString)) {
      try {
        final Gson gson = new Gson();
        usedStartAppConfig = gson.fromJson(jsonString, UsedStartAppConfigBean.class);
        Logger2.logDebug("GlobalConfig", "getUsedStartAppConfigBean object= " + usedStartAppConfig.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Never returns null. A missing or unparseable value falls back to a new empty bean, which is
    // cached in the field but not stored.
    if (usedStartAppConfig == null) {
      usedStartAppConfig = new UsedStartAppConfigBean();
    }
    return usedStartAppConfig;
  }

  public static boolean isStyleEnabled(Context context) {
    // Loads the style once and caches it. Style 3 switches off isStyleEnabled and, through it,
    // isRestricted, showAddRedPoint and isRecommendEnabled.
    if (defDisplayStyle == -1) {
      defDisplayStyle = getDefDisplayStyle(context);
    }
    return defDisplayStyle != 3;
  }

  /**
   * Keeps the application context; nothing else sets it before the screens read it.
   */
  public static void init(Context context) {
    setContext(context.getApplicationContext());
    // The Application is registered only when the application context really is an Application.
    // getGroup falls back on it when appContext is null.
    if (context.getApplicationContext() instanceof android.app.Application) {
      setApplication((android.app.Application) context.getApplicationContext());
    }
  }

  // platformTable maps group C to style 4 and D to style 5.
  public static boolean isStyleTypeC(Context context) {
    // Reads the style through getDefDisplayStyle on every call, instead of using the cached
    // defDisplayStyle that isStyleEnabled relies on.
    return getDefDisplayStyle(context) == 4;
  }

  public static boolean isStyleTypeD(Context context) {
    return getDefDisplayStyle(context) == 5;
  }

  /**
   * Apps are handed over by the 32-bit assistant when it is installed.
   */
  public static boolean isAssistantMode(Context context) {
    return CommonDataUtil.isPackageInstalled(context, AssistantHelper.getAssistantPackageName(context));
  }

  /**
   * The disabling style also turns off the server-driven extras.
   */
  public static boolean isRestricted(Context context) {
    return !isStyleEnabled(context);
  }

  public static boolean showAddRedPoint(Context context) {
    return isStyleEnabled(context);
  }

  public static boolean isRecommendEnabled(Context context) {
    return isStyleEnabled(context);
  }
}
