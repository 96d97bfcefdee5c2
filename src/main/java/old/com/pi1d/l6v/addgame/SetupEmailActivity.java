/*
 * Builds its layout in code: a vertical list with an email field and an OK button. On OK the
 * trimmed address is checked by ForgetPasswordActivity.isValidEmail, stored, and the target
 * activity is started before this one finishes.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Shown once after the first PIN is set: asks for the recovery email that ForgetPasswordActivity
 * sends the code to, saves it as lock_app/lock_email, then opens the "targetActivity" extra.
 */
public class SetupEmailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText emailEdit = new EditText(this);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The hint's string id is looked up by resource name at run time rather than through a
        // generated constant.
        emailEdit.setHint(getResources().getIdentifier("lock_email_hint", "string", getPackageName()));
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        root.addView(emailEdit);
        root.addView(okButton);
        setContentView(root);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim();
                if (!ForgetPasswordActivity.isValidEmail(email)) {
                    // An invalid address keeps the screen open, shows the hint text as the field's
                    // error and saves nothing.
                    emailEdit.setError(emailEdit.getHint());
                    return;
                }
                // commit returns only after the write, so the address is stored before the next
                // activity is started.
                getSharedPreferences("lock_app", Context.MODE_MULTI_PROCESS).edit().putString("lock_email", email).commit();
                String target = getIntent().getStringExtra("targetActivity");
                if (target != null) {
                    Intent intent = new Intent();
                    // The extra is a class name resolved inside this package and started in a new
                    // task. Without the extra, the screen only saves the address and finishes.
                    intent.setComponent(new ComponentName(getPackageName(), target));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
