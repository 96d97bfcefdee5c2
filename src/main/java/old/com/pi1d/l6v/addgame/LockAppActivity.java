/*
 * Shows a four-digit PIN screen that either sets a new lock code or checks the stored one before
 * opening a target screen or launching an app. onCreate reads the launch extras ("path", "from",
 * "arm64"), fills in the title and icon, opens the "lock_app" preferences and calls initViews.
 * initViews picks set mode when no "lock_password" is stored and verify mode otherwise, then
 * builds the twelve-cell keypad and the four dots. Each keypad tap adds to enteredDigits, and the
 * fourth digit triggers a comparison. The animating flag blocks taps while the slide, shake and
 * exit animations play.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.addgame.anim.util.IconAnimation;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.crashlog.AnimationLock;
import old.com.platform.game.GameHelper;
import old.com.crashlog.PlatSdk;

/**
 * Passwords are stored as strings of digits such as "1025" under "lock_password" in the "lock_app"
 * preferences, and that value alone selects which mode initViews uses.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class LockAppActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate; used for resource lookups, starting activities and
	 * building the icon animation.
	 */
	private Context appContext;
	/**
	 * Opened in onCreate before initViews runs, because initViews reads "lock_password" to pick
	 * the mode; also holds "lock_email".
	 */
	private SharedPreferences prefs;

	private View rootView;
	private ImageView backButton;
	private TextView titleText;
	private ImageView iconImage;
	private GridView keypadGrid;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout middleLayout;
	private LinearLayout pointLayout;
	private TextView forgetText;
	private TextView hintText;
	private ArrayList<ImageView> pointViews;
	/**
	 * Set mode only: the first four-digit entry, kept until the confirming entry is compared with
	 * it, and cleared on a mismatch.
	 */
	private ArrayList<Integer> savedDigits;
	/**
	 * Digits of the current entry in tap order, holding at most four, because a fifth is removed
	 * right after it is added.
	 */
	private ArrayList<Integer> enteredDigits;
	/**
	 * Shared scratch buffer for joining digits; each use clears it first, so its content is valid
	 * only until the next join.
	 */
	private StringBuffer digitBuffer;

	private final String TAG = "LockAppActivity";
	/**
	 * -1 until initViews runs, then 0 while setting a new code and 1 while verifying the stored
	 * one.
	 */
	private int passwordMode = -1;
	/**
	 * Assigned only in onCreate when the "arm64" extra is true, and bound through the handler
	 * message.
	 */
	private RemoteServiceConnector lockController;

	/**
	 * While true the keypad ignores taps; it is set when an animation starts or a code is
	 * accepted, and cleared only by the end of the slide-in or the shake.
	 */
	private boolean animating = false;
	/**
	 * Set only after a correct code in verify mode; playUnlockAnimation launches a target only
	 * when this is true, so the back key just closes the screen.
	 */
	private boolean unlocked = false;
	/**
	 * Scratch result of getIdentifier, overwritten by nearly every lookup, including the adapter's
	 * getView, so each value is read right after it is assigned.
	 */
	private int resourceId;
	/**
	 * The "from" extra; 1 selects the private-space title and icon, and the value is passed on to
	 * the forget-password screen.
	 */
	private int from = 0;

	/**
	 * The "arm64" extra; it chooses how a locked app is checked for running and how it is
	 * launched.
	 */
	private boolean arm64;

	/**
	 * True once checkAnimation has started an icon animation; playUnlockAnimation then skips its
	 * immediate finish and onStop closes the screen instead.
	 */
	private boolean animationRunning = false;
	private IconAnimation pendingAnimator;

	/**
	 * Message 1 binds lockController on the main thread; onCreate posts it, so binding runs after
	 * onCreate has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				lockController.bind();
			}
		}
	};

	/**
	 * Builds the icon shown above the keypad. The side starts at the launcher's large icon size,
	 * or 72 on API 10 and below. When the "icon" drawable is wider than that and the source
	 * differs from it, the side becomes the smaller of the two widths. With a launcher size of 96
	 * and an icon of 144, a 192-pixel source gives 144 and a 120-pixel source gives 120. The
	 * scaled bitmap is clipped to a rounded square with radius 12. Returns null when src is null.
	 */
	private Bitmap createIconBitmap(Bitmap src) {
		Bitmap output = null;
		if (src != null) {
			int newWidth = 72;
			int newHeight = 72;
			if (Build.VERSION.SDK_INT > 10) {
				ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				int iconSize = manager.getLauncherLargeIconSize();
				newWidth = iconSize;
				newHeight = iconSize;
			}
			int frontIconId = getResources().getIdentifier("icon", "drawable", this.getPackageName());
			@SuppressWarnings("deprecation") int iconWidth = getResources().getDrawable(frontIconId).getIntrinsicWidth();
			if (iconWidth > newWidth && src.getWidth() != newWidth) {
				if (iconWidth < src.getWidth()) {
					newWidth = iconWidth;
					newHeight = iconWidth;
				} else {
					newWidth = src.getWidth();
					newHeight = src.getWidth();
				}
			}
			src = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
			output = Bitmap.createBitmap(newWidth, newHeight, android.graphics.Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, newWidth, newHeight);
			RectF rectf = new RectF(rect);
			paint.setAntiAlias(true);
			// Starts from fully transparent pixels, so the area outside the rounded square stays
			// transparent after the SRC_IN draw.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectf, 12, 12, paint);
			// SRC_IN keeps source pixels only where the grey rounded square was painted, which
			// cuts the corners off the icon.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(src, rect, rect, paint);
			int frontId = getResources().getIdentifier("icon_front", "drawable", this.getPackageName());
			if (frontId != 0) {
				@SuppressWarnings("deprecation") Bitmap front = BitmapFactory.decodeResource(getResources(), frontId);
				if (front != null) {
					// When an "icon_front" overlay exists, the rounded result is replaced by the
					// merge of the scaled square source and the overlay.
					output = GameHelper.getIntance().mergeIcons(src, front);
				}
			}
		}
		return output;
	}

	/**
	 * Runs once the confirming entry matches. It keeps the keypad blocked, saves the code with a
	 * synchronous commit and opens the next screen. With no "lock_email" stored, that screen is
	 * SetupEmailActivity, which receives "targetActivity". Otherwise it is the named target class.
	 * It finishes in both cases.
	 */
	private void onPasswordSet(String pwd) {
		animating = true;
		if (!TextUtils.isEmpty(pwd)) {
			prefs.edit().putString("lock_password", pwd).commit();
		}
		Bundle bundle = getIntent().getExtras();
		String email = prefs.getString("lock_email", null);
		if (email == null || email.length() == 0) {
			Intent intent = new Intent(this, SetupEmailActivity.class);
			if (bundle != null) {
				String target = bundle.getString("targetActivity");
				if (target != null) {
					intent.putExtra("targetActivity", target);
				}
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			if (bundle != null) {
				String target = bundle.getString("targetActivity", null);
				if (target != null) {
					Intent intent = null;
					try {
						intent = new Intent();
						// The target is a class name inside this package; if starting it throws,
						// the error is swallowed and finish still runs.
						intent.setComponent(new ComponentName(this.getPackageName(), target));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						// TODO: handle exception
					}
				}
			}
		}
		finish();
	}

	/**
	 * Backspace: drops the newest digit, and does nothing on a null or empty list.
	 */
	private void removeLastDigit(List<Integer> sequence) {
		if (sequence != null) {
			if (sequence.size() > 0) {
				sequence.remove(sequence.size() - 1);
			}
		}
	}

	/**
	 * Plays the icon launch animation only when the app isn't already running. The running check
	 * uses PlatSdk when arm64 is false and Arm64Utils with lockController when it is true. If the
	 * app is running, animationRunning becomes false; otherwise an IconAnimation starts over
	 * rootView and the flag becomes true. A null appInfo leaves the flag as it was.
	 */
	private void checkAnimation(AppInfo appInfo) {

		if (appInfo == null) {
			return;
		}

		Log.d(TAG, "checkAnimation");

		if (! this.arm64 && PlatSdk.getInstance().isProcessRunningInSpace(appInfo.getAppPackageName(), appInfo.getUid())) {  //32位需要检查
			animationRunning = false;
		} else if (this.arm64 && Arm64Utils.canStartWithTarget(lockController, appInfo.getAppPackageName(), appInfo.getUid())) {
			animationRunning = false;
		} else {
			pendingAnimator = new IconAnimation(appContext);
			pendingAnimator.oneItemStartAnimation(appInfo, rootView, false);
			animationRunning = true;
		}
	}

	/**
	 * A null or empty value on either side counts as a mismatch, so the "" default used when no
	 * password is stored can't verify.
	 */
	private boolean isPasswordMatch(String rawPassword, String testPassword) {
		if (TextUtils.isEmpty(rawPassword) || TextUtils.isEmpty(testPassword)) {
			return false;
		}
		if (rawPassword.equals(testPassword)) {
			return true;
		} else
			return false;
	}

	/**
	 * Joins the digits in order, so [1, 0, 2, 5] gives "1025". Returns null for a null or empty
	 * list. The returned String is a copy, so it survives the next clearing of the shared buffer.
	 */
	private String digitsToString(List<Integer> sequence) {
		digitBuffer.delete(0, digitBuffer.length());
		if (sequence != null) {
			if (sequence.size() > 0) {
				for (Integer digit : sequence) {
					digitBuffer.append(digit);
				}
				return digitBuffer.toString();
			}
		}
		return null;
	}

	/**
	 * Rebuilds the entry state from scratch, so a call from onNewIntent discards any partial
	 * entry. initHintText must run after passwordMode is set because it reads it. The dots must
	 * exist before the keypad listener can call refreshPointStates.
	 */
	private void initViews() {
		boolean isVerify = !TextUtils.isEmpty(prefs.getString("lock_password", null));
		if (!isVerify) {
			passwordMode = 0;
		} else {
			passwordMode = 1;
			// The "forgot" link is underlined only in verify mode, where a stored code exists.
			forgetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			forgetText.getPaint().setAntiAlias(true);
		}
		enteredDigits = new ArrayList<Integer>();
		savedDigits = new ArrayList<Integer>();
		digitBuffer = new StringBuffer();

		resourceId = getResources().getIdentifier("gridview_num", "id", this.getPackageName());
		keypadGrid = (GridView) findViewById(resourceId);

		resourceId = getResources().getIdentifier("top_layout", "id", this.getPackageName());
		topLayout = (RelativeLayout) findViewById(resourceId);

		resourceId = getResources().getIdentifier("bottom_layout", "id", this.getPackageName());
		bottomLayout = (RelativeLayout) findViewById(resourceId);

		resourceId = getResources().getIdentifier("middle_layout", "id", this.getPackageName());
		middleLayout = (LinearLayout) findViewById(resourceId);

		resourceId = getResources().getIdentifier("ib_back", "id", this.getPackageName());
		backButton = (ImageView) findViewById(resourceId);
		resourceId = getResources().getIdentifier("button_back_normal", "drawable", getPackageName());
		backButton.setImageResource(resourceId);
		backButton.setOnClickListener(this);
		backButton.setTag(TAG + "_back");

		initHintText();
		setupKeypadAdapter();

		resourceId = getResources().getIdentifier("point_layout", "id", this.getPackageName());
		pointLayout = (LinearLayout) findViewById(resourceId);
		createPointViews();

		setKeypadListener();
		setForgetListener();
	}

	/**
	 * Slides the middle panel off to the left over 500 ms with a strong acceleration, then
	 * slideInHint shows the new hint. Taps stay blocked for both slides.
	 */
	private void slideOutThenHint(final String hintText) {
		animating = true;
		digitBuffer.delete(0, digitBuffer.length());
		for (Integer digit : enteredDigits) {
			digitBuffer.append(digit);
		}
		ObjectAnimator moveOut = ObjectAnimator.ofFloat(middleLayout, "translationX", 0f, -getScreenSize(0));
		moveOut.setInterpolator(new AccelerateInterpolator(3));
		moveOut.setDuration(500l);
		moveOut.start();
		moveOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// onDestroy nulls these fields, so a slide that ends after the screen is destroyed
				// stops here.
				if (enteredDigits == null || pointLayout == null) {
					return;
				}
				slideInHint(hintText);
			}
		});
	}

	/**
	 * Opens ForgetPasswordActivity with "from" and a copy of the launch extras without "path",
	 * then closes the lock screen.
	 */
	private void setForgetListener() {
		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LockAppActivity.this, ForgetPasswordActivity.class);
				intent.putExtra("from", from);
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					//移除自动启动
					extras.remove("path");
					intent.putExtras(extras);
				}
				startActivity(intent);
				LockAppActivity.this.finish();
			}
		});
	}

	/**
	 * Sets the hint when it is non-empty, clears the dots and the entry, and slides the panel back
	 * in from the right edge. Only the end of this slide clears animating, about one second after
	 * slideOutThenHint began.
	 */
	private void slideInHint(String hintText) {
		if (!TextUtils.isEmpty(hintText)) {
			this.hintText.setText(hintText);
		}
		resetPointViews();
		enteredDigits.clear();
		ObjectAnimator moveIn = ObjectAnimator.ofFloat(middleLayout, "translationX", getScreenSize(0), 0f);
		moveIn.setInterpolator(new AccelerateInterpolator(3));
		moveIn.setDuration(500l);
		moveIn.start();
		moveIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
		});
	}

	/**
	 * Maps grid cells to keys. Positions 0 to 8 enter digits 1 to 9, so position 4 enters 5.
	 * Position 10 enters 0, position 11 is backspace, and position 9 does nothing.
	 */
	private void setKeypadListener() {
		keypadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (animating)
					return;
				if (position < 9 || position == 10) {
					if (position < 9) {
						enteredDigits.add(enteredDigits.size(), position + 1);
					} else {
						enteredDigits.add(enteredDigits.size(), 0);
					}
					if (enteredDigits.size() > 4) {
						enteredDigits.remove(enteredDigits.size() - 1);
					} else {
						refreshPointStates();
						// The fourth digit completes an entry and triggers the check for the
						// current mode.
						if (enteredDigits.size() == 4) {
							digitBuffer.delete(0, digitBuffer.length());
							for (Integer digit : enteredDigits) {
								digitBuffer.append(digit);
							}
							if (passwordMode == 0) {
								int cv = 0;
								// First pass in set mode: the entry moves into savedDigits and
								// enteredDigits is emptied, so the size check below shows the
								// "setting_pwd_two" prompt. On the second pass savedDigits already
								// holds four, the entry stays at four, and the two are compared.
								if (savedDigits.size() != 4) {
									for (Integer digit : enteredDigits) {
										savedDigits.add(cv, digit);
										cv++;
									}
									enteredDigits.clear();
								}
								if (enteredDigits.size() != 4) {
									final int resId = getResources().getIdentifier("setting_pwd_two", "string", getPackageName());
									slideOutThenHint(getResources().getString(resId));
								} else {
									String savePwd = digitsToString(savedDigits);
									String conditionVal = digitsToString(enteredDigits);
									if (isPasswordMatch(savePwd, conditionVal)) {
										onPasswordSet(digitsToString(enteredDigits));
									} else {
										savedDigits.clear();
										final int resId = getResources().getIdentifier("setting_error", "string", getPackageName());
										slideOutThenHint(getResources().getString(resId));
									}
								}
							} else if (passwordMode == 1) {
								// An empty default is used when no code is stored, and
								// isPasswordMatch rejects it.
								String oldPwd = prefs.getString("lock_password", "");
								String oldE = digitsToString(enteredDigits);
								if (isPasswordMatch(oldPwd, oldE)) {
									unlocked = true;
									playUnlockAnimation();
								} else {
									playErrorShake();
								}
							}
						}
					}
				}
				// Backspace removes the newest digit and redraws the dots; the two set-mode
				// branches behave the same.
				if (position == 11) {
					if (passwordMode == 0) {
						if (savedDigits.size() != 4) {
							removeLastDigit(enteredDigits);
							refreshPointStates();
						} else {
							removeLastDigit(enteredDigits);
							refreshPointStates();
						}
					} else {
						removeLastDigit(enteredDigits);
						refreshPointStates();
					}
				}
			}
		});
	}

	/**
	 * When unlocked and launch extras exist, a "path" launches that app in one of two ways. With
	 * arm64 true it goes through requestPermission; otherwise PlatSdk.launchAppInSpace is used.
	 * Without a path, "targetActivity" is opened instead. The exit animation then plays whether or
	 * not the screen was unlocked. The screen closes at once unless checkAnimation started an icon
	 * animation, in which case onStop closes it.
	 */
	private void playUnlockAnimation() {
		if(unlocked){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				String path = bundle.getString("path");
				String pkg = bundle.getString("packageName");
				// Bundle.getInt returns 0 when "uid" is missing.
				int uid = bundle.getInt("uid");
				String target = bundle.getString("targetActivity");
				if(path != null){
					checkAnimation(InitialData.getInstance(appContext).getAppInfo(-1, uid, pkg, arm64));

					if (this.arm64) {
						requestPermission(pkg, uid, path);
					} else {
						PlatSdk.getInstance().launchAppInSpace(appContext, path, pkg, uid);
					}
				}else if(target != null){
					Intent intent;
					try {
						intent = new Intent();
						intent.setComponent(new ComponentName(appContext.getPackageName(), target));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		}
		animating = true;
		// Over 550 ms the top part moves up by half the screen height while the bottom part moves
		// down by the same amount. On a 1920-pixel screen each moves 960 pixels. At the same time
		// the middle part fades out.
		ObjectAnimator moveOut = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -getScreenSize(1) / 2);
		moveOut.setDuration(550);
		ObjectAnimator moveOut2 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, getScreenSize(1) / 2);
		moveOut2.setDuration(550);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(middleLayout, "alpha", 1f, 0f);
		fadeOut.setDuration(550);
		AnimatorSet set = new AnimatorSet();
		set.play(moveOut).with(moveOut2).with(fadeOut);
		set.start();
		if(!animationRunning){
			finish();
		}
		resourceId = getResources().getIdentifier("lock_alpha", "anim", this.getPackageName());
		overridePendingTransition(0, resourceId);
	}

	/**
	 * Marks the entered dots with the error drawable first, then shakes the panel. The shake is
	 * four chained 80 ms steps (0 to -14, to 10, to -14, back to 0), 320 ms in all. Only at the
	 * end is the entry cleared and the keypad unblocked.
	 */
	private void playErrorShake() {
		animating = true;
		showErrorIndicators();
		ObjectAnimator shakeLeft = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -14);
		shakeLeft.setDuration(80);
		ObjectAnimator shakeRight = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 10);
		shakeRight.setDuration(80);
		ObjectAnimator shakeLeft2 = ObjectAnimator.ofFloat(middleLayout, "translationX", 10, -14);
		shakeLeft2.setDuration(80);
		ObjectAnimator shakeClear = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 0);
		shakeClear.setDuration(80);
		AnimatorSet set = new AnimatorSet();
		set.play(shakeRight).after(shakeLeft);
		set.play(shakeLeft2).after(shakeRight);
		set.play(shakeClear).after(shakeLeft2);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (enteredDigits == null || pointLayout == null) {
					return;
				}
				enteredDigits.clear();
				resetPointViews();
				animating = false;
			}
		});
	}

	/**
	 * Resets all four dots, then enables the first n, one per entered digit; three digits enable
	 * dots 0 to 2. This relies on the entry holding no more than the four dots.
	 */
	private void refreshPointStates() {
		resetPointViews();
		for (int i = 0; i < enteredDigits.size(); i++) {
			View v = pointLayout.getChildAt(i);
			v.setEnabled(true);
		}
	}

	/**
	 * Restores the normal dot drawable, undoing the error drawable, and disables all four dots. It
	 * needs the four children made by createPointViews.
	 */
	private void resetPointViews() {
		for (int i = 0; i < 4; i++) {
			resourceId = getResources().getIdentifier("little_circle_select", "drawable", this.getPackageName());
			pointLayout.getChildAt(i).setBackgroundResource(resourceId);
			pointLayout.getChildAt(i).setEnabled(false);
		}
	}

	/**
	 * Replaces the dot row with four disabled dots, spaced by a 36-pixel left margin on every dot
	 * but the first.
	 */
	private void createPointViews() {
		pointLayout.removeAllViews();
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < 4; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(36, 0, 0, 0);
			}
			imageView.setLayoutParams(lp);
			resourceId = getResources().getIdentifier("little_circle_select", "drawable", this.getPackageName());
			imageView.setBackgroundResource(resourceId);
			imageView.setEnabled(false);
			pointLayout.addView(imageView);
		}
	}

	/**
	 * Verify mode starts with an empty hint; set mode shows the "setting_pwd" prompt.
	 */
	private void initHintText() {
		resourceId = getResources().getIdentifier("textview_hint", "id", this.getPackageName());
		hintText = (TextView) findViewById(resourceId);
		if (passwordMode == 1) {
			hintText.setText("");
		} else {

			resourceId = getResources().getIdentifier("setting_pwd", "string", getPackageName());
			hintText.setText(resourceId);
		}
	}

	/**
	 * Supplies the 12 keypad cells. The click listener works from the position alone, so getItem
	 * and getItemId are not used. getView inflates a fresh "pwd_item" for each call and reuses
	 * convertView only when that layout can't be found.
	 */
	private void setupKeypadAdapter() {
		keypadGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 12;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				resourceId = appContext.getResources().getIdentifier("pwd_item", "layout", appContext.getPackageName());
				if (resourceId > 0) {
					convertView = LayoutInflater.from(LockAppActivity.this).inflate(resourceId, null);
				}

				resourceId = appContext.getResources().getIdentifier("locker_pwd_number_fg", "id", appContext.getPackageName());
				TextView numberText = (TextView) convertView.findViewById(resourceId);
				numberText.setTextSize(28);
				resourceId = appContext.getResources().getIdentifier("locker_pwd_number_bg", "id", appContext.getPackageName());
				ImageView image = (ImageView) convertView.findViewById(resourceId);
				// Position 9 is the blank cell, so it gets no key background and no text.
				if (position == 9) {
				} else {
					resourceId = appContext.getResources().getIdentifier("lock_bg_name", "drawable", appContext.getPackageName());
					image.setBackgroundResource(resourceId);
				}

				if (position < 9) {
					numberText.setText((position + 1) + "");
				}
				if (position == 9) {
					numberText.setText("");
				}
				if (position == 10) {
					numberText.setText("0");
				}
				if (position == 11) {
					numberText.setText("");
					//delete image
					resourceId = appContext.getResources().getIdentifier("lock_back", "drawable", appContext.getPackageName());
					Drawable del = appContext.getResources().getDrawable(resourceId);
					del.setBounds(0, 0, del.getMinimumWidth(), del.getMinimumHeight());
					// The backspace cell shows the "lock_back" drawable to the left of its empty
					// text.
					numberText.setCompoundDrawables(del, null, null, null);
				}
				return convertView;
			}
		});
	}

	/**
	 * Returns the display width in pixels for 0 and the height in pixels for any other value.
	 */
	public int getScreenSize(int size) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (size == 0) {
			return width;
		} else {
			return height;
		}
	}

	/**
	 * Tries three sources in turn. The first is the image file at path. The second is a drawable
	 * resource named after the file without its last extension, so "/x/foo.bar.png" looks up
	 * "foo.bar". The last is the installed icon of gamePackage. Returns null when all three fail.
	 */
	public Bitmap loadAppIcon(Context context, String gamePackage, String path) {
		Bitmap fromPath = null;
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				fromPath = BitmapFactory.decodeFile(path);
			}
		}
		if (fromPath == null) {
			String fillResName = path == null ? "" : new File(path).getName().replaceFirst("\\.[^.]*$", "");
			resourceId = context.getResources().getIdentifier(fillResName, "drawable", context.getPackageName());
			if (resourceId > 0) {
				try {
					Drawable drawable = context.getResources().getDrawable(resourceId);
					fromPath = GameHelper.drawableToBitmap(drawable);
				} catch (Exception e) {
					Log.d(TAG, "Resources Not Found");
				}
			}
		}
		if (fromPath == null) {
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(gamePackage, 0);
				if (packageInfo != null) {
					Drawable drawable = packageInfo.applicationInfo.loadIcon(getPackageManager());
					fromPath = GameHelper.drawableToBitmap(drawable);
				}
			} catch (Exception e) {
				// TODO: handle exception
				e.printStackTrace();
			}
		}
		return fromPath;
	}

	/**
	 * Marks only the dots for digits already entered, which is all four when called from
	 * playErrorShake.
	 */
	public void showErrorIndicators() {
		for (int i = 0; i < this.enteredDigits.size(); ++i) {
			resourceId = getResources().getIdentifier("little_circle_error", "drawable", this.getPackageName());
			View view = pointLayout.getChildAt(i);
			view.setBackgroundResource(resourceId);
		}
	}

	/**
	 * Hands the launch to PermissionRequestActivity in the package named after this one plus
	 * ".b64". It passes type 2 with the uid, path and package, and runs in a new task because it
	 * starts from appContext.
	 */
	public void requestPermission(String pkg, int uid, String path) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(appContext.getPackageName() + ".b64",
			"com.excelliance.kxqp.sdk.PermissionRequestActivity"));
		intent.setPackage(appContext.getPackageName() + ".b64");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", 2);
		intent.putExtra("uid", uid);
		intent.putExtra("path", path);
		intent.putExtra("pkg", pkg);
		appContext.startActivity(intent);
	}

	/**
	 * Plays the exit animation instead of the default back handling. Unless a code was already
	 * verified, nothing is launched and the screen just closes.
	 */
	@Override
	public void onBackPressed() {
		playUnlockAnimation();
	}

	/**
	 * The back button carries the tag TAG + "_back" and closes the screen at once, without the
	 * exit animation.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if ((TAG + "_back").equals(tag)) {
			finish();
		}
	}

	/**
	 * The order matters here. The title, icon and extras are read first, and the preferences and
	 * forgetText must be ready before initViews. A "path" extra means an app launch is being
	 * guarded, so the title is hidden and that app's icon is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceId = getResources().getIdentifier(
			"activity_lock", "layout", this.getPackageName());
		if (resourceId > 0) {
			setContentView(resourceId);
		}
		appContext = this;
		Intent it = getIntent();
		from = it.getIntExtra("from", 0);

		resourceId = getResources().getIdentifier(
			"lock_RelativeLayout1", "id", this.getPackageName());
		rootView = findViewById(resourceId);
		resourceId = getResources().getIdentifier(
			"lock_bg", "drawable", this.getPackageName());
		Versioning.setBackgroundDrawable(resourceId, rootView, getResources());

		resourceId = getResources().getIdentifier(
			"title", "id", this.getPackageName());
		titleText = (TextView) findViewById(resourceId);
		String path = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			path = extras.getString("path");
			arm64 = extras.getBoolean("arm64");
		}
		if (path != null) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			if (from == 1) {  //私密
				resourceId = getResources().getIdentifier(
					"priv_sz", "string", this.getPackageName());
				titleText.setText(resourceId);
			} else {
				resourceId = getResources().getIdentifier(
					"security_lock", "string", this.getPackageName());
				titleText.setText(resourceId);
			}
		}

		resourceId = getResources().getIdentifier(
			"iv_lock_app_img", "id", this.getPackageName());
		iconImage = (ImageView) findViewById(resourceId);
		if (path != null) {
			// extras is non-null here, because path can only be set when extras were read.
			String iconPath = extras.getString("iconPath");
			String pkg = extras.getString("packageName");
			Bitmap appIcon = loadAppIcon(appContext, pkg, iconPath);
			Drawable addIcon = new BitmapDrawable(createIconBitmap(appIcon));
			iconImage.setImageDrawable(addIcon);
		} else {
			if (from == 1) {
				iconImage.setImageDrawable(ResourceLookup.getDrawableByName(appContext, "lock_window"));
			} else {
				resourceId = getResources().getIdentifier("lock_lock", "drawable", this.getPackageName());
				iconImage.setImageDrawable(getResources().getDrawable(resourceId));
			}
		}

		// On API 11 and above, MODE_MULTI_PROCESS makes reads reflect codes and emails written by
		// other processes.
		int sMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
		prefs = getSharedPreferences(
			"lock_app", sMode);
		resourceId = getResources().getIdentifier("forget_text", "id", this.getPackageName());
		forgetText = (TextView) findViewById(resourceId);
		initViews();

        // This is an assignment, not a comparison: it stores arm64 into AnimationLock.arm64Mode
        // and then branches on that value.
        if (AnimationLock.arm64Mode = this.arm64) {  //64位需要初始化
            lockController = RemoteServiceConnector.getInstance(appContext);
            handler.sendEmptyMessage(1);
        }
	}

	@Override
	protected void onDestroy() {
		// Fields are nulled here; an animation listener that fires after destroy finds them gone
		// and returns.
		if (pointLayout != null) {
			pointLayout.removeAllViews();
			pointLayout = null;
		}
		if (enteredDigits != null) {
			enteredDigits.clear();
			enteredDigits = null;
		}
		if (savedDigits != null) {
			savedDigits.clear();
			savedDigits = null;
		}
		if (digitBuffer != null) {
			digitBuffer.delete(0, digitBuffer.length());
			digitBuffer = null;
		}
		// Reset so a later unlock starts from the locked state.
		unlocked = false;
		super.onDestroy();
	}

	/**
	 * Replaces the stored intent, so later reads in the unlock and forget paths see the new
	 * extras. It then repeats onCreate's title and icon choice and resets the entry through
	 * initViews. lockController isn't created here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String path = null;
		if (intent != null) {
			Intent it = getIntent();
			from = it.getIntExtra("from", 0);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				path = extras.getString("path");
				arm64 = extras.getBoolean("arm64");
			}
		}

		if (path != null) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			if (from == 1) {  //私密
				resourceId = getResources().getIdentifier("priv_sz", "string", this.getPackageName());
				titleText.setText(resourceId);
			} else {
				resourceId = getResources().getIdentifier("security_lock", "string", this.getPackageName());
				titleText.setText(resourceId);
			}
		}

		if (path != null) {
			Bundle extras = getIntent().getExtras();
			String iconPath = extras.getString("iconPath");
			String pkg = extras.getString("packageName");
			Bitmap appIcon = loadAppIcon(appContext, pkg, iconPath);
			Drawable addIcon = new BitmapDrawable(createIconBitmap(appIcon));
			iconImage.setImageDrawable(addIcon);
		} else {
			if (from == 1) {
				iconImage.setImageDrawable(ResourceLookup.getDrawableByName(appContext, "lock_window"));
			} else {
				resourceId = getResources().getIdentifier("lock_lock", "drawable", this.getPackageName());
				iconImage.setImageDrawable(getResources().getDrawable(resourceId));
			}
		}
		initViews();
	}

	/**
	 * Stops any pending icon animation. When the screen was opened from a shortcut
	 * ("fromShortCut") or an icon animation was started, it also finishes, so the lock doesn't
	 * stay behind the launched app.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (pendingAnimator != null) {
			pendingAnimator.stopAnimation2();
			pendingAnimator = null;
		}
		boolean openByShortcut = getIntent().getBooleanExtra("fromShortCut", false);
		if ((openByShortcut || animationRunning) && !isFinishing()) {
			finish();
		}
	}

}
