// Stand-in for the sign-in service's client, which is not rebuilt here: it answers from GoogleSignIn's
// signed-in account and opens the sign-in screen by an Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Opens the sign-in screen; its result Intent goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Succeeds only when an account is already signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        // Answers at once; the real silent sign-in may finish later, after a network check.
        return account != null ? Tasks.forResult(account) : GoogleSignIn.signInRequired();
    }
}
