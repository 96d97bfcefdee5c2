/*
 * Wraps Google Sign-In as a process-wide singleton. signIn launches the sign-in activity and
 * stores a one-shot callback. The host activity then forwards its result to onActivityResult, and
 * a matching request code routes the returned account to handleSignInResult. A non-null account is
 * logged, its email and display name are saved to the user session, and the callback is told
 * onConnected; a null account or an ApiException yields onDisconnected instead. Callers must
 * forward activity results here for the sign-in to complete.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import old.com.google.android.gms.auth.api.signin.GoogleSignIn;
import old.com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import old.com.google.android.gms.auth.api.signin.GoogleSignInClient;
import old.com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import old.com.google.android.gms.common.api.ApiException;
import old.com.google.android.gms.tasks.Task;
import old.com.app.billing.ChainedBillingCallback;
import old.com.app.core.addgame.user.UserSession;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

public class GoogleLoginUtil {
    private static GoogleLoginUtil instance;
    /**
     * Request code used by the two-argument signIn overload.
     */
    private final   int            defaultRequestCode = 9999;
    private GoogleSignInClient signInClient;
    private int                requestCode;
    private Context            appContext;
    private ChainedBillingCallback callback;

    private GoogleLoginUtil(Context context) {
        // Keeps only the application context, so the process-wide instance does not retain an
        // activity.
        appContext = context.getApplicationContext();
        initClient(appContext);
    }

    /**
     * Only the first caller's context builds the instance; contexts passed later are ignored. The
     * class lock keeps two threads from each creating one.
     */
    public static GoogleLoginUtil getInstance(Context context) {
        synchronized (GoogleLoginUtil.class) {
            if (instance == null) {
                instance = new GoogleLoginUtil(context);
            }
            return instance;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d("GoogleLoginUtil", "handleSignInResult: success");
            if (account != null) {
                Logger2.log("GoogleLoginUtil", new Logger2.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "handleSignInResult: " + account.getDisplayName() + "\n" +
                                account.getEmail() + "\n" +
                                account.getFamilyName() + "\n" +
                                account.getGivenName() + "\n" +
                                account.getDisplayName() + "\n" +
                                account.getId() + "\n" +
                                account.getGrantedScopes() + "\n" +
                                account.getPhotoUrl() + "\n" +
                                account.getRequestedScopes() + "\n";
                    }
                });
                UserSession.saveGoogleLoginInfo(appContext, account.getEmail(), account.getDisplayName());

                if (callback != null) {
                    callback.onConnected();
                    // Cleared after notifying, so each callback passed to signIn is told of at
                    // most one outcome.
                    callback = null;
                }
            } else {
                if (callback != null) {
                    callback.onDisconnected();
                    callback = null;
                }
            }


        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
            int statusCode = e.getStatusCode();
            Log.w("GoogleLoginUtil", "handleSignInResult:failed code=" + statusCode);
            if (callback != null) {
                callback.onDisconnected();
                callback = null;
            }
        }
    }

    public void signOut() {
        signInClient.signOut();
    }

    public void signIn(Activity activity, int requestCode, ChainedBillingCallback callback) {
        this.requestCode = requestCode;
        // The request code is saved before launch so onActivityResult can recognise this sign-in's
        // result.
        activity.startActivityForResult(signInClient.getSignInIntent(), this.requestCode);
        this.callback = callback;
    }

    public void signIn(Activity activity, ChainedBillingCallback callback) {
        signIn(activity, defaultRequestCode, callback);
    }

    public boolean onActivityResult(int requestCode, Intent intent) {
        Task<GoogleSignInAccount> task;
        Log.d("GoogleLoginUtil", "googleLoginOnActivityResult: ");
        // Returns false for other request codes so the host can pass the result to other handlers;
        // before any signIn the saved code is 0.
        if (requestCode == this.requestCode) {
            task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
            return true;
        } else {
            return false;
        }

    }

    public void initClient(Context context) {
        // Adds the email scope so account.getEmail() is filled in for the session save.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(context, gso);
    }
}
