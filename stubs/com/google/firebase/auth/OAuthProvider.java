// Stand-in for Firebase Auth: the OAuth provider builder (scopes and parameters have no interactive page to go to here).
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider extends FederatedAuthProvider {
    private OAuthProvider(String providerId) {
        super(providerId);
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;

        Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public Builder addCustomParameter(String key, String value) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
