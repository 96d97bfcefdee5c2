/*
 * Finds which known phone model's settings screens exist on the device and remembers it.
 * getSavedModel reads the stored model and manufacturer. On a first miss it runs
 * hasExistingAppInfo, which normalizes the manufacturer with ManufacturerReader, lists that
 * manufacturer's model singletons through getInfosByManufacturer, asks each one for an AppInfo per
 * hint type, and probes every target with activityExists. The first activity found makes
 * saveModelInfo store that model and manufacturer in the "phone_info" preferences. forModel maps
 * model strings back to singletons, and subclasses supply getModel and getAppInfo.
 */
package old.com.pi1d.l6v.permissionhint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PhoneModelInfo {

    /**
     * Set by getSavedModel before its one retry, so detection runs at most once per process while
     * both saved values stay null; nothing here resets it.
     */
    static boolean infoRetried = false;

    public abstract String getModel();

    /**
     * Returns the settings screen for the given hint type, or null if this model has none.
     */
    public abstract AppInfo getAppInfo(int infoType);

    /**
     * Returns null when forModel does not know the model, and an empty map when permissions is
     * null or empty; otherwise only types with a non-null AppInfo become keys. For "oppo r9" with
     * [4, 1, 2, 3] the result holds types 4 and 1, since 2 and 3 return null. A duplicate type
     * just overwrites the same key.
     */
    public static Map<Integer, AppInfo> getAppInfoMap(String model, ArrayList<Integer> permissions) {
        PhoneModelInfo phoneModelInfoFormodel = forModel(model);
        if (phoneModelInfoFormodel == null) return null;
        HashMap<Integer, AppInfo> appInfoMap = new HashMap<>(3);

        if (permissions != null && !permissions.isEmpty()) {
            for (int permission : permissions) {
                AppInfo appInfo = phoneModelInfoFormodel.getAppInfo(permission);
                if (appInfo != null) {
                    appInfoMap.put(permission, appInfo);
                }
            }
        }
        return appInfoMap;
    }

    /**
     * Returns the model info singleton for the given model name, or null if the model is unknown.
     */
    public static PhoneModelInfo forModel(String model) {

        //oppo
        if ("oppo r7".equals(model)) {
            return OppoR7Info.getInstance();
        }
        if ("oppo r9".equals(model)) {
            return OppoR9Info.getInstance();
        }

        //xiaomi
        if ("redmi note 3".equals(model)) {
            return RedmiNote3Info.getInstance();
        }
        if ("mi 4lte".equals(model)) {
            return Mi4lteInfo.getInstance();
        }

        //huawei
        if ("hi6250".equals(model)) {
            return Hi6250Info.getInstance();
        }

        // vivo
        if ("vivo x6a".equals(model)) {
            return VivoX6aInfo.getInstance();
        }

        // m1
        if ("m1 metal".equals(model)) {
            return M1MetalInfo.getInstance();
        }

        // mx5
        if ("mx5".equals(model)) {
            return MeizuMx5Info.getInstance();
        }

        // gionee
        if ("gionee s10c".equals(model)) {
            return GioneeS10cInfo.getInstance();
        }
        // oneplus
        if ("oneplus a3000".equals(model)) {
            return OnePlusA3000Info.getInstance();
        }
        if ("oneplus a6000".equals(model)) {
            return OnePlusA6000Info.getInstance();
        }
        // nubia
        if ("nx531j".equals(model)) {
            return Nx531jInfo.getInstance();
        }
        // 360
        if ("1503-a01".equals(model)) {
            return Model1503Info.getInstance();
        }
        // huawei
        if ("bnd-al10".equals(model)) {
            return BndAl10Info.getInstance();
        }
        //samsung
        if ("sm-c5010".equals(model)) {
            return SamsungSmC5010Info.getInstance();
        }


        return null;
    }


    /**
     * Checks whether any known settings activity of this manufacturer's models exists on the device
     * and, if so, saves the matching model.
     *
     * @param context in context
     * @return if required app exists, return true, otherwise, return false.
     */
    public static boolean hasExistingAppInfo(Context context) {
        // A normalized name such as "oneplus", which must match a branch of getInfosByManufacturer
        // or nothing is found.
        String manufacturer = ManufacturerReader.getManufacturer(context);
        ArrayList<Integer> permissions = new ArrayList<>(2);
        // Hint types 4, 1, 2 and 3 are probed; type 5 is not, so screens listed only under type 5
        // never decide the model here.
        permissions.add(4);
        permissions.add(1);
        permissions.add(2);
        permissions.add(3);

        Map<String, Map<Integer, AppInfo>> allInfoMap = getAppInfoByManufacturer(manufacturer, permissions);

        if (allInfoMap == null || allInfoMap.isEmpty()) {
            return false;
        }


        // Models come in insertion order, with the device's own model first when forModel knows
        // it; types within a model come from a HashMap, so the order in which types are tried is
        // not fixed.
        for (Map.Entry<String, Map<Integer, AppInfo>> manuEntry : allInfoMap.entrySet()) {
            String model = manuEntry.getKey();
            Map<Integer, AppInfo> entryValue = manuEntry.getValue();
            if (entryValue == null || entryValue.isEmpty()) {
                continue;
            }
            for (Map.Entry<Integer, AppInfo> appInfoEntry : entryValue.entrySet()) {
                AppInfo appInfoFromManufacturer = appInfoEntry.getValue();
                if (PhoneModelInfo.activityExists(context, appInfoFromManufacturer.getPackageName(), appInfoFromManufacturer.getActivityName())) {
                    Log.v("Phone", "isExitAppInManufacturer: model:" + model + " manufacturer:" + manufacturer);
                    // The saved model is the one whose screen was found, which may differ from the
                    // device's own model string.
                    PhoneModelInfo.saveModelInfo(context, model, manufacturer);
                    return true;
                } else {
                    Log.v("Phone", "isExitAppInManufacturer: no " + model);
                }
            }
        }
        return false;
    }


    /**
     * Judge if the action which we need exists in the current device
     *
     * @param context     in context
     * @param packageName in package name
     * @param className   in class name
     * @return Return true, if there is the specific app stored in device
     */
    public static boolean activityExists(Context context, String packageName, String className) {
        PackageManager packageManager = context.getApplicationContext()
                .getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            // Returns null when no installed activity matches the explicit component, for example
            // when the package is absent; any exception thrown is logged and also treated as
            // absent.
            final ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, intent.getFlags());
            if (activityInfo == null) {
                return false;
            }
            Log.v("Phone", "isExitstActivityInPkg:exist " + className);
            return true;
        } catch (Exception e) {
            Log.e("Phone", "isExitstActivityInPkg: e:" + (e == null ? "" : e.getLocalizedMessage()));
            return false;
        }
    }


    /**
     * Keys are normalized manufacturer names; an unknown name yields an empty list, never null.
     * The order here is the order hasExistingAppInfo tries the models in, unless the device's own
     * model is moved ahead.
     */
    public static ArrayList<PhoneModelInfo> getInfosByManufacturer(String manufacturer) {
        ArrayList<PhoneModelInfo> list = new ArrayList<>(1);
        if ("huawei".equals(manufacturer)) {
            list.add(Hi6250Info.getInstance());
            list.add(BndAl10Info.getInstance());
        } else if ("vivo".equals(manufacturer)) {
            list.add(VivoX6aInfo.getInstance());
        } else if ("oppo".equals(manufacturer)) {
            list.add(OppoR7Info.getInstance());
            list.add(OppoR9Info.getInstance());
        } else if ("xiaomi".equals(manufacturer)) {
            list.add(RedmiNote3Info.getInstance());
            list.add(Mi4lteInfo.getInstance());
        } else if ("meizu".equals(manufacturer)) {
            list.add(M1MetalInfo.getInstance());
            list.add(MeizuMx5Info.getInstance());
        } else if ("gionee".equals(manufacturer)) {
            list.add(GioneeS10cInfo.getInstance());
        } else if ("oneplus".equals(manufacturer)) {
            list.add(OnePlusA3000Info.getInstance());
            list.add(OnePlusA6000Info.getInstance());
        } else if ("nubia".equals(manufacturer)) {
            list.add(Nx531jInfo.getInstance());
        } else if ("360".equals(manufacturer)) {
            list.add(Model1503Info.getInstance());
        } else if ("samsung".equals(manufacturer)) {
            list.add(SamsungSmC5010Info.getInstance());
        }
        return list;
    }

    public static Map<String, Map<Integer, AppInfo>> getAppInfoByManufacturer(String manufacturer, ArrayList<Integer> permissions) {
        ArrayList<PhoneModelInfo> phoneModelInfoArrayList = getInfosByManufacturer(manufacturer);
        if (phoneModelInfoArrayList == null || phoneModelInfoArrayList.isEmpty()) {
            return null;
        }
        // LinkedHashMap keeps the model order built below, which lets hasExistingAppInfo try the
        // device's own model first.
        Map<String, Map<Integer, AppInfo>> allInfoMap = new LinkedHashMap<>(1);

        // if it is the phone itself add it to the first
        String systemModel = SystemInfo.getModel();

        PhoneModelInfo sameInfo = PhoneModelInfo.forModel(systemModel);

        // The device's own model is moved to the front, and it is added even when it belongs to
        // another manufacturer's list; the contains check removes the duplicate, which works
        // because each model is a single instance.
        if (sameInfo != null) {
            // remove before add
            if (phoneModelInfoArrayList.contains(sameInfo)) {
                phoneModelInfoArrayList.remove(sameInfo);
            }
            phoneModelInfoArrayList.add(0, sameInfo);
        }

        for (PhoneModelInfo phoneModelInfoItem : phoneModelInfoArrayList) {
            String model = phoneModelInfoItem.getModel();
            Log.v("Phone", "getAppInfoByType_Manufacturer: " + model);
            Map<Integer, AppInfo> appInfoMap = PhoneModelInfo.getAppInfoMap(model, permissions);
            // Models with no target for any requested type are omitted, so the returned map can be
            // empty, while null means the manufacturer is unknown.
            if (appInfoMap == null || appInfoMap.isEmpty()) {
                Log.v("Phone", "getAppInfoByType_Manufacturer: null");
                continue;
            }
            allInfoMap.put(model, appInfoMap);
        }
        return allInfoMap;
    }

    public static void saveModelInfo(Context context, String model, String manufacturer) {
        // From API 11 the file opens with MODE_MULTI_PROCESS, which reloads it on each
        // getSharedPreferences call so writes from other processes are seen; getSavedModel opens
        // it the same way. commit writes synchronously, so the read that follows sees the values.
        SharedPreferences sp = context.getSharedPreferences("phone_info", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.edit().putString("model", model).putString("manufacturer", manufacturer).commit();
    }

    public static String[] getSavedModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("phone_info", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String model = sp.getString("model", null);
        String manufacturer = sp.getString("manufacturer", null);
        // Runs only when both values are missing and no retry has happened yet: detection runs,
        // then the recursive call returns at once because infoRetried is now true, so the
        // recursion is one level deep. The method returns {model, manufacturer}, and both entries
        // stay null if nothing was found.
        if (model == null && manufacturer == null && !infoRetried) {
            infoRetried = true;
            hasExistingAppInfo(context);
            return getSavedModel(context);
        } else {
            return new String[]{model, manufacturer};
        }
    }


}
