/*
 * Sends a string body by HTTP POST and reports the response text, through a lazily created
 * singleton. postRequest does all the work on the calling thread. postRequestDirect calls the
 * callback on that same thread, postRequestSync hands each callback call to
 * ThreadPoolRecycler.runOnMainThread, and postRequestAsync runs postRequestSync via
 * ThreadPoolRecycler.executeIo. When a callback is given, results go only to it and null is
 * returned; without one, the body or an error text is returned instead.
 */
package old.com.pi1d.l6v.addgame;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class OkNetUtil {

    /**
     * http回调
     */
    public interface ResponseCallback {

        void onSuccess(String info);

        void onFailure(String error);
    }

    private OkNetUtil() {
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes it with the platform default charset. Any
     * read error yields an empty string, which postRequest then reports as "info is null".
     */
    private String readStream(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        String result = "";
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inStream.close();
            result = outStream.toString();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("OkNetUtil", "getStringFromInputStream exception");
        }
        return result;
    }

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile OkNetUtil instance;

    public static OkNetUtil getInstance() {
        if (instance == null) {
            synchronized (OkNetUtil.class) {
                if (instance == null) {
                    instance = new OkNetUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The scheme test is case-sensitive and picks HttpsURLConnection for "https" URLs. A null url
     * fails in the URL constructor and is reported through the catch block. Both connection types
     * get 30 s read and connect timeouts.
     */
    public String postRequest(final String json, final String url,
                              final ResponseCallback callback, boolean directly) {
        Log.d("OkNetUtil", "postDirectly: ");
        HttpURLConnection connection = null;
        HttpsURLConnection connectionHttps = null;
        boolean ishttps = false;
        try {
            if (url != null && url.startsWith("https")) {
                ishttps = true;
            }
            URL url2 = new URL(url);
            if (ishttps) {
                connectionHttps = (HttpsURLConnection) url2.openConnection();
            } else {
                connection = (HttpURLConnection) url2.openConnection();
            }
            OutputStream outputStream;
            //设置请求的详细信息
            if (ishttps) {
                connectionHttps.setRequestMethod("POST");//请求方式
                connectionHttps.setReadTimeout(30 * 1000);//读取超时
                connectionHttps.setConnectTimeout(30 * 1000);//连接超时
                connectionHttps.setDoOutput(true);//设置此连接是否允许写入
                outputStream = connectionHttps.getOutputStream();
            } else {
                connection.setRequestMethod("POST");//请求方式
                connection.setReadTimeout(30 * 1000);//读取超时
                connection.setConnectTimeout(30 * 1000);//连接超时
                connection.setDoOutput(true);//设置此连接是否允许写入
                outputStream = connection.getOutputStream();
            }
            // The body is encoded with the platform default charset; a null json throws here and
            // is reported through the catch block.
            outputStream.write(json.getBytes());//写入要发送的数据
            outputStream.flush();
            outputStream.close();

            int responseCode;
            if (ishttps) {
                responseCode = connectionHttps.getResponseCode();
            } else {
                responseCode = connection.getResponseCode();
            }
            Log.d("OkNetUtil", "run: responseCode = " + responseCode);
            // Only 200 counts as success. Any other code, such as 201 or 204, is reported as
            // "response status is 201" and so on.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream;
                if (ishttps) {
                    inputStream = connectionHttps.getInputStream();
                } else {
                    inputStream = connection.getInputStream();
                }
                final String info = readStream(inputStream);
                if (callback != null) {
                    // directly selects which thread receives the callback: the current one, or the
                    // runnable posted through runOnMainThread. An empty body is treated as a
                    // failure either way.
                    if (directly) {
                        if (!TextUtils.isEmpty(info)) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailure("info is null");
                        }
                    } else {
                        ThreadPoolRecycler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(info)) {
                                    callback.onSuccess(info);
                                } else {
                                    callback.onFailure("info is null");
                                }
                            }
                        });
                    }
                } else {
                    return info;
                }

            } else {
                if (callback != null) {
                    final int code = responseCode;
                    if (directly) {
                        callback.onFailure("response status is " + responseCode);
                    } else {
                        ThreadPoolRecycler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("response status is " + code);
                            }
                        });
                    }
                } else {
                    return "response status is " + responseCode;
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
            if (callback != null) {
                if (directly) {
                    callback.onFailure("Find exception " + e.getMessage());
                } else {
                    ThreadPoolRecycler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("Find exception " + e.getMessage());
                        }
                    });
                }
            } else {
                return "Find exception " + e.getMessage();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (connectionHttps != null) {
                connectionHttps.disconnect();
            }
        }
        // Reached only when a callback was given, because every branch without a callback returns
        // earlier.
        return null;
    }

    /**
     * The parameters take url before json but are passed on in postRequest's json-first order.
     */
    public void postRequestAsync(final String url, final String json, final ResponseCallback callback) {
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                postRequestSync(json, url, callback);
            }
        });
    }

    public void postRequestDirect(final String url, final String json,
                                  final ResponseCallback callback) {
        postRequest(json, url, callback, true);
    }

    /**
     * Blocks the calling thread for the whole request, up to the two 30 s timeouts; only the
     * callback is posted elsewhere.
     */
    public String postRequestSync(final String json, final String url, final ResponseCallback callback) {
        return postRequest(json, url, callback, false);
    }

}
