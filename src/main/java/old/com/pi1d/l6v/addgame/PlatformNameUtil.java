/*
 * Reads the string array resource "platename" and returns the names left after dropping the "qq",
 * "googleplus" and "facebook" entries whose app package is not installed. "wechat"-prefixed
 * entries are also dropped when the WeChat package is not installed or no string named
 * "<package>_wx_id" exists. It first works out the result's size, then fills it in one pass over
 * the names. It returns null when no slot remains.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;

public class PlatformNameUtil {
    /**
     * Matching is exact and case-sensitive; a null array or null string gives false.
     */
    private static boolean containString(String[] data, String s) {
        if (data == null || s == null) {
            return false;
        }
        for (String item : data) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getNames(Context ctx) {

        String[] nameList = ctx.getResources()
                .getStringArray(
                        ctx.getResources().getIdentifier("platename",
                                "array", ctx.getPackageName()));
        int arrayLen = nameList.length;  //获取数组长度

        boolean hasQQ = containString(nameList, "qq");
        boolean hasGooglePlus = containString(nameList, "googleplus");
        boolean hasFacebook = containString(nameList, "facebook");
        boolean hasWeChat = containString(nameList, "wechat");
        //判断QQ是否可用结果
        boolean isQQPackage = InstalledAppChecker.isInstalled(ctx, "com.tencent.mobileqq") && (hasQQ);
        //判断谷歌是否可用结果
        boolean isGooglePlusPackage = InstalledAppChecker.isInstalled(ctx, "com.google.android.apps.plus") && (hasGooglePlus);
        //判断facebook是否可用结果
        boolean isFacebookPackage = InstalledAppChecker.isInstalled(ctx, "com.facebook.katana") && (hasFacebook);
        // 判断微信是否可用结果
        boolean isWeChatPackage = InstalledAppChecker.isInstalled(ctx, "com.tencent.mm") && (hasWeChat);

        // Dropping WeChat takes away two slots. The loop then skips every name that starts with
        // "wechat", so the array is expected to hold exactly two such names.
        boolean excludeWeChat = false;
        if (hasWeChat) {
            int id = ctx.getResources().getIdentifier(
                    ctx.getPackageName() + "_wx_id", "string",
                    ctx.getPackageName());
            if (id == 0 || !isWeChatPackage) {
                excludeWeChat = true;
                arrayLen -= 2;

            }
        }
        // Example: five names including two "wechat"-prefixed ones and "qq", with neither app
        // installed: 5 − 2 − 1 = 2 slots.
        if (hasFacebook && !isFacebookPackage) {
            arrayLen--;
        }
        if (hasGooglePlus && !isGooglePlusPackage) {
            arrayLen--;
        }
        if (hasQQ && !isQQPackage) {
            arrayLen--;
        }
        if (arrayLen < 1) {
            return null;
        }
        // This size must equal the number of names the loop below keeps, or slots stay null or the
        // write goes past the end.
        String[] result = new String[arrayLen];
        int index = 0;
        for (String name : nameList) {
            if (excludeWeChat && name.startsWith("wechat")) {
                continue;
            }
            // An empty branch means the entry is kept; the else-if drops the name only when its
            // app is missing.
            if (isFacebookPackage) {

            } else if ("facebook".equalsIgnoreCase(name)) {
                continue;
            }

            if (isGooglePlusPackage) {

            } else if ("googleplus".equalsIgnoreCase(name)) {
                continue;
            }

            if (isQQPackage) {

            } else if ("qq".equalsIgnoreCase(name)) {
                continue;
            }
            // isWeChatPackage is false whenever "wechat" is missing from the array, so any
            // "wechat"-prefixed name is then skipped as well.
            if (isWeChatPackage) {

            } else if (name.startsWith("wechat")) {
                continue;
            }
            result[index++] = name;  //根据数组长度循环获取数组里面的值
        }
        return result;
    }

}
