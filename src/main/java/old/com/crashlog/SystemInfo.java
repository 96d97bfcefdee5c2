/*
 * Static helpers that report the external storage path and a short description of the active
 * network. getNetworkType depends on GameHelper already holding a context.
 */
package old.com.crashlog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import old.com.platform.game.GameHelper;

public class SystemInfo {
	
	public static String getStoragePath() {
		String path = Environment.getExternalStorageDirectory()
		        .toString();
		return path;
	}
	
  public static String  getNetworkType() {
    String networkType = "";

     // type and subtype name of the active network, empty when there is none
    ConnectivityManager cm = (ConnectivityManager) GameHelper
            .getIntance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
    if (ni != null) {
   	  // For a mobile LTE connection this gives MOBILE followed by LTE with no separator, as
   	  // MOBILELTE.
   	  networkType = ni.getTypeName()+ni.getSubtypeName();
    }

    return networkType;
  }

  public static native void bgobserver(String host,String url,String code,int result);
}
