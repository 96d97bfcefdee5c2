/*
 * Runs a background service that passes start intents to one handler thread and, for crash
 * intents, builds a crash report from device details and a stack trace, then posts it to a log
 * server. onStartCommand maps each intent action to a message code, and MessageHandler routes each
 * code to the check handler, the crash reporter or handleCrashEvent. A static busy count and a set
 * of busy message keys track outstanding work: onSuccess and acquireMessage take units, and
 * onFailure and releaseMessage give them back. Once both reach zero, an unbind broadcast follows
 * after five seconds and, if the service is still idle, the process ends after ten.
 */
package old.com.crashlog;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import old.com.platform.game.GameHelper;

/** 
 * Background service that keeps track of pending work
 * and uploads crash logs.
 */
public class CrashLogService extends Service implements ShareCallback {
  private final static String TAG = "LBService";
	private NotificationManager notificationManager;
	private ConnectivityManager connectivityManager;
	private SmtMaServiceHandler serviceEventHandler;
	private CrashLogReporter crashReportHandler;
  private Context context;
  private int startCount = 0;
  private boolean crashHandled = false;
  private boolean uploading = false;
  private int sendAttempts = 0;
  private int maxRetries = 0;
  private int pendingId=-1;
  private boolean logEnabled = false;
  /**
   * Set by dumpExceptionToSdCard once a file path is chosen; the upload reads this file when there
   * is no in-memory report, and deletes it after an HTTP 200.
   */
  private String logFilePath = null;
  private String logFileName = null;
  /**
   * In-memory report from captureStackTrace, or null when capture failed; the upload prefers it
   * over the file.
   */
  private String crashStackTrace = null;
  private String apkInfo = null;

  /**
   * Static, so the count and the key set are shared by every instance; the methods that add and
   * remove units change them inside synchronized blocks.
   */
  private static int busyCount = 0;
	private static Set<String> busyMessages = new HashSet<String>();
	private Looper looper;
	private MessageHandler handler;

	/**
	 * Takes a busy unit before queueing, so the service cannot look idle while the message waits;
	 * arg2 = 0 tells handleMessage to return that unit through onFailure.
	 */
	private void sendIntentMessage(int msgcode, int startId, Intent intent) {
		onSuccess(this);
		Message msg = handler.obtainMessage(msgcode, intent);
		msg.arg1 = startId;
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}

	/**
	 * Queues a delayed message with arg2 = 1 after dropping any pending message with the same
	 * code, so a repeat call restarts the delay instead of adding a second timer. Codes other than
	 * 15 and 16 also take a message key, which handleMessage releases; the two idle messages take
	 * none, so they cannot keep the service busy.
	 */
	private void scheduleMessage(Context ctx, int what, int delay) {
		if (what != 15 && what != 16) {
			acquireMessage(this, what);
		}
		handler.removeMessages(what);
		Message msg = handler.obtainMessage(what);
		msg.arg2 = 1;
		handler.sendMessageDelayed(msg, delay);
	}

  private final class MessageHandler extends Handler {
  	public MessageHandler(Looper l) {
  		super(l);
  	}
  	
  	@Override
  	public void handleMessage(Message msg) {
  		 switch (msg.what) {
  		 case 10:
           serviceEventHandler.handleCheck((Intent)msg.obj);
           break;
  		 // Idle is checked again on arrival because work may have started during the delay; if the
  		 // service is still idle, it stops and kills its own process.
  		 case 15:
  			 if (!isBusy()) {
  				Log.d(TAG, "nothing to do, quit");
  				stopSelf();
           android.os.Process.killProcess(android.os.Process.myPid());
  			 }
  			 break;
  		 case 16:
  			 if (!isBusy()) {
  				Log.d(TAG, "send unbind req");
    			 Intent intent = new Intent(getPackageName() + ".action.unbindreq");
    			 sendBroadcast(intent);
    		 }
  			 break;
    	   case 17:
		 {
			 // The crash intent carries the Throwable as the serializable extra "exception" and
			 // the package info string as "pkg"; a null intent is ignored.
			 Intent i = ((Intent)msg.obj);
			 if (i != null) {
				 Throwable ex =(Throwable)i.getSerializableExtra("exception");
				 String apkInfo = i.getStringExtra("pkg");
				 handleCrashEvent(ex, apkInfo);
			 }
    	     break;}
		 case 18:
			 Intent i = (Intent) msg.obj;
			 crashReportHandler.handleIntent(i);
			 break;
		 }
  		 // delayed messages hold a message slot, the others a busy count
  		 if (msg.what != 15 && msg.what != 16) {
  			 // For example, message 10 from sendIntentMessage has arg2 = 0 and ends in onFailure,
  			 // while a message from scheduleMessage has arg2 = 1 and frees its key through
  			 // releaseMessage.
  			 if (msg.arg2 == 1) {
  				 releaseMessage(CrashLogService.this, msg.what);
  			 } else {
  				 onFailure(CrashLogService.this);
  			 }
  		 }
    }		
  }

