// Stand-in for Firebase Auth (a sign-in service, not served here): makes a credential of a Google
// id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
