package old.com.excelliance.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import old.com.crashlog.PlatSdk;

/**
 * A step with no screen of its own: from Android 10 only an app in the foreground may start
 * another app's screen, so PlatSdk hands a launch here. It starts the clone and finishes.
 */
public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int uid = intent.getIntExtra("uid", 0);
        String pkgName = intent.getStringExtra("pkgName");
        String apkPath = intent.getStringExtra("apkPath");
        boolean autoStart = intent.getBooleanExtra("autoStart", false);
        PlatSdk.getInstance().startAppAsync(this, apkPath, pkgName, uid, false, autoStart);
        finish();
    }
}
