/*
 * Matches the current device against hard-coded brand_model lists and an embedded JSON table to
 * find its group and the package and activity to open for a permission, then lets callers check
 * that this component exists. getModelGroup builds the normalized key from GameHelper's brand and
 * model. getPermissionInfo takes a key of the same form and reads two entries named
 * key_permissionPkgName and key_permissionActivity. isActivityInPackage asks PackageManager
 * whether that package/activity pair resolves.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import old.com.platform.game.GameHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：适配不同机型权限获取
 */

public class PermissionConfigUtil {
    /**
     * Keys are lowercase brand_model strings without spaces, as getModelGroup produces them; a
     * match yields group 0.
     */
    public static final String[] MODELS_GROUP_ZERO = {
            "","oppo_a31c",
    };

    /**
     * Uses the same key form; a match yields group 1, and this list is checked only when the group
     * 0 lookup fails.
     */
    public static final String[] MODELS_GROUP_ONE = {
            "","oppo_oppor7","oppo_oppor9","smartisan_od103",
    };

    /**
     * Each model key owns two entries, model_permissionActivity and model_permissionPkgName;
     * getPermissionInfo parses this whole string on every call.
     */
    private static String PERMISSION_CONFIG_JSON="{\n" +
            "    \"oppo_oppor11_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
            "    \"oppo_oppor11_permissionPkgName\": \"com.oppo.launcher\",\n" +
            "    \"vivo_vivox7_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox7_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox9s_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox9s_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "     \"vivo_vivoy51a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivoy51a_permissionPkgName\": \"com.bbk.launcher2\"\n" +
            "}";
    private static String PKG_NAME_KEY="permissionPkgName";
    private static String ACTIVITY_KEY="permissionActivity";

    /**
     * Normalizes brand and model into one key and returns 0, 1, or -1 when the key is in neither
     * list. For brand "Brand" and model "Model A 2" the key is "brand_modela2": the parts are
     * joined, trimmed, lowercased, and then every space is removed.
     */
    public static int getModelGroup(){
        List model_group_zero = Arrays.asList(MODELS_GROUP_ZERO);
        List model_group_one = Arrays.asList(MODELS_GROUP_ONE);
        GameHelper finalBuild =GameHelper.getIntance();
        String finalBrand = finalBuild.getBrand();
        String finalModel = finalBuild.getModel();
        String brand_model=(finalBrand + "_" + finalModel).trim().toLowerCase().replace(" ","");
        if (model_group_zero.contains(brand_model)){
            return 0;
        }else if (model_group_one.contains(brand_model)){
            return 1;
        }
        return -1;
    }

    public static LinkInfo getPermissionInfo(String model){
        // A cheap substring test on the raw JSON before parsing. A string that merely occurs
        // inside a key or value still passes; optString then finds nothing for the built keys, and
        // the result carries only the title.
        if (TextUtils.isEmpty(model)||!PERMISSION_CONFIG_JSON.contains(model)){
            return null;
        }
        try {
            JSONObject obj=new JSONObject(PERMISSION_CONFIG_JSON);
            String pkgName=obj.optString(model+"_"+PKG_NAME_KEY);
            String permissionActivity=obj.optString(model+"_"+ACTIVITY_KEY);
            // The package name goes into url and the activity into content; a missing entry leaves
            // that field unset instead of setting it empty.
            LinkInfo linkInfo=new LinkInfo();
            if (!TextUtils.isEmpty(pkgName)){
                linkInfo.setUrl(pkgName);
            }
            if(!TextUtils.isEmpty(permissionActivity)){
                linkInfo.setContent(permissionActivity);
            }
            linkInfo.setTitle(model);
            return linkInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when an Intent naming pkgName/activityName resolves to an ActivityInfo. A
     * missing package or activity resolves to null and gives false; any exception is logged and
     * also gives false.
     */
    public static boolean isActivityInPackage(Context context, String pkgName,
                                              String activityName) {
        boolean haveActivity = false;
        Context appctx = context.getApplicationContext();
        PackageManager pkgManager = appctx.getPackageManager();
        try {
            Intent statrtIntent =
                    new Intent().setClassName(pkgName, activityName);
            ActivityInfo systemInfo =
                    statrtIntent.resolveActivityInfo(pkgManager, statrtIntent.getFlags());
            if (systemInfo != null) {
                haveActivity = true;
                Log.v("PhoneUtil", "isExitstActivityInPkg:exist "
                        + activityName);
            }
        } catch (Exception e) {
            Log.e("PhoneUtil", "exception = " + e.getMessage());
        }
        return haveActivity;
    }

}
