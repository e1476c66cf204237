// Stand-in for Firebase Auth: a provider names the identity provider ("google.com", "apple.com").
package com.google.firebase.auth;

public abstract class FederatedAuthProvider {
    final String providerId;

    FederatedAuthProvider(String providerId) {
        this.providerId = providerId;
    }
}
