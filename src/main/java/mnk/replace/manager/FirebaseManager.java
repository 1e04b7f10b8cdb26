/*
 * Wraps Firebase authentication and the realtime database for the navigation activity. The
 * constructor caches the current user and registers one listener on the database root; every
 * change rebuilds the local item and user lists and refreshes the activity's map, list and
 * user-detail fragments. The uid, email and name getters read the cached firebaseUser, so each
 * sign-in completion calls updateCurrentUser first. Google sign-in takes two steps: loginGoogle
 * starts the picker, and the result passed to onActivityResult leads to firebaseAuthWithGoogle.
 */
package mnk.replace.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;
import mnk.replace.model.ItemContent;
import mnk.replace.model.UserContent;

public class FirebaseManager {

    public NavigationDrawerActivity parentActivity;

    public ItemContent itemContent;
    public UserContent userContent;

    private static final int RC_SIGN_IN = 9001;

    public GoogleApiClient mGoogleApiClient;

    public FirebaseAuth firebaseAuth;
    public FirebaseUser firebaseUser;

    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference firebaseDataReference;

    /**
     * Called with the whole database root each time anything under it changes, so both lists are
     * cleared and rebuilt from scratch rather than patched.
     */
    public ValueEventListener firebaseValueEventListener= new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            //Manejar datos de Items
            itemContent.removeItems();

            // Each child of items is mapped onto ItemContent.Item by field name; a missing items
            // node yields no children and leaves the list empty.
            DataSnapshot headSnapshot = dataSnapshot.child("items");
            for (DataSnapshot itemSnapshot : headSnapshot.getChildren()) {
                itemContent.addItem(itemSnapshot.getValue(ItemContent.Item.class));
            }

            parentActivity.elementsMapFragment.updateMapMarkers();
            // The list and user-detail fragments are refreshed only once their localItemContent is
            // set, so one that has not loaded its items is skipped; the map fragment is always
            // updated.
            if (parentActivity.elementsListFragment.localItemContent!=null) {
                parentActivity.elementsListFragment.refreshItems();
            }
            if (parentActivity.detailUserFragment.localItemContent!=null) {
                parentActivity.detailUserFragment.refreshItems();
            }

            //Manejar datos de Usuarios
            userContent.removeUsers();

