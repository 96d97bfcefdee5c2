// Stand-in for play-services-auth's GoogleSignIn. It signs in the account that the system property
// "gms.signin.account" names (an email address); with none set, sign-in fails with status 4
// (SIGN_IN_REQUIRED), and a sign-in screen closed without a result fails with 12501 (canceled).
package old.com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import old.com.google.android.gms.common.api.ApiException;
import old.com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(12501));
        }
        String account = System.getProperty("gms.signin.account");
        if (TextUtils.isEmpty(account)) {
            return new Task<>(null, new ApiException(4));
        }
        signedIn = new GoogleSignInAccount(account);
        return new Task<>(signedIn, null);
    }
}
