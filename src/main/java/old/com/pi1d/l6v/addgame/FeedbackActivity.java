/*
 * Shows a feedback form with a contact field and a message field, and sends the form as one GET
 * request. The submit button stays enabled only while both fields have text and the contact passes
 * an email pattern. The submit handler checks the network and the field lengths, starts a worker
 * thread for sendFeedback, and clears the fields at once. sendFeedback adds app, device and
 * installed-package details to the query; on a null result or an exception, restoreFeedback puts
 * the text back on the UI thread. Views and resources are looked up by name at run time, and a
 * zero id from getIdentifier means the name was not found.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import old.com.crashlog.AppListManager;
import old.com.crashlog.PlatSdk;
import old.com.platform.game.GameHelper;
import old.com.device.identity.util.PhoneInfo;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.core.addgame.vip.VipManager;
import old.com.device.identity.util.ApkInfo;
import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;

public class FeedbackActivity extends Activity implements TextWatcher{
	private String logTag = "FeedbackActivity";

	private Context context;
	private EditText addressEdit, contentEdit;
	private Button submitButton;
	/**
	 * Scratch holder for the latest getIdentifier result; onCreate, setupFaqLink and
	 * setupBackButton each overwrite it, so it carries no value from one step to the next.
	 */
	private int lastResourceId;
	/**
	 * Gathers the apps listed for every user id from 0 through getMaxUid inclusive and keeps each
	 * package name once, in first-seen order. It then writes name_versionName_versionCode,
	 * followed by a bar, for each package the PackageManager knows. For packages a (1.0, 5) and b
	 * (2.1, 7) the result is |a_1.0_5|b_2.1_7|. The leading bar is written only when the first
	 * package is found, and packages whose lookup throws are logged and left out.
	 */
	private String buildPackageList(Context context){
		int maxUid = PlatSdk.getMaxUid(context);
		List<AppInfo> mList = new ArrayList<AppInfo>();
		for(int i = 0; i < maxUid + 1; i++){
			mList.addAll(InitialData.getInstance(context).getAppList(-1, i));
		}
		List<String> mPkgList = new ArrayList<String>(); 
		for(int i = 0; i < mList.size(); i++){
			AppInfo info = mList.get(i);
			if(!mPkgList.contains(info.getAppPackageName())){
				mPkgList.add(info.getAppPackageName());
			}
		}
		PackageManager pm = context.getPackageManager();
		StringBuilder allPkgAVC = new StringBuilder();//All_PLUGIN_PKGS_AND_VERSIONCODE
		for(int i = 0; i < mPkgList.size(); i++ ){
			try{
				PackageInfo pkgInfo = pm.getPackageInfo(mPkgList.get(i), 0);
				if(i==0) {
					allPkgAVC.append("|");
				}
				allPkgAVC.append(mPkgList.get(i));
				allPkgAVC.append("_");
				allPkgAVC.append(pkgInfo.versionName);
				allPkgAVC.append("_");
				allPkgAVC.append(pkgInfo.versionCode);
				allPkgAVC.append("|");
			}catch(Exception e){
				e.printStackTrace();
				Log.d(logTag, "exception = " + e.getMessage());
			}
		}
		return allPkgAVC.toString();
	}
	/**
	 * Both edit fields share this watcher, so a change to either one re-evaluates the button from
	 * the current text of both, not from s. The button is enabled only when both fields are
	 * non-empty and the contact matches isEmailValid; a contact of x@y keeps it disabled whatever
	 * the message says.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String email = this.addressEdit.getText().toString();
		String content = this.contentEdit.getText().toString();
		if(email != null && email.length() > 0 && content != null && content.length() > 0){
			if(isEmailValid(email)){
				submitButton.setEnabled(true);
			} else {
				submitButton.setEnabled(false);
			}
		} else{
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * The no-title feature is requested before setContentView, as Android requires; initViews runs
	 * only if the named layout could be inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View feedback = ResourceLookup.findViewByName(this, "ly_feedback");  
		if(feedback != null){
			setContentView(feedback);
			initViews();
		}
		// Both fields get the same drawable background and this activity as their text watcher; a
		// zero id skips the field.
		lastResourceId = getResources().getIdentifier("et_address", "id", getPackageName());
		if (lastResourceId > 0) {
			EditText edit = (EditText) findViewById(lastResourceId);
			lastResourceId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
			Versioning.setBackgroundDrawable(lastResourceId, edit, getResources());
			edit.addTextChangedListener(this);
		}
		lastResourceId = getResources().getIdentifier("editTextFeedback", "id", getPackageName());
		if (lastResourceId > 0){
			EditText edit = (EditText) findViewById(lastResourceId);
			lastResourceId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
			Versioning.setBackgroundDrawable(lastResourceId, edit, getResources());
			edit.addTextChangedListener(this);
		}
		// Tapping the view named noInput hides the soft keyboard.
		lastResourceId = getResources().getIdentifier("noInput", "id", getPackageName());
		if (lastResourceId > 0){
			findViewById(lastResourceId).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 final InputMethodManager imm = (InputMethodManager) FeedbackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					 // Guards the call for API levels below 3, where InputMethodManager does not
					 // exist.
					 if (android.os.Build.VERSION.SDK_INT>=3){
					 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
					 }
				}
			});
			
		}

		setupBackButton();
		setupFaqLink();
	}

	/**
	 * Clickable part of the prompt text. A tap opens HelpActivity with the intent limited to this
	 * app's own package.
	 */
	class FaqSpan extends ClickableSpan {

        private final View.OnClickListener clickListener;

        public FaqSpan(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), HelpActivity.class);
            intent.setPackage(widget.getContext().getPackageName());
            widget.getContext().startActivity(intent);
        }

        /**
         * Replaces the whole draw state without calling super, so the link takes the
         * feedback_tx_c2 colour but gets no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ResourceUtil.getColor(FeedbackActivity.this, "feedback_tx_c2"));
        }
    }

	/**
	 * Turns the faq string inside the tx_prompt text into a FaqSpan, setting the prompt's typeface
	 * first. The span starts where that string first occurs. If the prompt does not contain it,
	 * the span starts at index 0 and keeps the link text's length. LinkMovementMethod is what lets
	 * the TextView pass taps on to the span.
	 */
	private void setupFaqLink() {
        // 设置常见问题
        lastResourceId = getResources().getIdentifier("tx_prompt", "id", getPackageName());
        if (lastResourceId != 0) {
            TextView txPrompt = (TextView) findViewById(lastResourceId);

            Typeface typeface = ResourceUtil.getTypeface(this);
            txPrompt.setTypeface(typeface);

            String linkText = ResourceUtil.getString2(this, "faq");
            String fullText = txPrompt.getText().toString();

            if (null != linkText) {
                SpannableStringBuilder ss = new SpannableStringBuilder(fullText);
                int linkStart = fullText.indexOf(linkText);
                if (linkStart < 0) linkStart = 0;
                int linkEnd = linkStart + linkText.length();
                ss.setSpan(new FaqSpan(null), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txPrompt.setText(ss);
                txPrompt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

	/**
	 * Gives ib_back the button_back drawable when that drawable exists, and makes a tap finish the
	 * activity and hide the keyboard. finish only requests the close, so the handler still goes on
	 * to the keyboard call.
	 */
	private void setupBackButton() {
        lastResourceId = getResources().getIdentifier("ib_back", "id", getPackageName());
        if (lastResourceId > 0) {
            ImageButton back = (ImageButton) findViewById(lastResourceId);
            lastResourceId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (lastResourceId > 0) {
                back.setImageDrawable(getResources().getDrawable(lastResourceId));
            }
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	finish();
                	final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        			if (android.os.Build.VERSION.SDK_INT>=3){
                	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        			}
                }
            });
        }
    }
	/**
	 * Binds the two fields and the submit button and gives each the shared typeface from
	 * ResourceUtil. The submit handler is installed only when the button id is found.
	 */
	public void initViews(){
		addressEdit = (EditText) this.findViewById(this.getResources().getIdentifier("et_address", "id", getPackageName()));

		addressEdit.setTypeface(ResourceUtil.getTypeface(this));
		contentEdit = (EditText) this.findViewById(this.getResources().getIdentifier("editTextFeedback", "id", getPackageName()));
		contentEdit.setTypeface(ResourceUtil.getTypeface(this));
		int submitId = this.getResources().getIdentifier("button_feedback_submit", "id", getPackageName());
		if(submitId > 0){
			submitButton = (Button) this.findViewById(submitId);
			submitButton.setTypeface(ResourceUtil.getTypeface(this));
			int backgroundId = this.getResources().getIdentifier("dr_feedback_br_dr", "drawable", getPackageName());
			if (backgroundId > 0){
				Versioning.setBackgroundDrawable(backgroundId, submitButton, getResources());
			}
			// Validation runs in this order: network, contact longer than 32, empty content,
			// content longer than 128. The first failure shows its toast and stops the submit.
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isConnected=GameHelper.getIntance().isNetworkConnected(getApplicationContext());
					if(!isConnected){
					// The id from getIdentifier goes to the resource-id overload of makeText.
					Toast.makeText(getApplicationContext(), context.getResources().getIdentifier("network_error_retry","string",context.getPackageName()), Toast.LENGTH_LONG).show();
					return;
					}
					final String address = addressEdit.getText().toString();
					final String content = contentEdit.getText().toString();
					// Checked here as well as in afterTextChanged: a valid 33-character address
					// enables the button but is still refused on submit.
					if(address.length() > 32){
						Toast.makeText(getApplicationContext(), context.getResources().getIdentifier("error_ceelphone_long","string",context.getPackageName()), Toast.LENGTH_SHORT).show();
						return;
					}
					if(content == null || content.length() <= 0){
						Toast.makeText(getApplicationContext(), context.getResources().getIdentifier("error_feedback_content","string",context.getPackageName()), Toast.LENGTH_SHORT).show();
						return;
					}
					if(content.length() > 128){
						Toast.makeText(getApplicationContext(), context.getResources().getIdentifier("error_feedback_content_long","string",context.getPackageName()), Toast.LENGTH_SHORT).show();
						return;
					}
					// The request runs off the UI thread; the success toast waits for the server's
					// answer, the cleared fields do not.
					new Thread(){
						public void run(){
							sendFeedback(address, content);
						}
					}.start();
					// Clearing both fields fires afterTextChanged, which disables the button until
					// new text is typed, so repeated taps cannot send the same text twice.
					addressEdit.setText("");
					contentEdit.setText("");
				}
			});
			
		}
	}
	
	
	/**
	 * Runs on a worker thread. Builds a GET query with app, device and feedback fields and sends
	 * it; on failure the error is logged, the user is told and the typed text is put back.
	 */
	public void sendFeedback(String contact, String content){
		Log.d(logTag, "sendFeedback entered");
        //用户点击提交反馈后，传入给开发人员内容
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("feedback_content", content);
        map.put("feedback_contact", contact);
		// The event goes to AppsTracker before the request is built, so it happens whether or not
		// the request succeeds.
		AppsTracker.trackEvent(this, "click_submit_feedback", map);
        try {
        	// Both helpers are set up with the activity context before the calls below use them.
        	GameHelper.getIntance().init(context);
			AppListManager.getInstance().initContext(context);
			StringBuilder builder = new StringBuilder("https://api.service.example/feed/feedback");
			builder.append("?chid=" + ApkInfo.getMainChannel(context));
			builder.append("&subchid=" + ApkInfo.getSubChannel(context));
			builder.append("&vc=" + ApkInfo.getApkVersionCode(context));
			builder.append("&vn=" + ApkInfo.getApkVersionName(context));
			builder.append("&compver=" + ApkInfo.getCompileVersion(context));
			builder.append("&mainver=" + ApkInfo.getMainVersion(context));
			builder.append("&aid=" + PhoneInfo.getDeviceIdentifier(context));
			builder.append("&vipType=" + VipManager.getInstance().getVipType(context));
			try{
			// URLEncoder writes spaces as +, so they are turned into %20. If this block throws,
			// the remaining device fields are dropped and the request still goes out.
			builder.append("&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
			builder.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
			builder.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
			builder.append("&product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
			}catch(Exception ne){
				
			}
			String uid = AppListManager.getInstance().getUserId();
			// The uid parameter is added only when AppListManager has a user id.
			if(uid != null) builder.append("&uid=" + uid);
            builder.append("&pkg=" + context.getPackageName());
			builder.append("&mobile=" + URLEncoder.encode(contact, "UTF-8"));
			builder.append("&platform=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
			builder.append("&api_level=" + URLEncoder.encode(Build.VERSION.SDK_INT + "", "UTF-8"));
			builder.append("&abtest=" + URLEncoder.encode(GlobalConfig.getDefaultGroup(context) , "UTF-8"));
			builder.append("&content=" + URLEncoder.encode(content, "UTF-8"));
			// Base64.DEFAULT output can hold +, /, = and line breaks, so the encoded package list
			// is URL-encoded again before it goes into the query.
			builder.append("&pkgs=" + URLEncoder.encode(Base64.encodeToString(buildPackageList(context).getBytes(), Base64.DEFAULT), "UTF-8"));// All_PLUGIN_PKGS_AND_VERSIONCODE   
			Log.d(logTag, "sendFeedback getURL = " + builder.toString());
			// A null result counts as failure; any non-null answer, whatever its body, brings up
			// the success toast.
			String result= AppListManager.httpRequest(builder.toString(), true, 15000, 15000);
			if(result != null){
				Log.d(logTag, "sendFeedback result:"+result);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), context.getResources().getIdentifier("feedback_success_tips","string",context.getPackageName()), Toast.LENGTH_LONG).show();
					}
				});
			}else{
				Log.d(logTag, "sendFeedback error");
				restoreFeedback(contact, content);
			}
		} catch (Exception e) {
			Log.d(logTag, "sendFeedback e="+e);
			e.printStackTrace();
			// An exception from any step above takes the same restore path as a null result.
			restoreFeedback(contact, content);
		}
	}

	/**
	 * Runs on the UI thread because it touches views. The text is put back only when both fields
	 * are still empty, so anything typed after the submit is kept; the retry toast shows either
	 * way.
	 */
	private void restoreFeedback(final String address, final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (addressEdit != null && contentEdit != null
						&& addressEdit.getText().length() == 0 && contentEdit.getText().length() == 0) {
					addressEdit.setText(address);
					contentEdit.setText(content);
				}
				Toast.makeText(getApplicationContext(), context.getResources().getIdentifier("network_error_retry","string",context.getPackageName()), Toast.LENGTH_LONG).show();
			}
		});
	}
	
    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
	@Override
	protected void onDestroy() {
        super.onDestroy();
    }
	/**
	 * Receives only touches that no child view consumed. On a press it hides the keyboard using
	 * the submit button's window token; a null button skips that step.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			 final InputMethodManager imm = (InputMethodManager) FeedbackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			 if (android.os.Build.VERSION.SDK_INT>=3){
			 if (submitButton!=null){
				 imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);	
			 }
			 }
			break;
		
		}
		
        return super.onTouchEvent(event);
    }
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
