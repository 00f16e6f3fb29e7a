// Stand-in for the sign-in service's account, which is not rebuilt here: it holds only the account name.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The account name given to the sign-in screen. */
    public String getEmail() {
        return email;
    }
}
