package old.com.excelliance.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;

import old.com.pi1d.l6v.addgame.ReviewUtil;

/**
 * "Like us" (menu "like"): opens the app's store page, then closes.
 */
public class LikeUsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ReviewUtil.showReviewPrompt(this, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
