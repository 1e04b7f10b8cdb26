/*
 * Offers three ways to sign in: an existing email account, a new email account, or a Google
 * account. Both email buttons first require non-empty fields through checkEmailAndPassword, then
 * call the activity's FirebaseManager and hide the keyboard. Their completion listeners refresh
 * the cached user, update the activity's UI, greet the user, restore the floating button and pop
 * this fragment. The Google button hands off to FirebaseManager.loginGoogle and pops at once, so
 * that sign-in finishes after this fragment is gone. While shown, the fragment hides the floating
 * button and, if present, the filter and view selector menu items.
 */
package mnk.replace.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;

public class LoginFragment extends Fragment {

    NavigationDrawerActivity parentActivity;

    private int RC_SIGN_IN = 0;

    private GoogleApiClient mGoogleApiClient;

    public Button button_signwithGmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        parentActivity = (NavigationDrawerActivity) getActivity();

        final EditText editText_email= view.findViewById(R.id.editText_email);
        final EditText editText_password = view.findViewById(R.id.editText_password);

        Button button_signwithEmail = view.findViewById(R.id.button_signwithEmail);
        Button button_createnewwithEmail = view.findViewById(R.id.button_createnewwithEmail);
        button_signwithGmail = view.findViewById(R.id.button_signwithGmail);

        // Hidden while the form is shown; each successful path below makes it visible again before
        // popping the fragment, while failures leave it hidden.
        parentActivity.fab.setVisibility(View.INVISIBLE);

        button_signwithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing getActivity() to addOnCompleteListener ties this listener to that
                // activity's lifecycle. On failure only a toast is shown and the form stays open
                // for another try.
                OnCompleteListener<AuthResult> completeListener = new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The cached user in FirebaseManager is refreshed first, because the
                            // greeting's getCurrentUserDisplayName reads that cached user.
                            parentActivity.firebaseManager.updateCurrentUser();
                            parentActivity.updateUIUser();
                            Toast.makeText(getContext(), "Hello " + parentActivity.firebaseManager.getCurrentUserDisplayName(), Toast.LENGTH_LONG).show();
                            parentActivity.fab.setVisibility(View.VISIBLE);
                            getFragmentManager().popBackStack();
                        } else {
                            Toast.makeText(getActivity(), "Authentication failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // The raw field text is passed without trimming, so a single space counts as
                // filled in.
                if (checkEmailAndPassword(editText_email.getText().toString(), editText_password.getText().toString())) {
                    parentActivity.firebaseManager.firebaseAuth.signInWithEmailAndPassword(editText_email.getText().toString(), editText_password.getText().toString())
                            .addOnCompleteListener(getActivity(), completeListener);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        });

        button_createnewwithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnCompleteListener<AuthResult> completeListener = new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // updateCurrentUser must run before addCurrentUserToDatabase, which
                            // builds the new users record from the cached user's uid, email and
                            // display name.
                            parentActivity.firebaseManager.updateCurrentUser();
                            parentActivity.firebaseManager.addCurrentUserToDatabase();
                            parentActivity.updateUIUser();
                            // Greets with the account email instead of the display name used after
                            // a plain sign-in.
                            Toast.makeText(getContext(), "Hello " + parentActivity.firebaseManager.getFirebaseUser().getEmail(), Toast.LENGTH_LONG).show();
                            parentActivity.fab.setVisibility(View.VISIBLE);
                            getFragmentManager().popBackStack();
                        } else {
                            Toast.makeText(getActivity(), "User creation failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                if (checkEmailAndPassword(editText_email.getText().toString(), editText_password.getText().toString())){
                    parentActivity.firebaseManager.getFirebaseAuth().createUserWithEmailAndPassword(editText_email.getText().toString(), editText_password.getText().toString())
                            .addOnCompleteListener(getActivity(), completeListener);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        });

        button_signwithGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginGoogle only starts the account picker and its result arrives later through
                // the activity, so popping here does not wait for sign-in to succeed or fail.
                parentActivity.firebaseManager.loginGoogle();

                parentActivity.fab.setVisibility(View.VISIBLE);
                getFragmentManager().popBackStack();

            }
        });

        // The menu items are hidden only when the activity's filter menu item exists, so the
        // fragment can be shown before the action bar menu is built.
        if (parentActivity.filterItem!=null) {
            parentActivity.actionBarShowFilterItem(false);
            parentActivity.actionBarShowViewItemsSelector(false, false);
        }

        return view;
    }

    /**
     * Email is checked first, so with both fields empty only the email prompt appears; returns
     * true as soon as both strings have at least one character, with no format check.
     */
    public boolean checkEmailAndPassword(String Email, String Password){
        if (Email.length()==0){
            Toast.makeText(getContext(),"Introduzca email por favor", Toast.LENGTH_SHORT).show();
            return false;
        }else if (Password.length()==0){
            Toast.makeText(getContext(),"Introduzca password por favor", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
