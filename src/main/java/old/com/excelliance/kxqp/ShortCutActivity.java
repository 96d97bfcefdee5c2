package old.com.excelliance.kxqp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import old.com.crashlog.PlatSdk;
import old.com.platform.game.GameHelper;

/**
 * Opened by a clone's desktop shortcut (GameHelper.addShortCut): launches the clone its extras
 * name ("savePath", "gamelib", "user") in its space, then finishes.
 */
public class ShortCutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameHelper.getIntance().attach(this);
        Intent intent = getIntent();
        String savePath = intent.getStringExtra("savePath");
        String pkgName = intent.getStringExtra("gamelib");
        int uid = intent.getIntExtra("user", 0);
        if (!GameHelper.isPtLoaded()) {
            GameHelper.vmInit(this);
        }
        if (pkgName != null) {
            PlatSdk.getInstance().launchAppInSpace(this, savePath, pkgName, uid);
        }
        finish();
    }
}
