/*
 * Turns a crash-report intent into an uploaded log, and keeps uploads that fail on external
 * storage for a later try. handleIntent builds a text header from package metadata and version
 * data, then starts a LogUploadThread. That thread joins the header, the report text and the bytes
 * of the tombstone file, gzips them and posts them as multipart form data. It tries twice before
 * saveToFile writes them to a CRASHLOG_ file. When the active network is Wi-Fi, uploadPendingFiles
 * renames each saved file to processedlog_ and hands the names to a FileUploadThread, which posts
 * each file and then deletes it. Saving and renaming both hold the static LOCK, so they never
 * touch the directory at the same time.
 */
package old.com.crashlog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import old.com.platform.game.GameHelper;

/**
 * Collects crash reports, uploads them and keeps failed ones for a later upload.
 */
public class CrashLogReporter extends BaseIntentService {
    private static final String LOG_TAG = "eeb07je33tgio";
    /**
     * Static, so every instance and all of its threads serialize on one monitor while saving or
     * renaming files in the shared crash directory.
     */
    private static final Object LOCK = new Object();

    private Context context;
    /**
     * Receives each FileUploadThread that has work: onSuccess when its run starts, onFailure after
     * its last file.
     */
    private ShareCallback threadRegistry;

    public CrashLogReporter(ShareCallback threadRegistry, Context context) {
        super(context);
        this.context = context;
        this.threadRegistry = threadRegistry;
    }

    /**
     * @return crash log dir
     */
    private File getLogDirectory() {
        // getExternalFilesDir gives null when external storage is unavailable, and then no file is
        // saved or uploaded from disk.
        File logDirectory = context.getExternalFilesDir("ma_crash_logs");
        if (logDirectory == null) {
            return null;
        }

        // The result of mkdirs is ignored because it is also false when the directory already
        // exists, so the exists and canWrite test decides instead.
        logDirectory.mkdirs();
        if (!logDirectory.exists() || !logDirectory.canWrite()) {
            return null;
        }

        return logDirectory;
    }


    /**
     * Marks saved crash logs as processed and uploads them in a background thread.
     */
    private void uploadPendingFiles() {
        File logDirectory = getLogDirectory();
        if (logDirectory == null || !logDirectory.exists()) {
            return;
        }

        // Serialize access to the crash log directory
        synchronized (LOCK) {
            HashMap<String, String> fileMap = new HashMap<String, String>();
            // listFiles gives null on an I/O error, and the empty map then makes the upload thread
            // return at once.
            File[] files = logDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filename = file.getName();

                    // Saved names look like CRASHLOG_<millis>@@@@<uploadId>, so
                    // "CRASHLOG_123@@@@3_7_com.a_12_p_1.0.log" yields the uploadId
                    // "3_7_com.a_12_p_1.0.log"; names without the separator are skipped.
                    int separatorPos = filename.indexOf("@@@@");
                    if (!filename.startsWith("CRASHLOG_")) {
                        continue;
                    }
                    if (separatorPos <= 0) {
                        continue;
                    }

                    //extract uploadId
                    String uploadId = filename.substring(separatorPos + "@@@@".length());
                    // Renaming under the lock, before the thread starts, takes the file out of
                    // later listings, because processedlog_ names fail the CRASHLOG_ test, so one
                    // file is not queued twice.
                    String newName = filename.replace("CRASHLOG_", "processedlog_");
                    File newFile = new File(logDirectory, newName);
                    // An older processedlog_ file with the same name is removed so that the rename
                    // has no target in the way.
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    file.renameTo(newFile);
                    Log.d(LOG_TAG, "Rename " + file + " to " + newFile);
                    // The key is the path after the rename. If renameTo failed, that path does not
                    // exist, and FileUploadThread logs it and skips it.
                    fileMap.put(newFile.getAbsolutePath(), uploadId);
                }
            }

