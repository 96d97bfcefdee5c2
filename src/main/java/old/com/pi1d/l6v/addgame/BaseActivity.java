/*
 * Activity base that recolours the title bar on every resume. It finds the view named root_layout
 * under the content view, then the view named top inside it, and sets that view's background to
 * the add_title_bg colour resource. Setting titleBgEnabled to false skips this.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.ViewUtils;

// 新建 BaseActivity 类
public class BaseActivity extends Activity {
    boolean titleBgEnabled = true;

    private Context context;

    protected void applyTitleBg() {
        if (true == titleBgEnabled) {
            View rootView = ViewUtils.findViewByNameInView("root_layout", findViewById(android.R.id.content));
            View titleRoot = ViewUtils.findViewByNameInView("top", rootView);
            ViewUtils.setBackgroundColor(titleRoot, ResourceLookup.getColorByName(this, "add_title_bg"), "top");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTitleBg();
    }
}
