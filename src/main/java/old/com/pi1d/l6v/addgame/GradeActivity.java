/*
 * Shows a two-step rating prompt. The first panel asks whether the user likes the app: "yes" logs
 * an event and starts an in-app review, while "no" logs an event and swaps to the second panel.
 * The second panel asks about sending feedback: "yes" starts the "show_feedback" action in this
 * package and closes, while "no" logs an event and closes. Every view and resource is found by
 * name at runtime, and each clickable view gets a string tag that the shared onClick dispatches
 * on.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import old.com.excelliance.kxqp.Versioning;

public class GradeActivity extends Activity implements View.OnClickListener {
    private Button bt_sure_1;
    private Button bt_cance_1;
    private Button bt_sure_2;
    private Button bt_cance_2;
    private ImageView ib_back;
    private ImageView iv_banner;
    private LinearLayout ly_grade1_ll;
    private LinearLayout ly_grade2_ll;
    private GifView iv_starts;
    /**
     * Set in onCreate before initViews, and every identifier lookup uses it.
     */
    private String packageName;

    private void initViews() {
        // The back view must exist in the layout, because setTag and setOnClickListener are called
        // on it without a check.
        ib_back = (ImageView) findViewById(getResources().getIdentifier("ib_back", "id", packageName));
        int drawableIdentifier = getResources().getIdentifier("button_back", "drawable", packageName);
        // getIdentifier returns 0 for a missing drawable, and then the layout's own image stays in
        // place.
        if (drawableIdentifier > 0) {
            Drawable drawable = getResources().getDrawable(drawableIdentifier);
            ib_back.setImageDrawable(drawable);
        }
        ib_back.setTag("ib_back");
        ib_back.setOnClickListener(this);

        iv_banner = (ImageView) findViewById(getResources().getIdentifier("iv_banner", "id", packageName));
        int bannerDrawableId = getResources().getIdentifier("banner", "drawable", packageName);
        if (bannerDrawableId != 0) {
            Versioning.setBackgroundDrawable(bannerDrawableId, iv_banner, getResources());
        }

        bt_sure_1 = (Button) findViewById(getResources().getIdentifier("bt_sure1", "id", packageName));
        // Tags, not ids, drive onClick, so each tag string must match a branch there.
        bt_sure_1.setTag("bt_love");
        bt_sure_1.setOnClickListener(this);

        bt_cance_1 = (Button) findViewById(getResources().getIdentifier("bt_cance1", "id", packageName));
        bt_cance_1.setTag("bt_not_love");
        bt_cance_1.setOnClickListener(this);

        bt_sure_2 = (Button) findViewById(getResources().getIdentifier("bt_sure2", "id", packageName));
        bt_sure_2.setTag("bt_sure");
        bt_sure_2.setOnClickListener(this);

        bt_cance_2 = (Button) findViewById(getResources().getIdentifier("bt_cance2", "id", packageName));
        bt_cance_2.setTag("bt_cancle");
        bt_cance_2.setOnClickListener(this);

        iv_starts = (GifView) findViewById(getResources().getIdentifier("iv_starts", "id", packageName));
        // The stars animation is forced visible and loaded from the raw resource named stars.
        iv_starts.setVisibility(View.VISIBLE);
        int gifId = getResources().getIdentifier("stars", "raw", packageName);
        iv_starts.setMovieResource(gifId);

        ly_grade1_ll = (LinearLayout) findViewById(getResources().getIdentifier("ly_grade1_ll", "id", packageName));
        ly_grade2_ll = (LinearLayout) findViewById(getResources().getIdentifier("ly_grade2_ll", "id", packageName));
    }

    /**
     * Delegates to ReviewUtil so the review flow starts from this activity.
     */
    private static void openRating(Activity activity) {
        ReviewUtil.startInAppReview(activity);
    }

    @Override
    public void onClick(View v) {
        // Every registered view has a String tag; a view without one gives null and matches no
        // branch.
        String tag = (String) v.getTag();
        if ("ib_back".equals(tag)) {
            finish();
        } else if ("bt_love".equals(tag)) {
            Map<String, Object> params = new HashMap<>();
            params.put("is_love", true);
            AppsTracker.trackEvent(this, "click_grade_feedback", params);
            openRating(this);
        } else if ("bt_not_love".equals(tag)) {
            Map<String, Object> params = new HashMap<>();
            params.put("is_love", false);
            AppsTracker.trackEvent(this, "click_grade_feedback", params);
            // Swapping panels keeps the activity open for the second question.
            ly_grade1_ll.setVisibility(View.GONE);
            ly_grade2_ll.setVisibility(View.VISIBLE);
        } else if ("bt_sure".equals(tag)) {
            Intent intent = new Intent("show_feedback");
            // Restricting the intent to this package means only this app's handler for
            // show_feedback can receive it.
            intent.setPackage(packageName);
            intent.setFlags(268435456);
            startActivity(intent);
            Map<String, Object> params = new HashMap<>();
            params.put("is_sure", true);
            AppsTracker.trackEvent(this, "click_sugestion_page", params);
            // Closes after starting feedback, so going back does not return to the prompt.
            finish();
        } else if ("bt_cancle".equals(tag)) {
            Map<String, Object> params = new HashMap<>();
            params.put("is_sure", false);
            AppsTracker.trackEvent(this, "click_sugestion_page", params);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        int layoutId = getResources().getIdentifier("ly_grade", "layout", packageName);
        // The layout must be set before initViews, whose findViewById calls need it.
        setContentView(layoutId);
        initViews();
    }
}
