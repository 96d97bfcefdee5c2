/*
 * Builds an about screen whose list has two rows, each driven by an entry of menuItems. The first
 * row shows the app's version name; tapping it opens the app store and uploads a statistics event.
 * The second row shows the device identifier next to a copy button that puts the identifier on the
 * clipboard and shows a toast. onCreate loads the layout and icon by resource name, attaches
 * AboutAdapter to the list, then wires the back button.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.ViewUtils;
import old.com.device.identity.util.ApkInfo;
import old.com.app.device.DeviceIdUtil;
import old.com.excelliance.kxqp.Versioning;

public class AboutActivity extends Activity {
    private final String tag = "AboutActivity";
    private Context context;
    /**
     * Each entry is both the string resource name for a row label and, for index 0, the tag that
     * onClick compares against, so the order fixes which row is which.
     */
    private String[] menuItems = {"upgrade", "about_aid"};
    /**
     * Holds the list view id during onCreate, then setupBackButton overwrites it with the back
     * button id.
     */
    private int backButtonId;

    /**
     * Supplies one row per menuItems entry and handles taps on the upgrade row through its own
     * onClick.
     */
    class AboutAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int i) {
            // Rows are identified only by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view argument is ignored.
            ViewGroup viewGroup2 = (ViewGroup) ResourceUtil.inflateLayout(context, "about_item");
            TextView textView = (TextView) viewGroup2.findViewById(ResourceUtil.getViewId(context, "item_name"));
            TextView textView2 = (TextView) viewGroup2.findViewById(ResourceUtil.getViewId(context, "item_value"));
            // Row 0 gets a label, the version name in grey, a selector background, and the tag
            // that onClick checks.
            if (i == 0) {
                textView.setText(ResourceUtil.getString2(context, menuItems[0]));
                textView2.setTextColor(Color.parseColor("#838997"));
                textView2.setText(ApkInfo.getApkVersionName(context));
                Versioning.setBackgroundDrawable(ResourceUtil.getDrawableId(context, "app_list_item_selector"), (View) viewGroup2, context.getResources());
                viewGroup2.setTag(menuItems[i]);
                viewGroup2.setOnClickListener(this);
            } else if (i == 1) {
                textView.setText(ResourceUtil.getString2(context, menuItems[i]) + DeviceIdUtil.getDeviceIdentifier(context));
                Versioning.setBackgroundDrawable(ResourceUtil.getDrawableId(context, "bg_about_aid_copy"), (View) textView2, context.getResources());
                textView2.setPadding(ResourceUtil.dpToPx(context, 8.0f), 0, ResourceUtil.dpToPx(context, 8.0f), ResourceUtil.dpToPx(context, 2.0f));
                textView2.setText(ResourceUtil.getString2(context, "about_aid_copy"));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ClipboardManager) getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("id", DeviceIdUtil.getDeviceIdentifier(context)));
                        Toast.makeText(context, ResourceUtil.getString2(context, "about_aid_copied"), 0).show();
                    }
                });
                Versioning.setBackground(viewGroup2, null);
            }
            return viewGroup2;
        }

        @Override
        public void onClick(View view) {
            // A tap that CommonUtil.isRapidTap() reports as rapid is dropped, so a quick double
            // tap does not open the store twice.
            if (CommonUtil.isRapidTap()) {
                return;
            }
            // Only the upgrade row is tagged, and calling equals on menuItems[0] also copes with a
            // view whose tag is null.
            if (menuItems[0].equals(view.getTag())) {
                ReviewUtil.openAppStore(AboutActivity.this);
                StatisticsBuilder.create().newBean().withDescription("检查更新").withPriKey1(92000).withPriKey2(10).withIntKey0().uploadImmediate(context);
            }
        }
    }

    private void setupBackButton() {
        // getIdentifier returns 0 when no view is named ib_back, so the check below skips wiring
        // in that case.
        this.backButtonId = getResources().getIdentifier("ib_back", "id", getPackageName());
        int i = this.backButtonId;
        if (i > 0) {
            ImageButton imageButton = (ImageButton) findViewById(i);
            if (imageButton != null) {
                ViewUtils.setImageSource(imageButton, ResourceLookup.getDrawableByName(this.context, "button_back"), "ib_back");
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AboutActivity.this.finish();
                        ((InputMethodManager) AboutActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        this.context = this;
        // The layout is found by name through ResourceLookup rather than by a compiled id.
        setContentView(ResourceLookup.findViewByName(this.context, "lyl_about"));
        ViewUtils.setBackgroundDrawable((View) ViewUtils.findViewByNameInActivity("iv_ic", this), ResourceLookup.getDrawableByName(this.context, "full_about"), "iv_ic");
        this.backButtonId = this.context.getResources().getIdentifier("lv_about", "id", this.context.getPackageName());
        // If no view is named lv_about, no adapter is set and the screen shows no rows.
        if (this.backButtonId != 0) {
            ListView listView = (ListView) findViewById(this.backButtonId);
            // Replaces the list's default selector with a ColorDrawable, leaving tap feedback to
            // the row backgrounds set in getView.
            listView.setSelector(new ColorDrawable(0));
            listView.setAdapter(new AboutAdapter());
        }
        // Runs after setContentView, because findViewById needs the inflated layout.
        setupBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
