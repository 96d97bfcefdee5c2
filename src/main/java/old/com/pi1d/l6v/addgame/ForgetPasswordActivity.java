/*
 * Lets a user who forgot the app-lock password get a code by email and then clears that password
 * once the code checks out. Tapping send validates the address, then starts two background
 * threads: one counts down 60 seconds and the other posts the request through postRequest. Both
 * threads report back only through messages to handler, which updates the send button and shows a
 * toast. The shared counting flag stops the countdown early and keeps the email watcher from
 * re-enabling the button during it. Tapping the code button compares an MD5 hex digest of the
 * entered code with the verify_code saved in prefs, clears lock_password on a match and opens
 * LockAppActivity.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import old.com.excelliance.kxqp.Versioning;
import old.com.device.identity.util.ApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, the layout and drawables are looked up by resource name at run time, so resId is reused
 * as a scratch variable for each lookup.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	private int resId = 0;
	private TextView emailHint;
	private TextView codeHint;
	private EditText emailEdit;
	private EditText codeEdit;

	private Button codeButton;
	private Button sendButton;
	private ImageView backButton;

	private SharedPreferences prefs;
	/**
	 * Value of the "from" extra; it is passed on to LockAppActivity after a successful code check.
	 */
	private int fromSource = 0;

	/**
	 * Set true when a send starts; the countdown thread loops while it stays true and postRequest
	 * sets it false on failure. It is written from background threads and read on the UI thread.
	 */
	boolean counting = false;
	private String codeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resId = getResources().getIdentifier("activity_forget", "layout", getPackageName());
		if (resId > 0) {
			setContentView(resId);
		}

		fromSource = getIntent().getIntExtra("from", 0);
		// MODE_MULTI_PROCESS from API 11 on, so other processes reading "lock_app" see the same
		// lock_email, verify_code and lock_password values.
		SharedPreferences prefs = getSharedPreferences("lock_app", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		this.prefs = prefs;
		initViews();

		if (!TextUtils.isEmpty(this.prefs.getString("lock_email", ""))) {
			emailEdit.setText(this.prefs.getString("lock_email", ""));

		}

		// The watchers fire only on later edits, so the button states are set here once to match
		// the pre-filled text.
		String text = emailEdit.getText().toString();
		sendButton.setEnabled(!TextUtils.isEmpty(text));

		text = codeEdit.getText().toString();
		codeButton.setEnabled(!TextUtils.isEmpty(text));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the countdown thread's loop; pending countdown messages are
		// removed so they don't reach the finished activity.
		counting = false;
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			fromSource = intent.getIntExtra("from", 0);
		}
		// A new entry into the reused activity starts with an empty code field.
		codeEdit.setText("");
	}

	/**
	 * Runs on a worker thread. It sends params as a UTF-8 JSON body with device and app details in
	 * a "phead" header, and saves verify_code from a 200 response. The outcome reaches the UI only
	 * through a what=2 message. The returned string is not read by the caller.
	 */
	private String postRequest(String pathUrl, String params) {
		byte[] data = null;
		try {
			data = params.getBytes("utf-8");

			String aid = "";
			try {
				aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONObject phead = new JSONObject();
			try {
				phead.put("pversion", "2");
				phead.put("aid", aid);
				phead.put("gadid", "222222");
				phead.put("uid", 1);
				phead.put("cid", 1);

				String cversionname = "";
				int cversion = 0;
				try {
					PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					String name = info.versionName;
					cversion = info.versionCode;
					cversionname = info.versionName;
				} catch (Exception e) {
				}
				phead.put("cversionname", cversionname);
				phead.put("cversion", cversion);
				phead.put("cid", 1);

				// For a locale such as "en_US" this gives local "us" and lang "en". Any other
				// number of parts, such as "zh_CN_#Hans", leaves both fields out.
				String locale = getResources().getConfiguration().locale.toString();
				if (locale != null) {
					String[] ll = locale.split("_");
					if (ll != null && ll.length == 2) {
						phead.put("local", ll[1].toLowerCase());
						phead.put("lang", ll[0].toLowerCase());
					}
				}

				Date dt = new Date();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String requesttime = fmt.format(dt);
				phead.put("requesttime", requesttime);

			} catch (Exception e) {
			}

			String responseStr = null;
			StringBuilder sb = new StringBuilder();
			try {
				URL url = new URL(pathUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("phead", phead.toString());
				conn.setRequestProperty("Content-type", "application/json");
				conn.setReadTimeout(60 * 1000);
				conn.setConnectTimeout(60 * 1000);

				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
				outputStream.close();
				int responseCode = conn.getResponseCode();
				// Only a 200 response body is read. Any other code leaves responseStr null and
				// counts as failure.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					responseStr = sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean success = false;
			if (responseStr != null) {
				if (responseStr != null && responseStr.length() > 0) {

					String vcode = null;
					try {
						JSONObject obj = new JSONObject(responseStr);
						vcode = obj.getString("verify_code");
					} catch (Exception e) {

					}
					// A code of length 4 or less, or a body without verify_code, counts as
					// failure. The stored value is later compared with a 32-character MD5 hex
					// digest.
					if (vcode != null && vcode.length() > 4) {

						prefs.edit().putString("verify_code", vcode).commit();
						success = true;
					}

				}
			} else {
				Log.d("ForgetPwdActivity", "response error: ");
			}
			if (!success) {
				// Clearing the flag ends the countdown on its next tick, so the send button comes
				// back without waiting 60 seconds.
				counting = false;

			}
			handler.removeMessages(2);
			Message msg = handler.obtainMessage(2);
			// arg1 0 picks the "forget_email_sent" toast and 1 picks "network_error".
			// removeMessages(2) keeps a queued result from an earlier send from showing as well.
			msg.arg1 = success?0:1;
			handler.sendMessageDelayed(msg, 10);

		} catch (IOException e) {
			Log.d("debug", "e:" + e);
		}

		return "-1";
	}

	/**
	 * Runs on the thread that created the activity, so worker threads change views only through
	 * it. what 0 disables the send button and shows the seconds left in arg1, what 1 restores it,
	 * and what 2 shows the result toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int wh = msg.what;
			switch (wh) {
			case 0:
				sendButton.setFocusable(false);
				sendButton.setClickable(false);
				sendButton.setEnabled(false);
				sendButton.setText(getResources().getString(getResources().getIdentifier("forget_send", "string", getPackageName())) + "(" + msg.arg1 + ")");
				break;
			case 1:
				sendButton.setFocusable(true);
				sendButton.setClickable(true);
				sendButton.setEnabled(true);
				sendButton.setText(getResources().getString(getResources().getIdentifier("forget_send", "string", getPackageName())));
				break;
			case 2:
				String prompt = getResources().getString(getResources().getIdentifier(msg.arg1 == 0 ? "forget_email_sent" : "network_error", "string", getPackageName()));
				Toast.makeText(ForgetPasswordActivity.this, prompt, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void initViews() {
		resId = getResources().getIdentifier("send_but", "id", getPackageName());
		sendButton = (Button)findViewById(resId);

		resId = getResources().getIdentifier("send_edit", "id", getPackageName());
		emailEdit = (EditText)findViewById(resId);
		emailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// During the countdown the button stays disabled whatever the email text is.
				if (!counting) {
					String text = emailEdit.getText().toString();
					if (text == null || text.length() <= 0) {
						sendButton.setEnabled(false);
					} else {
						sendButton.setEnabled(true);
					}
				}

			}
		});

		resId = getResources().getIdentifier("code_but", "id", getPackageName());
		codeButton = (Button)findViewById(resId);
		resId = getResources().getIdentifier("code_edit", "id", getPackageName());
		codeEdit = (EditText)findViewById(resId);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = codeEdit.getText().toString();
				if (text == null || text.length() <= 0) {
					codeButton.setEnabled(false);
				} else {
					codeButton.setEnabled(true);
				}

			}
		});

		resId = getResources().getIdentifier("ib_back", "id", getPackageName());
		backButton = (ImageView)findViewById(resId);
		resId = getResources().getIdentifier("button_back_normal", "drawable", getPackageName());
		backButton.setImageResource(resId);
		backButton.setOnClickListener(this);
		// onClick routes taps by these tags, not by view ids.
		backButton.setTag("LockAppActivity_back");

		resId = getResources().getIdentifier("hint_tv_forget", "id", getPackageName());
		emailHint = (TextView)findViewById(resId);
		resId = getResources().getIdentifier("hint_tv_code", "id", getPackageName());
		codeHint = (TextView)findViewById(resId);

		sendButton.setTag("send_but");
		codeButton.setTag("code_but");

		resId = getResources().getIdentifier("lock_but_bg", "drawable", getPackageName());
		Versioning.setBackground(sendButton, getResources().getDrawable(resId));
		resId = getResources().getIdentifier("lock_but_bg", "drawable", getPackageName());
		Versioning.setBackground(codeButton, getResources().getDrawable(resId));

		sendButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	private String fetchCode() {
		String code = null;

		return code;
	}

	public static boolean isValidEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	@Override
	public void onClick(View view) {
		// The tags are set in initViews from the same string literals.
		if (view.getTag() == "send_but") {
			String email = emailEdit.getText().toString();
			if (isValidEmail(email)) {
				emailHint.setVisibility(View.GONE);

				final JSONObject param = new JSONObject();
				counting = true;
				try {
					// 60 second countdown before the send button can be used again
					new Thread() {

						public void run() {
							int index = 60;
							while (counting) {
								try {
									if (index <= 1) {
										counting = false;
									}
									index--;
									Message message = Message.obtain();
									message.arg1 = index;
									message.what = 0;
									handler.sendMessage(message);
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(1);
						};
					}.start();

					// Unlike the phead header, the full locale string such as "en_US" goes into
					// the body.
					param.put("lang", getResources().getConfiguration().locale.toString());
					param.put("email", email);
					param.put("emId", "1");

					new Thread() {

						@Override
						public void run() {

							postRequest("http://password.service.example/password_service/api/v1/sendVerifyCodeEmail?prodKey=YOUR_PROD_KEY&prodSecret=YOUR_PROD_SECRET" + "&clientVersion=" + ApkInfo.getApkVersionCode(ForgetPasswordActivity.this), param.toString());
							ForgetPasswordActivity.this.codeType = fetchCode();
						}
					}.start();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Comment in the source: "隐藏键盘" means "hide keyboard".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
				}

			} else {
				emailHint.setVisibility(View.VISIBLE);
			}
		} else if (view.getTag() == "code_but") {
			boolean result = false;
			String code = codeEdit.getText().toString();
			codeType = "1";
			String realCode = prefs.getString("verify_code", null);
			// An empty entry, or no code received yet, leaves result false and shows the code
			// hint.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(realCode)) {
				try {
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					md5.update(code.getBytes());
					byte[] result1 = md5.digest();

					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < result1.length; i++) {
						// Adding 0x100 forces three hex digits, and substring(1) keeps the last
						// two, so byte 0x0a becomes "10a" and then "0a". The digest becomes 32
						// lowercase hex characters.
						buffer.append(Integer.toString((result1[i] & 0xff) + 0x100, 16).substring(1));
					}
					result = realCode.equals(buffer.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (result) {

				codeHint.setVisibility(View.GONE);
				// An empty lock_password is what gets stored in place of the forgotten one.
				prefs.edit().putString("lock_password", "").commit();

				Intent intent = new Intent(this, LockAppActivity.class);
				// Extras from the intent that opened this screen are forwarded, and "from" is
				// overwritten with the value kept from onCreate or onNewIntent.
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					intent.putExtras(extras);
				}

				intent.putExtra("from", fromSource);
				startActivity(intent);

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();

			} else {
				codeHint.setVisibility(View.VISIBLE);
			}
		} else if ("LockAppActivity_back".equals(view.getTag())) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			finish();
		}
	}

}