            // Started even with an empty map; its run then returns before any registry callback.
            FileUploadThread fileUploadThread = new FileUploadThread(fileMap);
            fileUploadThread.start();
        }
    }


    //accept intent，process it！
    public void handleIntent(Intent intent) {
        Log.d(LOG_TAG, "onHandleIntent: intent " + intent);
        if (intent == null) {
            return;
        }
        String action = "com.example.hostapp.platform.action.CRASH_REPORT";
        // Any other action is ignored.
        if (!TextUtils.equals(intent.getAction(), action)) {
            return;
        }
        String pkgName = intent.getStringExtra("extra.crashreport.arg.pkgname");//pkgname
        String pkgVersion = intent.getStringExtra("extra.crashreport.arg.pkgversion");//pkgversion
        String report = intent.getStringExtra("extra.crashreport.arg.report");
        String tombstone = intent.getStringExtra("extra.crashreport.arg.tombstone");

        // -1 stays when the package lookup throws or the package has no metadata; 0 comes from
        // metadata that lacks the key. appLastversion stays 0 if the lookup fails.
        int appmainversion = -1;
        int appsubversion = -1;
        int appLastversion = 0;

        try {
            PackageManager pm = this.getHostPackageManager();
            String thirdPackName = this.getTargetPackageName();
            PackageInfo info = pm.getPackageInfo(thirdPackName, PackageManager.GET_META_DATA);
            ApplicationInfo ai = info.applicationInfo;
            if (ai.metaData != null) {
                appmainversion = ai.metaData.getInt("MainChId", 0);
                appsubversion = ai.metaData.getInt("SubChId", 0);
            }

            appLastversion = info.versionCode;

        } catch (Exception e) {

        }

        // Example: main 3, sub 7, host "com.a", versionCode 12, pkgName "p", pkgVersion "1.0" give
        // "3_7_com.a_12_p_1.0.log". A missing extra prints as "null". This name is used both as
        // the form filename and as the suffix of the saved file.
        String uploadId = String.format("%s_%s_%s_%s_%s_%s.log", appmainversion, appsubversion, context.getPackageName(), appLastversion, pkgName, pkgVersion);
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        stringWriter = new StringWriter();
        printWriter = new PrintWriter(stringWriter, false);
        printWriter.println("---------------------------------------- HEADER ----------------------------------------");
        printWriter.println("mainChId:" + appmainversion);
        printWriter.println("subChId:" + appsubversion);
        GameHelper pivx = GameHelper.getIntance();
        printWriter.println("compver:" + pivx.getCompVersion(context));
        printWriter.println("mainver:" + pivx.getCurrMainVersion());
        printWriter.println("vercode:" + GameHelper.getAppVersionCode(context));
        printWriter.println("vername:" + GameHelper.getVersionName(context));

        // Two blank lines separate the header from the report text in the joined log.
        printWriter.print("\n\n");
        String sHeader = stringWriter.toString();

        // Start a thread to post the crash log to server
        LogUploadThread uploadThread = new LogUploadThread(uploadId, sHeader, report, tombstone);
        // The new report uploads on its own thread, so handleIntent returns without waiting for
        // the network.
        uploadThread.start();
        ConnectivityManager cm = (ConnectivityManager) getServiceByName("connectivity");
        NetworkInfo networkInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;

        // Upload the previously saved crash logs only over Wifi
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // Saved logs are sent only over Wi-Fi; on other networks they stay on disk until a
            // later intent arrives while Wi-Fi is active.
            uploadPendingFiles();
        }
    }


    /**
     * base thread.
     */
    class UploadThread extends Thread {
        UploadThread(String name) {
            super(name);
        }

        /**
         * Uploads the report data to the log server.
         *
         * @param uploadId file name sent to the server
         * @param reportData report content
         * @throws IOException
         */
        private void uploadReport(String uploadId, byte[] reportData) throws IOException {
            // Marks the start and end of the single form part written below.
            final String magicBoundary = "**UploadThread**";

            // Use gzip to compress the data
            byte[] body = null;
            // Sent as gzip=1 or gzip=0 so the receiver can tell whether the body is compressed; if
            // compression throws, the raw bytes go out with 0.
            boolean bUseGzipEnc = false;
            GZIPOutputStream gzipStream = null;
            try {
                ByteArrayOutputStream gzipBuffer = new ByteArrayOutputStream();
                gzipStream = new GZIPOutputStream(gzipBuffer);
                gzipStream.write(reportData, 0, reportData.length);
                // finish writes the gzip trailer before toByteArray; without it the body would be
                // an incomplete gzip stream.
                gzipStream.finish();
                body = gzipBuffer.toByteArray();
                Log.d(LOG_TAG, String.format("gzip: log size %d vs. %d", reportData.length, body.length));
                bUseGzipEnc = true;
            } catch (Exception e) {
                e.printStackTrace();
                body = reportData;
            } finally {
                if (gzipStream != null) {
                    try {
                        gzipStream.close();
                    } catch (Exception e) {
                    }
                }
            }

            String urlStr = "http://log.example/uploadlog_multiaccount.php";
            StringBuilder httpClientParameter = new StringBuilder();
            httpClientParameter.append(urlStr);
            // URLEncoder turns spaces into '+', so each value has '+' replaced by %20; a model "A
            // B" becomes "A%20B". If encoding throws, the URL keeps only the parameters appended
            // so far.
            try {
                String brand = URLEncoder.encode(Build.BRAND, "UTF-8");
                httpClientParameter.append("?" + "&brand=" + brand.replaceAll("\\+", "%20"));
                String manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
                httpClientParameter.append("&manufacturer=" + manufacturer.replaceAll("\\+", "%20"));
                String model = URLEncoder.encode(Build.MODEL, "UTF-8");
                httpClientParameter.append("&model=" + model.replaceAll("\\+", "%20"));
                String sdkint = URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8");
                httpClientParameter.append("&sdkint=" + sdkint.replaceAll("\\+", "%20"));
                String release = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                httpClientParameter.append("&release=" + release.replaceAll("\\+", "%20"));

                String hostPkgName = context.getPackageName();
                httpClientParameter.append("&hostpackage=" + URLEncoder.encode(hostPkgName, "UTF-8").replaceAll("\\+", "%20"));
                String sGzip = (bUseGzipEnc ? "1" : "0");
                String gzipParam = URLEncoder.encode(sGzip, "UTF-8").replaceAll("\\+", "%20");
                httpClientParameter.append("&gzip=" + gzipParam);
            } catch (Exception e) {

            }

            URL url = new URL(httpClientParameter.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(6000);
            // Chunked streaming in 4096-byte chunks sends the body without setting a
            // Content-Length first.
            con.setChunkedStreamingMode(1024 * 4);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + magicBoundary);

            // Body layout: boundary line, part header naming uploadId as the file, blank line, the
            // bytes, then the closing boundary with trailing dashes.
            DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());
            outputStream.writeBytes("--" + magicBoundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";" + "filename=\"" + uploadId + "\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(body, 0, body.length);
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + magicBoundary + "--" + "\r\n");
            outputStream.flush();

            // getResponseCode waits for the reply. Any status returns normally, so only an
            // exception from connecting or writing makes uploadWithRetry try again.
            int code = con.getResponseCode();
            String message = con.getResponseMessage();
            Log.d(LOG_TAG, "responseCode:" + code + " responseMessage:" + message);
            try {
                con.disconnect();
                outputStream.close();
            } catch (Exception e) {

            }
        }

        /**
         * Writes a string to the stream.
         *
         * @param ostream
         * @param str
         * @return written data
         * @throws IOException
         */
        int writeString(OutputStream ostream, String str) throws IOException {
            // Null or empty text writes nothing and returns 0.
            if (TextUtils.isEmpty(str)) {
                return 0;
            }
            int ret = 0;
            byte[] buffer = new byte[4096];
            // StringBufferInputStream yields the low eight bits of each char, so characters above
            // 255 do not keep their full value in the bytes written.
            StringBufferInputStream istream = new StringBufferInputStream(str);
            int readBytes = istream.read(buffer, 0, buffer.length);
            // read returns -1 at the end of the string; the sum of the chunk sizes is the number
            // of bytes written.
            while (readBytes > 0) {
                ostream.write(buffer, 0, readBytes);
                ret += readBytes;
                readBytes = istream.read(buffer, 0, buffer.length);
            }

            istream.close();
            return ret;
        }

        /**
         * Writes the content of a file to the stream.
         *
         * @param stream
         * @param filePath
         * @return written data
         * @throws IOException
         */
        int writeFile(OutputStream stream, String filePath) throws IOException {
            // A missing path or file adds nothing and returns 0, so a report without a tombstone
            // is still uploaded.
            if (TextUtils.isEmpty(filePath)) {
                return 0;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return 0;
            }

            int ret = 0;
            byte[] buffer = new byte[4096];
            FileInputStream fstream = new FileInputStream(file);
            int readBytes = fstream.read(buffer, 0, buffer.length);
            // The file is copied in 4096-byte reads, and the return value is the total byte count.
            while (readBytes > 0) {
                stream.write(buffer, 0, readBytes);
                ret += readBytes;
                readBytes = fstream.read(buffer, 0, buffer.length);
            }

            fstream.close();
            return ret;
        }

        /**
         * Makes up to two attempts with no pause between them. extraInfo is only logged. Null or
         * empty data returns false without a request.
         */
        boolean uploadWithRetry(String uploadId, byte[] reportData, String extraInfo) {
            if (reportData == null || reportData.length <= 0) {
                return false;
            }

            // Example: the first attempt throws and the second returns, which gives true; two
            // throws give false.
            for (int i = 0; i < 2; i++) {
                try {
                    Log.i(LOG_TAG, "try uploading finalReport: " + uploadId + " (try " + (i + 1) + "), tag: " + extraInfo);
                    uploadReport(uploadId, reportData);
                    return true;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "", e);
                }

            }
            return false;
        }
    }

    /**
     * thread of uploading file(pending)
     */
    class FileUploadThread extends UploadThread {
        /**
         * Maps the absolute path of each processedlog_ file to the uploadId used as its upload
         * filename.
         */
        final HashMap<String, String> pendingFiles;

        /**
         * @param tmpPendingFiles
         */
        FileUploadThread(HashMap<String, String> tmpPendingFiles) {
            super("FileUploadThread**");
            this.pendingFiles = tmpPendingFiles;
        }

        @Override
        public void run() {
            // Returns before any registry callback, so onSuccess and onFailure are called only for
            // threads that have files.
            if (pendingFiles == null || pendingFiles.size() <= 0) {
                return;
            }

            CrashLogReporter.this.threadRegistry.onSuccess(this);

            for (Map.Entry<String, String> entry : pendingFiles.entrySet()) {
                File file = new File(entry.getKey());
                String newName = entry.getValue();
                if (!file.exists()) {
                    Log.e(LOG_TAG, "file " + file + " doesn't exist");
                    continue;
                }
                //sleep;
                try {
                    // Waits two seconds before reading each file that still exists.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] body = null;
                ByteArrayOutputStream streamll = new ByteArrayOutputStream();
                try {
                    // writeFile returns 0 for a file deleted meanwhile; the empty body then makes
                    // uploadWithRetry return false without sending.
                    writeFile(streamll, file.getAbsolutePath());
                    streamll.flush();
                    body = streamll.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        streamll.close();
                    } catch (Exception e) {
                    }
                }
                // body is null only when reading threw.
                if (body != null) {
                    uploadWithRetry(newName, body, getName() + file.getAbsolutePath());
                } else {
                    Log.e(LOG_TAG, "finalReport is empty in " + getName());
                }

                // Deleted whether or not the upload worked, so each saved log gets one pass here.
                file.delete();
            }
            CrashLogReporter.this.threadRegistry.onFailure(this);
        }
    }

    /**
     * 上传。
     */
    class LogUploadThread extends UploadThread {
        /**
         * Already holds the header, with its trailing blank lines, built by handleIntent.
         */
        private final String headerText;
        private final String reportText;
        /**
         * Holds a file path, not text; writeFile reads the file it names.
         */
        private final String tombstoneText;
        /**
         * The uploadId: the form filename, and the suffix of the saved file name.
         */
        private final String reportName;

        LogUploadThread(String uploadId, String headerText, String reportText, String tombstoneText) {
            super("LogUploadThread**" + uploadId);
            this.reportName = uploadId;
            this.headerText = headerText;
            this.reportText = reportText;
            this.tombstoneText = tombstoneText;
        }


        private void saveToFile(String uploadId, byte[] reportData) {
            // A missing id or missing data saves nothing, and the report is then lost.
            if (TextUtils.isEmpty(uploadId) || reportData == null) {
                return;
            }

            File logDirectory = getLogDirectory();
            if (logDirectory == null) {
                return;
            }

            // Serialize access to the crash log directory
            synchronized (LOCK) {
                // Save crash report log in a file only
                String newFileName = String.format("%s%s%s%s", "CRASHLOG_", System.currentTimeMillis(), "@@@@", uploadId);
                // Example name: "CRASHLOG_123@@@@3_7_com.a_12_p_1.0.log". If a file with the same
                // name already exists, that file is kept and nothing is written.
                File newFile = new File(logDirectory, newFileName);
                if (newFile.exists()) {
                    return;
                }

                Log.d(LOG_TAG, "saveToFile: save " + uploadId + " to file " + newFile);
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(newFile);
                    stream.write(reportData, 0, reportData.length);
                    stream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed so that uploadPendingFiles never sends a
                    // truncated log.
                    newFile.delete();
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void run() {
            byte[] reportData = null;
            // Joins the parts in a fixed order: header, report text, then the tombstone file's
            // bytes.
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            try {
                //first,head.
                if (headerText != null) {
                    writeString(ostream, headerText);
                }
                //report.
                if (reportText != null) {
                    writeString(ostream, reportText);
                }
                //tombstone file.
                if (tombstoneText != null) {
                    writeFile(ostream, tombstoneText);
                }
                ostream.flush();
                reportData = ostream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while joining drops the report: nothing is uploaded or saved.
                return;
            } finally {
                try {
                    ostream.close();
                } catch (Exception e) {
                }
            }
            if (reportData == null) {
                return;
            }

            // Try to upload the crash log, for up to 2 times; if it still fails, then save the log for later
            // upload
            boolean bSuccess = uploadWithRetry(reportName, reportData, "thread " + getName());
            // Only a report that failed both attempts is written to disk, where uploadPendingFiles
            // later picks it up.
            if (!bSuccess) {
                saveToFile(reportName, reportData);
            }
        }
    }
}
