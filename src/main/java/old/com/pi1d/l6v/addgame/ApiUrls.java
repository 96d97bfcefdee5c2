/*
 * Holds the service endpoint addresses as public static strings that other code reads by field
 * name.
 */
package old.com.pi1d.l6v.addgame;

/**
 * The fields are neither final nor private, so any code can repoint an endpoint at run time. Most
 * share one API host, while newActiveUrl and behaveCountUrl use a separate statistics host.
 */
public class ApiUrls {
    public static String activityUrl = "https://api.service.example/activity";
    public static String apkWhiteListUrl = "https://api.service.example/apk_white_list.php";
    public static String libCatchUrl = "https://api.service.example/libcatch.php";
    public static String nadControllerUrl = "https://api.service.example/nadcontrollernew.php";
    public static String privacyUrl = "https://api.service.example/ma/privacy/";
    public static String agreementUrl = "https://api.service.example/ma/agreement/";
    public static String recommendAppsUrl = "https://api.service.example/trial/getrecomapps";
    public static String pkgSyncUrl = "https://api.service.example/pkgobb/sync";
    public static String pkgListUrl = "https://api.service.example/pkgobb/list";
    public static String spcAppUrl = "https://api.service.example/spcapp/app";
    public static String newActiveUrl = "https://statis.service.example/newactiveoversea";
    public static String behaveCountUrl = "https://statis.service.example/behavecount";
    public static String checkOrderUrl = "https://api.service.example/checkorder";
    public static String loginUrl = "https://api.service.example/login";
    public static String virtualAttrUrl = "https://api.service.example/virtual/attr";

}
