// Stand-in for play-services-auth's GoogleSignInAccount: the account GoogleSignIn signed in.
package old.com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        // Built from the email's hash; the SDK returns the account's own Google ID.
        return Integer.toHexString(email.hashCode());
    }

    /** The part of the address before '@'. */
    public String getDisplayName() {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    public String getGivenName() {
        return getDisplayName();
    }

    public String getFamilyName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Set<String> getGrantedScopes() {
        return Collections.singleton("email");
    }

    public Set<String> getRequestedScopes() {
        return Collections.singleton("email");
    }
}
