// Stand-in for Firebase Auth, a sign-in service that is not served here: accounts are held in
// memory for the process. Email accounts are made by createUserWithEmailAndPassword; a Google
// credential signs in the account that the Google Sign-In stand-in handed out for its id token.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<FirebaseUser> users = new ArrayList<>();
    /**
     * Held only in memory, so it is lost when the process ends; Firebase Auth restores the
     * signed-in user on restart.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Firebase Auth rejects a malformed email or a password under six characters; this stub
     * accepts any, and fails a taken email with a plain Exception, not
     * FirebaseAuthUserCollisionException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (findByEmail(email) != null) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email, null);
        user.password = password;
        users.add(user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null || user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        return signIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        for (FirebaseUser user : users) {
            if (account.getId().equals(user.googleId)) {
                return signIn(user);
            }
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), account.getEmail(), account.getDisplayName());
        user.googleId = account.getId();
        users.add(user);
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : users) {
            if (user.password != null && user.getEmail().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }
}
