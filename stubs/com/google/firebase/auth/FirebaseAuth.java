// Stand-in for Firebase Auth: a federated sign-in finishes at once as a local test account of that provider.
package com.google.firebase.auth;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Nothing is ever left pending: each sign-in completes within its own call. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        FirebaseUser user = new FirebaseUser(provider.providerId);
        return Tasks.forResult(() -> user);
    }
}
