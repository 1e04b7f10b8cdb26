// Stand-in for Firebase Auth (a sign-in service, not served here): a new display name for a user.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String displayName;

    UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