            DataSnapshot headSnapshotUser = dataSnapshot.child("users");
            for (DataSnapshot userSnapshot : headSnapshotUser.getChildren()) {
                userContent.addUser(userSnapshot.getValue(UserContent.User.class));
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Toast.makeText(parentActivity.getBaseContext(), "The read failed: " + databaseError.getCode(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The listener is registered before parentActivity, itemContent and userContent are assigned;
     * its callback reads all three, so this relies on the first delivery arriving after the
     * constructor returns.
     */
    public FirebaseManager(NavigationDrawerActivity inParentActivity){

        firebaseAuth = FirebaseAuth.getInstance();
        // Null when nobody is signed in, so getCurrentUserUid, getCurrentUserEmail and the methods
        // built on them need a signed-in user first.
        firebaseUser = firebaseAuth.getCurrentUser();

        firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseDataReference = firebaseDatabase.getReference();
        firebaseDataReference.addValueEventListener(firebaseValueEventListener);

        parentActivity = inParentActivity;

        itemContent = new ItemContent();
        userContent = new UserContent();
    }

    public FirebaseAuth getFirebaseAuth(){
        return firebaseAuth;
    }
    public void setFirebaseAuth(FirebaseAuth inFirebaseAuth){
        firebaseAuth = inFirebaseAuth;
    }

    public FirebaseUser getFirebaseUser(){
        return firebaseUser;
    }
    public void setFirebaseUser(FirebaseUser inFirebaseUser){
        firebaseUser = inFirebaseUser;
    }

    public FirebaseDatabase getFirebaseDatabase(){
        return firebaseDatabase;
    }
    public void setFirebaseDatabase(FirebaseDatabase inFirebaseDatabase){
        firebaseDatabase = inFirebaseDatabase;
    }

    public DatabaseReference getFirebaseDataReference(){
        return firebaseDataReference;
    }
    public void setFirebaseDataReference(DatabaseReference inDatabaseReference){
        firebaseDataReference = inDatabaseReference;
    }

    public String getCurrentUserUid(){
        return firebaseUser.getUid();
    }

    public String getCurrentUserEmail(){
       return firebaseUser.getEmail();
    }

    /**
     * Prefers the nickname stored in the users list; without a stored record it uses the Firebase
     * display name, and when that is null, the part of the email before '@', so an email with '@'
     * at index 5 yields its first five characters. Returns null when there is no display name and
     * no '@'.
     */
    public String getCurrentUserDisplayName(){
        UserContent.User tempUser = userContent.getUserById(getCurrentUserUid());
        String DisplayName = "";
        if (tempUser==null) {
            DisplayName = firebaseUser.getDisplayName();
            String Email = getCurrentUserEmail();
            if (DisplayName==null && Email.indexOf("@")>-1){
                DisplayName = Email.substring(0, Email.indexOf("@"));
            }
        }else{
            DisplayName = tempUser.getNickName();
        }

        return DisplayName;
    }

    public void addCurrentUserToDatabase(){
        // setValue replaces the whole users/<uid> node, overwriting any existing record for this
        // uid; the nickname comes from getCurrentUserDisplayName, which keeps a nickname already
        // in the local list.
        DatabaseReference usersRef = firebaseDataReference.child("users/"+firebaseUser.getUid());
        UserContent.User tempUser = new UserContent.User();
        tempUser.setId(getCurrentUserUid());
        tempUser.setEmail(getCurrentUserEmail());
        tempUser.setNickName(getCurrentUserDisplayName());
        usersRef.setValue(tempUser);
    }

    public void updateUserToDatabase(UserContent.User inUser){
        DatabaseReference usersRef = firebaseDataReference.child("users/"+inUser.getId());
        usersRef.setValue(inUser);
    }

    /**
     * Must run after each sign-in, because firebaseUser is a copy taken at construction and later
     * changed only here or by setFirebaseUser.
     */
    public void updateCurrentUser(){
        setFirebaseUser(firebaseAuth.getCurrentUser());
    }

    public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("ContentValues", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is tied to parentActivity; on success it refreshes the cached user before
        // writing the users record, which reads it.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(parentActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            updateCurrentUser();
                            addCurrentUserToDatabase();
                            parentActivity.updateUIUser();
                        } else {
                            Toast.makeText(parentActivity.getBaseContext(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void loginGoogle(){
        //Configurar el procesado de inicio con GMail
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(parentActivity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The client is built once and reused, since enableAutoManage registers it with the
        // activity and a second auto-managed client with the same id is rejected there.
        if (mGoogleApiClient==null){
            mGoogleApiClient = new GoogleApiClient.Builder(parentActivity.getBaseContext())
                    .enableAutoManage(parentActivity, parentActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        //Lanzar el dialogo para seleccionar el usuario
        Intent signInGoogle = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Sign-in continues only when the activity's result for request code RC_SIGN_IN is passed
        // to onActivityResult below.
        parentActivity.startActivityForResult(signInGoogle, RC_SIGN_IN);
    }

    public void onActivityResult (int requestCode, int returnCode, Intent data){
        // Other request codes are ignored and the result code is not checked; success or failure
        // is read from the returned intent instead.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled pick does nothing, leaving the user signed out with no message.
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            Toast.makeText(parentActivity.getBaseContext(), "Hello " + acct.getDisplayName(), Toast.LENGTH_LONG).show();
            // signInWithCredential completes asynchronously; the UI is updated once it succeeds.
            parentActivity.firebaseManager.firebaseAuthWithGoogle(acct);
        }
    }
}
