/*
 * Shows the signed-in user's nickname and email for editing, and lists that user's own items as
 * cards. onCreateView does the setup. It fills the fields from UserContent, sets up the save and
 * logout buttons, and builds localItemContent from the items in the activity's
 * firebaseManager.itemContent whose user id matches the signed-in user. refreshItems rebuilds the
 * same list later and sorts it by distance. The nested adapter reads localItemContent on every
 * call, so replacing that field and notifying the adapter is enough to redraw. Save and logout
 * both end by hiding the keyboard and popping the back stack, which returns to the previous
 * screen.
 */
package mnk.replace.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;
import mnk.replace.model.ItemContent;
import mnk.replace.model.UserContent;

public class DetailUserFragment extends Fragment {
    //We will need this to access data from other fragments
    NavigationDrawerActivity parentActivity;

    //Adapter for recyclerview
    SimpleItemRecyclerViewAdapter adapter;

    Button button_save;
    Button button_logout;
    TextView editText_username;
    TextView editText_email;

    /**
     * This fragment's own subset of the global item list; it is replaced, not edited, on each
     * rebuild.
     */
    public ItemContent localItemContent;
    // The signed-in user whose items the screen lists.
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_user, container, false);
        parentActivity = (NavigationDrawerActivity) getActivity();

        editText_username = view.findViewById(R.id.editText_username);
        editText_email = view.findViewById(R.id.editText_email);
        button_save = view.findViewById(R.id.button_save);
        button_logout = view.findViewById(R.id.button_logout);

        parentActivity.fab.setVisibility(View.INVISIBLE);

        // Without a Firebase user the two fields keep whatever text the layout gives them.
        if (parentActivity.firebaseManager.getFirebaseUser()!=null)
        {
            //Get UserContent to obtain current user info
            UserContent.User cUser = UserContent.getUserById(parentActivity.firebaseManager.getCurrentUserUid());

            editText_username.setText(cUser.getNickName());
            editText_email.setText(cUser.getEmail());
        }

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no one is signed in, the click does nothing and the screen stays open.
                if (parentActivity.firebaseManager.getFirebaseUser()!=null)
                {
                    //Update info of user both in Firebase and Maps App
                    //Update Firebase
                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                            .setDisplayName(editText_username.getText().toString())
                            .build();
                    // The Firebase update calls are started but their results are not awaited, so
                    // the toast and return below run right away.
                    parentActivity.firebaseManager.getFirebaseUser().updateProfile(profileUpdates);
                    parentActivity.firebaseManager.getFirebaseUser().updateEmail(editText_email.getText().toString());

                    //Update Maps App User
                    UserContent.User updateUser = new UserContent.User();
                    // The database record gets only the id plus the typed nickname and email, the
                    // same values just sent to Firebase.
                    updateUser.setId(parentActivity.firebaseManager.getCurrentUserUid());
                    updateUser.setNickName(editText_username.getText().toString());
                    updateUser.setEmail(editText_email.getText().toString());
                    parentActivity.firebaseManager.updateUserToDatabase(updateUser);

                    //Make sure we close keyboard and back to last fragment open
                    parentActivity.fab.setVisibility(View.VISIBLE);

                    // The keyboard is hidden using this fragment's window token before the back
                    // stack is popped.
                    InputMethodManager imm =  (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    Toast.makeText(getContext(),"Updated" ,Toast.LENGTH_LONG ).show();

                    // Leaves this screen and returns to the fragment shown before it.
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Google sign-out is asynchronous, while the Firebase sign-out, the cleared user and the
        // UI update that follow all happen at once.
        button_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Logout of firebase
                logoutGoogle(parentActivity.firebaseManager.mGoogleApiClient);
                parentActivity.firebaseManager.getFirebaseAuth().signOut();
                // Clearing the cached user makes later getFirebaseUser() checks, such as the one
                // in the save button, see no signed-in user.
                parentActivity.firebaseManager.setFirebaseUser(null);
                //Update UI
                parentActivity.updateUIUser();
                //Make sure we close keyboard and back to last fragment open
                parentActivity.fab.setVisibility(View.VISIBLE);

                InputMethodManager imm =  (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                Toast.makeText(getContext(),"Logged Out" ,Toast.LENGTH_LONG ).show();

                getFragmentManager().popBackStack();
            }
        });

        //Get RecyclerView to use later, mantain an adapter for the list as well as the data, and a LinearlayoutManager
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_items);
        // The adapter is attached before localItemContent exists. This is fine because the
        // RecyclerView only asks for items when it lays out, after onCreateView has returned.
        adapter = new SimpleItemRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        localItemContent = new ItemContent();

        localItemContent.removeItems();

        // The id is kept in a field so refreshItems filters for the same user.
        userId = parentActivity.firebaseManager.getFirebaseUser().getUid();

        //Keep only the items of the current user
        for(int x=0; x<parentActivity.firebaseManager.itemContent.getItems().size(); x++)
        {
            // For example, if the global list holds items of users A, B and A and userId is A, the
            // local list gets the two A items in their global order. Unlike refreshItems, no
            // distance sort is applied here.
            if(parentActivity.firebaseManager.itemContent.getItem(x).getUserId().equals(userId))
                localItemContent.addItem(parentActivity.firebaseManager.itemContent.getItem(x));
        }

        //Hide ActionBar elements if required
        if (parentActivity.filterItem!=null)
        {
            // This list is not driven by the filters, so the filter and view-selector action bar
            // buttons are hidden.
            parentActivity.actionBarShowFilterItem(false);
            parentActivity.actionBarShowViewItemsSelector(false, false);
        }

        return view;
    }

    /**
     * Rebuilds the owner-only set, as onCreateView builds it. The list is sorted by distance only
     * when a location is known.
     */
    public void refreshItems(){
        // A fresh ItemContent replaces the old one, so the adapter never sees a half-rebuilt list.
        localItemContent = new ItemContent();
        localItemContent.removeItems();

        //Keep only the items of the user the screen was opened for
        List<ItemContent.Item> allItems = parentActivity.firebaseManager.itemContent.getItems();

        for(int x=0; x<allItems.size(); x++)
        {
            if(allItems.get(x).getUserId().equals(userId))
                localItemContent.addItem(allItems.get(x));
        }

        // Without a known location the items keep the order of the global list.
        if(parentActivity.currentLocationManager.mLastKnownLocation!=null)
        {
            localItemContent.sortByDistance(parentActivity.currentLocationManager.mLastKnownLocation);
        }

        // A full redraw is needed because the whole backing list was swapped out.
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each item of the outer localItemContent as a card, with an asynchronously downloaded
     * photo, the distance, and the owner's nickname.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_cardview_elements_list, parent, false);
            return new ViewHolder(view);
        }

        //Binding method required for recyclerview
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // A recycled card drops the photo of the item it showed before
            holder.imageView_cardView_photo.setImageDrawable(null);
            // Clearing the tag makes any download still running from the holder's previous bind
            // fail the tag check, so its photo is dropped.
            holder.imageView_cardView_photo.setTag(null);
            //setImage
            if (!localItemContent.getItem(position).getImageURL().equals(""))
            {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                // The stored image URL is turned straight into a Firebase Storage reference.
                StorageReference storageRef = storage.getReferenceFromUrl(localItemContent.getItems().get(position).getImageURL());
                try {
                    // Each bind downloads into a new temp file named with prefix "images" and
                    // suffix "jpg", deleted once it is read.
                    final File localFile = File.createTempFile("images", "jpg");
                    // The card shows only the photo of its latest bind, whichever download ends last
                    holder.imageView_cardView_photo.setTag(localFile);
                    // Firebase Storage task listeners run later on the main thread, after the
                    // holder may already have been rebound to another item.
                    storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Successfully downloaded data to local file
                            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                            // The decoded bitmap is held in memory, so the temp file is no longer
                            // needed.
                            localFile.delete();
                            // The bitmap goes to the holder of this bind, if it still waits for it.
                            if (holder.imageView_cardView_photo.getTag() == localFile)
                                holder.imageView_cardView_photo.setImageBitmap(bitmap);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Failed downloads are ignored
                            localFile.delete();
                        }
                    });
                } catch (IOException e) {
                    // If the temp file cannot be created, the card is left without a photo but its
                    // texts are still set below.
                    e.printStackTrace();
                }
            }
            //setText
            holder.textView_cardView_description.setText(localItemContent.getItems().get(position).getDescription());
            // The distance is divided by 1000 and labelled in km, so 2500 becomes "2.5 Km" and
            // 1234 becomes "1.234 Km".
            holder.textView_cardView_distance.setText(Double.toString(localItemContent.getItem(position).getDistanceTo(parentActivity.currentLocationManager.mLastKnownLocation)/1000.0) + " Km");

            // An owner id that UserContent does not know is shown as "Anonymous".
            UserContent.User tempUser = UserContent.getUserById(localItemContent.getItem(position).getUserId());
            if (tempUser==null)
                holder.textView_cardView_user.setText("Anonymous");
            else
                holder.textView_cardView_user.setText(tempUser.getNickName());

            //Set Click Listeners
            holder.position=position;
            // The listener reads holder.position when clicked, not when bound. A recycled holder
            // therefore opens the item it shows now.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentActivity.launchDetailItemFragmentById(localItemContent.getItems().get(holder.position).getId());
                }
            });
        }

        //Max number of elements required for recyclerview
        @Override
        public int getItemCount() {
            // The count comes from the current localItemContent, so it follows each rebuild.
            return localItemContent.getItems().size();
        }

        //Custom ViewHolder used for recyclerview
        public class ViewHolder extends RecyclerView.ViewHolder {
            View mView;
            TextView textView_cardView_description;
            TextView textView_cardView_distance;
            TextView textView_cardView_user;
            ImageView imageView_cardView_photo;
            /**
             * The adapter position of this holder's latest bind, read by its click listener.
             */
            int position;

            public ViewHolder(View itemView) {
                super(itemView);
                mView = itemView;

                textView_cardView_description = itemView.findViewById(R.id.textView_cardView_description);
                textView_cardView_distance = itemView.findViewById(R.id.textView_cardView_distance);
                textView_cardView_user = itemView.findViewById(R.id.textView_cardView_user);
                imageView_cardView_photo = itemView.findViewById(R.id.imageView_cardView_photo);

            }
        }
    }

    /**
     * Signs out of Google only when a client exists. The toast uses the activity's context because
     * the result may arrive after this fragment has been popped.
     */
    public void logoutGoogle(GoogleApiClient inGoogleApiClient) {
        if (inGoogleApiClient != null) {
            Auth.GoogleSignInApi.signOut(inGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Toast.makeText(parentActivity.getBaseContext(),"Logged Out" ,Toast.LENGTH_LONG ).show();
                }
            });
        }
    }
}
