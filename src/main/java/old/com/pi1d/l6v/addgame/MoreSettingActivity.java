/*
 * Settings screen whose views are found by id name through ResourceUtil. Each clickable row is
 * tagged with an integer, and onClick routes on that tag: back, task manager, help, feedback,
 * about, the switch row, and the subscription screen, most of them with a slide transition and a
 * tracking event. Clicks arriving within 300 ms of the previous one are dropped. The switch's
 * saved state is read when the screen is built and compared again in onStop, which broadcasts and
 * logs only if it changed.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import androidx.fragment.app.FragmentActivity;
import old.com.addgame.anim.util.ToggleSwitchView;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.ui.SubManagerActivity;

public class MoreSettingActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The last two click times in ms; index 1 is the newest.
	 */
	private long[] clickTimes = new long[2];
	private Context context;
	private ToggleSwitchView privateToggle;
	private int slideInAnim, slideOutAnim;
	private RelativeLayout privateRow;
	private int initialSwitchState;

	private View findViewByName(String idName) {
		int id = ResourceUtil.getViewId(context, idName);
		View v = findViewById(id);
		return v;
	}

	/**
	 * The tag set here is the value onClick switches on; when the id is not found, null is
	 * returned and nothing is tagged.
	 */
	private View findTaggedView(String idName, int tag) {
		int id = ResourceUtil.getViewId(context, idName);
		View v = findViewById(id);
		if (v != null) {
			v.setTag(tag);
		}
		return v;
	}

	private void initViews(View v) {
		context = this;
		ImageView backImageView = (ImageView) findTaggedView("more_setting_iv_back", 0);
		backImageView.setOnClickListener(this);
		RelativeLayout taskLayout = (RelativeLayout) findTaggedView("rl_task_manager", 1);
		taskLayout.setOnClickListener(this);
		RelativeLayout rl_faqs = (RelativeLayout) findTaggedView("rl_faqs", 2);
		rl_faqs.setOnClickListener(this);
		RelativeLayout rlFeedBack = (RelativeLayout) findTaggedView("rl_feedback", 3);
		rlFeedBack.setOnClickListener(this);
		RelativeLayout aboutLayout = (RelativeLayout) findTaggedView("rl_about", 4);
		RelativeLayout updateLayout = (RelativeLayout) findTaggedView("rl_update", 5);
		privateRow = (RelativeLayout) findTaggedView("set_private", 6);
		updateLayout.setVisibility(View.GONE);
		aboutLayout.setOnClickListener(this);

		privateToggle = (ToggleSwitchView) findViewByName("private_toggle");
		// The switch itself takes no taps, so every change goes through the row's onClick, which
		// toggles it and sends the statistics event.
		privateToggle.setClickable(false);

		privateRow.setOnClickListener(this);
		privateToggle.setSpKey("is_on");
		// State saved under the "is_on" key when the screen opens; onStop compares against it.
		initialSwitchState = privateToggle.getSavedState();

		RelativeLayout rl_subscription_manager = (RelativeLayout) findTaggedView("rl_subscription_manager", 7);
		rl_subscription_manager.setOnClickListener(this);
		
		// getIdentifier returns 0 when no such animation exists.
		slideInAnim = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
		slideOutAnim = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
	}

	@Override
	public void onClick(View v) {
		// Shifts the history and records this click before the check, so ignored clicks still
		// count: clicks at 1000 and 1200 ms differ by 200 and the second is dropped; the first
		// click is compared with 0 and always passes.
		long[] times = this.clickTimes;
		this.clickTimes[0] = this.clickTimes[1];
		times[1] = System.currentTimeMillis();
		if (this.clickTimes[1] - this.clickTimes[0] >= 300) {
			// The tag is an Integer set by findTaggedView, read back through its string form.
			switch (Integer.valueOf(v.getTag().toString())) {
				case 0:
					this.finish();
					return;
				case 1:
					this.startActivity(new Intent(this.context, TaskManagerActivity.class));
					this.overridePendingTransition(this.slideInAnim, this.slideOutAnim);
					AppsTracker.trackEvent(this.context, "click_menu_task_manager");
					StatisticsBuilder.create().newBean().withDescription("任务管理").withPriKey1(92000).withPriKey2(6).withIntKey0().uploadImmediate(context);
					return;
				case 2:
					this.startActivity(new Intent(this.context, HelpActivity.class));
					this.overridePendingTransition(this.slideInAnim, this.slideOutAnim);
					AppsTracker.trackEvent(this.context, "click_menu_faq");
					StatisticsBuilder.create().newBean().withDescription("帮助中心").withPriKey1(92000).withPriKey2(7).withIntKey0()
							.uploadImmediate(context);
					return;
				case 3:
					this.startActivity(new Intent(this.context, FeedbackActivity.class));
					this.overridePendingTransition(this.slideInAnim, this.slideOutAnim);
					AppsTracker.trackEvent(this.context, "click_menu_feedback");
					return;
				case 4:
				// Tags 4 and 5 both open the about screen, though row 5 is hidden above.
				case 5:
					this.startActivity(new Intent(this.context, AboutActivity.class));
					this.overridePendingTransition(this.slideInAnim, this.slideOutAnim);
					StatisticsBuilder.create().newBean().withDescription("关于").withPriKey1(92000).withPriKey2(9).withIntKey0().uploadImmediate(context);
					return;
				case 6:
					this.privateToggle.toggle();
					StatisticsBuilder.create().newBean().withDescription("私密空间").withPriKey1(92000).withPriKey2(5).withIntKey0().uploadImmediate(this.context);
					return;
				case 7:
					Intent intent = new Intent(this.context, SubManagerActivity.class);
					this.startActivity(intent);
					this.overridePendingTransition(this.slideInAnim, this.slideOutAnim);
					return;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = ResourceUtil.inflateLayout(this, "activity_more_setting");
		this.setContentView(v);

		initViews(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A saved state of -1 skips the notification; initialSwitchState is not updated here, so
		// each later stop with the state still changed sends again.
		if (null != privateToggle && privateToggle.getSavedState() != -1
				&& initialSwitchState != privateToggle.getSavedState()) {
			//私密状态已改变，发送广播通知状态更新。
			Intent eventIntent = new Intent(context.getPackageName() + ".action.switch.button");
			eventIntent.putExtra("behavior", 3);
			context.sendBroadcast(eventIntent);
			Map<String, Object> extras = new HashMap<>();
			// Since the saved state differs from the initial one, this is true exactly when the
			// state moved away from 0.
			extras.put("is_on", initialSwitchState == 0);
			AppsTracker.trackEvent(context, "set_secret_zone", extras);

		}
	}
}
