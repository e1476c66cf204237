// Stand-in for Firebase Auth: the test account of a provider, whose ID token is an unsigned JWT naming it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {
    private final String providerId;

    FirebaseUser(String providerId) {
        this.providerId = providerId;
    }

    public String getDisplayName() {
        return "Test User";
    }

    /** Claims sub, email and name as a server reads them; "alg":"none", so there is no signature. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String claims = "{\"iss\":\"firebase-stand-in\",\"sub\":\"" + providerId + ":tester\",\"email\":\"tester@"
            + providerId + "\",\"name\":\"" + getDisplayName() + "\",\"iat\":" + System.currentTimeMillis() / 1000
            + ",\"firebase\":{\"sign_in_provider\":\"" + providerId + "\"}}";
        return Tasks.forResult(new GetTokenResult(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims) + "."));
    }

    private static String part(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
