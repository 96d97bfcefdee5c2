/*
 * onCreate starts Google sign-in straight away through GoogleLoginUtil and passes the sign-in
 * result in onActivityResult back to it. The ChainedBillingCallback then either opens the
 * follow-up screen and closes, or just closes.
 */
package old.com.excelliance.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import old.com.app.billing.ChainedBillingCallback;
import old.com.pi1d.l6v.addgame.GoogleLoginUtil;

/**
 * Google sign-in (menu "login", pay button while signed out): runs the sign-in, then opens the
 * screen named by createIntent, if any, once signed in; closes either way.
 */
public class GoogleLoginActivity extends Activity {

    /**
     * Only the class name is stored; onConnected rebuilds the intent from it with setClassName on
     * this app's package.
     */
    public static Intent createIntent(Context context, Class<?> next) {
        Intent intent = new Intent(context, GoogleLoginActivity.class);
        intent.putExtra("next", next.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleLoginUtil.getInstance(this).signIn(this, new ChainedBillingCallback() {
            @Override
            public void onConnected() {
                // Started without createIntent there is no "next" extra, so a successful sign-in
                // just closes the screen.
                String next = getIntent().getStringExtra("next");
                if (next != null) {
                    startActivity(new Intent().setClassName(GoogleLoginActivity.this, next));
                }
                finish();
            }

            @Override
            public void onDisconnected() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When GoogleLoginUtil returns false the screen closes here. Otherwise it stays open until
        // onConnected or onDisconnected finishes it.
        if (!GoogleLoginUtil.getInstance(this).onActivityResult(requestCode, data)) {
            finish();
        }
    }
}
