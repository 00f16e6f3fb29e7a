// Stand-in for the sign-in service, which is not rebuilt here: nobody is signed in until the sign-in
// screen's result Intent names an account under EXTRA_ACCOUNT; that account is kept in memory.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Action of the Intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Extra of the sign-in screen's result Intent holding the chosen account name. */
    public static final String EXTRA_ACCOUNT = "account";

    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /**
     * Ignores the options; the real client signs in with the scopes they request.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Kept only in memory; the real one reads the account saved on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /** Signs in the account named in the result Intent, or fails with SIGN_IN_REQUIRED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (name == null || name.isEmpty()) {
            return signInRequired();
        }
        GoogleSignInAccount account = new GoogleSignInAccount(name);
        signedInAccount = account;
        return Tasks.forResult(account);
    }

    static Task<GoogleSignInAccount> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
