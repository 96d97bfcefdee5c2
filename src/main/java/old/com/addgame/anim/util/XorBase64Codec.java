/*
 * Holds two unrelated parts: a pair of methods that read and write one string in a shared
 * preferences file, and a reversible XOR-then-Base64 transform. xorEncode XORs the UTF-8 bytes of
 * the text with every byte of the key in turn and Base64-encodes the result. xorDecode undoes the
 * Base64 step, applies the same XOR, and returns text or Base64 depending on its charset argument.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

public class XorBase64Codec {

    private static char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static String signatureAlgorithm = "SHA256WithRSA";
    private static String signAlgorithm = "RSA2";

    /**
     * 获取保存的VIP价格数据
     */
    public static String getVipPriceData(Context context){
	    if(context == null){
		    return "";
	    }
        // Before Honeycomb, private mode is used; from Honeycomb on, multi-process mode makes
        // reads reload the file when another process has changed it. A missing key gives an empty
        // string.
        return context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("vip_price_data", "");
    }

    /**
     * 保存VIP价格数据
     */
    public static void saveVipPriceData(Context context, String data){
	    if(context == null){
		    return ;
	    }
        // commit writes to disk on the calling thread; its success result is ignored.
        context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putString("vip_price_data", data).commit();
    }


    public static String xorEncode(String str,String key){
        try{
            byte[] keybyte = key.getBytes("utf-8");
            byte[] tmp = str.getBytes("utf-8");
            // Because XOR is associative, applying each key byte to every data byte is the same as
            // XORing each data byte with the XOR of all key bytes: key bytes 0x01 and 0x03 give a
            // net mask of 0x02.
            for (int i = 0; i < keybyte.length; i++) {
                byte b = keybyte[i];
                for (int j = 0; j < tmp.length; j++) {
                    tmp[j] ^= b;
                }
            }
            // Base64.DEFAULT wraps long output and ends it with a newline; decoding with DEFAULT
            // accepts that.
            return Base64.encodeToString(tmp, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns null on any failure; for example, a null str or key throws NullPointerException
        // inside the try.
        return null;
    }

    public static String xorDecode(String str, String key, String charset) {
        try{
            byte[] keybyte = key.getBytes("utf-8");
            byte[] tmp = Base64.decode(str, Base64.DEFAULT);
            // The same loop as in xorEncode; applying the same mask twice restores the original
            // bytes.
            for(int i=0; i<keybyte.length; i++){
                byte b = keybyte[i];
                for(int j=0; j<tmp.length; j++){
                    tmp[j] ^= b;
                }
            }

            // "utf-8" returns the unmasked text and "base64" re-encodes the unmasked bytes; any
            // other charset returns null, and a null charset throws and also ends in null.
            if (charset.equalsIgnoreCase("utf-8")) {
                return new String(tmp, "utf-8");
            } else if (charset.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(tmp, Base64.DEFAULT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