	/**
	 * Writes the report header one item per line: time, apkInfo, the "gameInfo" preference stored
	 * under apkInfo (only when apkInfo is set), channel ids as main,sub, versionName_versionCode,
	 * network type, release_SDK, manufacturer, brand and model with V:, B: and M: prefixes, and
	 * the CPU ABI. Package lookup errors propagate to the callers, which catch them.
	 */
	private void writeDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
      long timestamp = System.currentTimeMillis();
      final String TIME_FORMAT = "yyyyMMdd HH:mm:ss";
      SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
      pw.println(formatter.format(new Date(timestamp)));  

      SharedPreferences preferences = context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
      pw.println(apkInfo);
      if (apkInfo != null) {
      	pw.println(preferences.getString(apkInfo, null));
      }
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      int mainChId = ai.metaData.getInt("MainChId");
      int subChId = ai.metaData.getInt("SubChId");
      pw.print(mainChId);
      pw.print(",");
      pw.println(subChId);
      
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
      pw.print(pi.versionName);
      pw.print('_');
      pw.println(pi.versionCode);
      pw.println(SystemInfo.getNetworkType());
      pw.print(Build.VERSION.RELEASE);
      pw.print("_");
      pw.println(Build.VERSION.SDK_INT);
      pw.print("V: ");
      pw.println(Build.MANUFACTURER);
      pw.printf("B: ");
      pw.println(Build.BRAND);
      pw.print("M: ");
      pw.println(Build.MODEL);
      pw.println(Build.CPU_ABI);
	}

	private IBinder binder = new ServiceBinder();

	@Override
  public Resources getResources() {
	  return super.getResources();
  }
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public class ServiceBinder extends ILBService.Stub {
		@Override
		public void ping() {
		}
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		if (PlatSdk.getInstance().isSupported()) {
			String did = null;
			// Errors from the Android ID lookup are swallowed, so did may be null when it is
			// logged.
			try { did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); } catch (Exception e) {}
			PlatSdk.getInstance().logPlatformVersion(did);
		}
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		this.notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		// A single HandlerThread serves all messages one at a time; onDestroy quits its looper.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		looper = thread.getLooper();
    handler = new MessageHandler(looper);
		context = this;
		// init AppList Manager
		AppListManager.getInstance().initContext(context);
		serviceEventHandler = new SmtMaServiceHandler(this, context);
		crashReportHandler = new CrashLogReporter(this, context);
	}

	@Override
	public void onDestroy() {
		looper.quit();
	}
	
	class UploadThread extends Thread {
		String uploadUrl = "http://log.crashreport.example/uploadlog.php";
		Throwable crashError;
		Thread crashThread;
		boolean enabled = true;
		boolean uploadSucceeded = false;
		
	  public UploadThread(Thread thread, Throwable ex) {
	  	this.crashThread = thread;
	  	this.crashError = ex;
	  }

    /**
     * Posts the report as a multipart form with one part named uploadedfile, whose filename is
     * logFileName. The body comes from crashStackTrace when set, otherwise from the file at
     * logFilePath. With neither, in stays null and the first read throws, which run counts as a
     * failed attempt. Only a 200 response sets uploadSucceeded.
     */
    void uploadFile() throws IOException {
    	StringBuilder sb = new StringBuilder(uploadUrl);
    	try {
    		// Spaces that URLEncoder writes as + become %20, so a model "Galaxy S" is sent as
    		// Galaxy%20S. If encoding throws, the remaining fields are left off and the base URL
    		// is still used.
    		sb.append("?&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
    		sb.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
    		sb.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
    	} catch (Exception ex) {
    		
    	}
    	URL url = new URL(sb.toString());
    	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    	conn.setConnectTimeout(6000);
    	int maxBufferSize = 4096;
    	byte[] buffer = new byte[maxBufferSize];
    	conn.setChunkedStreamingMode(maxBufferSize);
    	conn.setDoInput(true);
    	conn.setDoOutput(true);
    	conn.setUseCaches(false);
    	conn.setRequestMethod("POST");
    	conn.setRequestProperty("Connection", "Keep-Alive");
    	conn.setRequestProperty("Charset", "UTF-8");
    	conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=**FileUploadThread**");
    	DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
    	ds.writeBytes("--**FileUploadThread**\r\n");
    	ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + logFileName + "\"\r\n");
    	ds.writeBytes("\r\n");
    	InputStream in = null;
    	if (crashStackTrace != null) {
    		in = new StringBufferInputStream(crashStackTrace);
    	} else if (logFilePath != null) {
	    	in = new FileInputStream(new File(logFilePath));
    	}
    	
    	int bytesRead = in.read(buffer, 0, maxBufferSize);
    	while (bytesRead > 0) {
    		ds.write(buffer, 0, bytesRead);
    		bytesRead = in.read(buffer, 0, maxBufferSize);
    	}
    	ds.writeBytes("\r\n");
    	ds.writeBytes("--**FileUploadThread**--\r\n");
    	// Reading the response code completes the request. A non-200 code returns normally, so run
    	// does not retry it.
    	int responseCode = conn.getResponseCode();
    	String responseMessage = conn.getResponseMessage();
    	uploadSucceeded = (responseCode == HttpURLConnection.HTTP_OK);
    	Log.d(TAG, "responseCode:" + responseCode + " responseMessage:" + responseMessage);
    	ds.flush();
    	try {
    		conn.disconnect();
    		in.close();
    		ds.close();
    	} catch(Exception ex) {
    		
    	}
    }
    
		@Override
	  public void run() {
			Exception ue = null;
    	int retryCount = 0;
    	boolean uploaded = false;
			try {
				// up to two attempts, retried only when the upload throws
				while (!uploaded && retryCount < 2) {
					try {
						Log.e(TAG, "try " + logFileName + " (" + ++retryCount + ")");
						uploadFile();
						uploaded = true;
	        } catch (Exception e) {
	        	ue = e;
	        	Log.d(TAG, "", ue);
	        }
				}
				// When both attempts threw and there is no log file yet, the report is written to
				// the sdcard so it is kept.
				if (!uploaded) {
					Log.e(TAG, "FileUploadThread: UploadFile " + logFileName + " failed!");
					try {
						if (logFilePath == null) dumpExceptionToSdCard(crashError);
		      } catch (Exception ex) {
		      	Log.d(TAG, "dumpExceptionToSDCard failed");
		      }
				}
      } finally {
      	// The file is deleted only after an HTTP 200, so a failed or rejected upload leaves it on
      	// the sdcard.
      	if (uploadSucceeded && logFilePath != null) {
      		Log.d(TAG, "delete file " + logFilePath);
      		File f = new File(logFilePath);
      		f.delete();
      	}
      	// Returns the busy unit that handleCrashEvent took with onSuccess(ex), so the idle timers
      	// can start once nothing else is pending.
      	onFailure(crashError);
      }
    }
	}

	/**
	 * Holds a busy unit for the whole call and returns it on every path, so the count cannot reach
	 * zero mid-dispatch. A known action takes a second unit in sendIntentMessage: the count goes
	 * 1, 2, then back to 1 until the handler finishes. Unknown actions dispatch nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onSuccess(this);
		if (intent == null || intent.getAction() == null) {
			onFailure(this);
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		String ownerPkgName = CrashLogService.this.getPackageName();
		Log.d(TAG, "onStartCommand action="+action);
    // The bind request is broadcast for every non-null action, before the action is matched.
    sendBroadcast(new Intent(ownerPkgName + ".action.bindreq"));
    if (action.equals(ownerPkgName + ".action.smtmasrv")) {
			sendIntentMessage(10, startId, intent);
		} else if (action.equals("com.example.cloneapp.action.appcrash")) {
			sendIntentMessage(17, startId, intent);
		} else if (action.equals("com.example.hostapp.platform.action.CRASH_REPORT")) {
			sendIntentMessage(18, startId, intent);
		}
		onFailure(this);
		return START_NOT_STICKY;
	}

	/**
	 * Builds the same report that dumpExceptionToSdCard writes, but in memory: header, blank line,
	 * stack trace. On any failure crashStackTrace becomes null, and handleCrashEvent then falls
	 * back to the sdcard.
	 */
	private void captureStackTrace(Throwable ex) {
		// capture stack trace to memory instead of sdcard
    try {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	PrintWriter pw = new PrintWriter(bos);
    	writeDeviceInfo(pw);
    	pw.println();
      ex.printStackTrace(pw);
      pw.close();
      crashStackTrace = bos.toString();
    } catch (Exception ex2) {
      Log.e(TAG, "Buffer dump crash info failed:"+ex2);
      crashStackTrace = null;
    }
	}

	@Override
	public void onSuccess(Object obj) {
		synchronized (this) {
			++busyCount;
			Log.d(TAG, "add o=" + obj.getClass().getName() + ", busyCount=" + (busyCount + busyMessages.size()));
		}
	}

	/**
	 * A key is the object's class name followed by the code, so acquiring the same code twice
	 * leaves one key, which a single release frees.
	 */
	public void acquireMessage(Object obj, int what) {
		synchronized (this) {
			String key = obj.getClass().getName() + String.valueOf(what);
			busyMessages.add(key);
			Log.d(TAG, "add msg=" + key + ", busyCount=" + (busyCount + busyMessages.size()));
		}
	}

	public boolean isBusy() {
		return busyCount > 0 || !busyMessages.isEmpty();
	}

	@Override
	public void onFailure(Object obj) {
		synchronized (this) {
			--busyCount;
			Log.d(TAG, "remove o=" + obj.getClass().getName() + ", busyCount=" + (busyCount + busyMessages.size()));
			if (!isBusy()) {
      	scheduleMessage(this, 16, 5000);
      	scheduleMessage(this, 15, 10000);
			}
		}
	}

	/**
	 * A key that is not held is ignored, so a second release of the same code changes nothing and
	 * schedules no timers.
	 */
	public void releaseMessage(Object obj, int what) {
		synchronized (this) {
			String key = obj.getClass().getName() + String.valueOf(what);
			if (busyMessages.contains(key)) {
				busyMessages.remove(key);
				Log.d(TAG, "remove msg=" + key + ", busyCount=" + (busyCount + busyMessages.size()));
				if (!isBusy()) {
					scheduleMessage(this, 16, 5000);
					scheduleMessage(this, 15, 10000);
				}
			}
		}
	}
	
	private void startUploadThread(Thread thread, Throwable ex) {
    Thread ui = new UploadThread(thread, ex);
    ui.start();
	}

	private void handleCrashEvent(Throwable ex, String apkInfo) {
    try {
    	Log.e(TAG, "handleCrashEvent, apkInfo = " + apkInfo + ", ex = " + ex);
    	// GameHelper must be initialized first, because SystemInfo.getNetworkType reads its
    	// context while the header is written.
    	GameHelper.getIntance().init(context);
    	long time = System.currentTimeMillis();
    	SharedPreferences saver = context.getSharedPreferences("logtime", Context.MODE_PRIVATE);
    	long lastTime = saver.getLong("lastTime", 0);
    	Log.d(TAG, "current=" + (time/1000) + ", last=" + (lastTime/1000));
    	// Crashes within 15 s of the last recorded one are dropped, yet the stored time still
    	// moves forward. With last = 100 s, crashes at 110 s and 120 s are both skipped, since
    	// each falls within 15 s of the one before it.
    	if (time - lastTime <= 15 * 1000) {
    		Log.d(TAG, "too short interval: " + ((time - lastTime) /1000));
    		SharedPreferences.Editor editor = saver.edit();
    		editor.putLong("lastTime", time);
    		editor.commit();
    		return;
    	}
		SharedPreferences.Editor editor = saver.edit();
		editor.putLong("lastTime", time);
		editor.commit();
      final String TIME_FORMAT = "yyyyMMdd-HHmmss";
      SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
      String timestamp = formatter.format(new Date(time));
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      int mainChId = ai.metaData.getInt("MainChId");
      int subChId = ai.metaData.getInt("SubChId");
      GameHelper.getIntance();
      // With channels 3 and 7, version code 42 and apkInfo foo, the name is 3_7_42_foo.log; it
      // serves as both the upload filename and the sdcard file name.
      logFileName = mainChId + "_" + subChId + "_" + GameHelper.getAppVersionCode(context) + "_" +  apkInfo + ".log";
      this.apkInfo = apkInfo;
	    captureStackTrace(ex);
      // The sdcard copy is written here only when the in-memory capture failed.
      if (crashStackTrace == null) dumpExceptionToSdCard(ex);
      onSuccess(ex);
      startUploadThread(null, ex);
    } catch (Exception e) {
      Log.d(TAG, "e="+e);
    }
	  
	}

	/** 
	 * dump exception to sdcard
	 */
	private void dumpExceptionToSdCard(Throwable ex) throws IOException {
		//如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
	  String id;
	  // Nothing is written unless external storage is mounted; logFilePath then keeps its previous
	  // value.
	  if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    Log.w(TAG, "sdcard unmounted,skip dump exception");
      return;
    }
  	
		String path = Environment.getExternalStorageDirectory().getPath();
  	id = context.getPackageName();

    String time = logFileName;
    path = path + "/." + id + "/logs/";
    File dir = new File(path);
    if (!dir.exists()) {
        dir.mkdirs();
    }

      File saveFile = new File(path + time);
      // Skips any name whose separators or .. segments resolve to a path outside the logs folder.
      if (!saveFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
        Log.w(TAG, "log file outside logs folder, skip dump exception");
        return;
      }
      // logFilePath is set before writing, so the upload may read this path even if the write
      // below fails; write errors are logged, not thrown.
      logFilePath = saveFile.getPath();
      try {
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(saveFile)));
        writeDeviceInfo(pw);
        pw.println();
        ex.printStackTrace(pw);
        pw.close();
      } catch(Exception e) {
        Log.e(TAG, "dump crash info failed:"+e);
            e.printStackTrace();
      }
  	}

}
