/*
 * Screen listing apps for sharing. onCreate makes sure InitialData has its app list loaded,
 * through a reflectively created helper or a direct loadData call, then inflates the page by
 * resource name, sets the two titles, applies an optional list divider and attaches a
 * ShareAdapter2. When the adapter reports no items the second title shows a "no share apps"
 * message, and a back button, if the layout has one, finishes the screen and hides the keyboard.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.ui.InitialData;

public class ShareActivity extends Activity {
    private ListView listView;
    private int resId;
    private TextView titleView;
    private ArrayList<AppInfo> apps;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The class loader is stored once before the reflective creation below needs it.
        if (ReflectionUtil.classLoader == null) {
            ReflectionUtil.classLoader = getApplicationContext().getClassLoader();
        }
        // A null result from the reflective creation means the helper is unavailable, so
        // InitialData is loaded directly to keep the app list populated.
        if (ReflectionUtil.newInstance(Context.class, this, "com.excelliance.kxqp.share.exec.ShareExcute") == null) {
            InitialData.getInstance(this).loadData();
        }
        this.apps = InitialData.getInstance(this).getAppList();
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(ResourceUtil.getLayoutId(this, "ly_set_page"));
        this.listView = (ListView) findViewById(ResourceUtil.getViewId(this, "lv"));
        this.titleView = (TextView) findViewById(ResourceUtil.getViewId(this, "title"));
        this.titleView.setText(ResourceUtil.getString2(this, "ic_share"));
        // titleView is reused for the second title, so the empty-list message below replaces the
        // "share_title3" text, not the first title.
        this.titleView = (TextView) findViewById(ResourceUtil.getViewId(this, "title2"));
        this.titleView.setTypeface(ResourceUtil.getTypeface(this));
        this.titleView.setText(ResourceUtil.getString2(this, "share_title3"));
        this.resId = getResources().getIdentifier("dr_lv_selector", "drawable", getPackageName());
        // getIdentifier returns 0 when the drawable is absent, in which case the default divider
        // stays.
        if (this.resId != 0) {
            this.listView.setDivider(getResources().getDrawable(this.resId));
            this.listView.setDividerHeight(1);
        }
        this.listView.setAdapter(new ShareAdapter2(this,null));
        // An adapter with zero items swaps the second title for the "no_share_apps" message.
        if (this.listView.getAdapter() != null && this.listView.getAdapter().getCount() == 0) {
            this.titleView.setText(ResourceUtil.getString2(this, "no_share_apps"));
        }
        setupBackButton();
    }

    private void setupBackButton() {
        // resId is reused as scratch: first the button's view id, then its drawable; without an
        // "ib_back" id no click handler is attached.
        this.resId = getResources().getIdentifier("ib_back", "id", getPackageName());
        if (this.resId > 0) {
            ImageButton imageButton = (ImageButton) findViewById(this.resId);
            this.resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (this.resId > 0) {
                imageButton.setImageDrawable(getResources().getDrawable(this.resId));
            }
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareActivity.this.finish();
                    // "input_method" is Context.INPUT_METHOD_SERVICE; the keyboard is hidden using
                    // the clicked view's window token after finish is requested.
                    InputMethodManager inputMethodManager = (InputMethodManager) ShareActivity.this.getSystemService("input_method");
                    if (Build.VERSION.SDK_INT >= 3) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });
        }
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
