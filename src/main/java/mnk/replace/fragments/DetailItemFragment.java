/*
 * Shows one item's details (image, description, owner nickname, distance, date, street address and
 * a map marker) and lets the item's owner delete it. onCreateView finds the views, hides them,
 * hides the activity's fab and starts the map view; onResume then fills the views from the public
 * Item field, which must be assigned before the fragment resumes or the map becomes ready. The
 * image download, reverse geocoding and progress counter all run asynchronously and reach the UI
 * through the shared Handler or the storage task callbacks. Tapping either image view toggles
 * between the detail layout and the full-screen image, tracked by isImageFitToScreen.
 */
package mnk.replace.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;
import mnk.replace.model.ItemContent;
import mnk.replace.model.UserContent;

public class DetailItemFragment extends Fragment {
    /**
     * Item shown by this fragment, set from outside; onResume skips filling the views while it is
     * null, and the map callback reads it directly.
     */
    public ItemContent.Item Item;
    public ImageView imageView_detailItem;
    public ImageView imageView_detailItem_fullscreen;
    TextView editText_detailItem_description, editText_detailItem_user,
            textView_detailItem_description, textView_detailItem_user,
            textView_detailItem_distance, editText_detailItem_distance,
            textView_detailItem_date, editText_detailItem_date,
            textView_detailItem_location,editText_detailItem_location;
    public GoogleMap googleMap;
    MapView mapView_detailItem;
    /**
     * True while the full-screen image is shown and the detail views are hidden;
     * setFullscreenImage flips it and onResume resets it to false.
     */
    public boolean isImageFitToScreen;
    ProgressBar progressBar;
    /**
     * Shared step counter of the progress animation, kept as a field, so a new counting thread
     * continues from the value the previous one reached instead of starting at 0.
     */
    int pStatus = 0;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it; the
     * geocoding and progress threads use it to touch views.
     */
    Handler handler = new Handler();
    /**
     * The counting thread currently driving progressBar, kept so it can be interrupted when a new
     * one starts or the animation stops.
     */
    Thread progressBarThread;
    NavigationDrawerActivity parentActivity;
    ViewGroup.LayoutParams startLayoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_item, container, false);

        // The cast requires the fragment to be hosted by NavigationDrawerActivity; fab, action bar
        // helpers, firebaseManager and currentLocationManager all come from it.
        parentActivity = (NavigationDrawerActivity) getActivity();

        //region Setup controls
        imageView_detailItem = view.findViewById(R.id.imageView_detailItem);

        editText_detailItem_description = view.findViewById(R.id.editText_detailItem_description);
        editText_detailItem_user = view.findViewById(R.id.editText_detailItem_user);

        textView_detailItem_description = view.findViewById(R.id.textView_detailItem_description);
        textView_detailItem_user = view.findViewById(R.id.textView_detailItem_user);
        textView_detailItem_distance = view.findViewById(R.id.textView_detailItem_distance);
        editText_detailItem_distance = view.findViewById(R.id.editText_detailItem_distance);
        textView_detailItem_date = view.findViewById(R.id.textView_detailItem_date);
        editText_detailItem_date = view.findViewById(R.id.editText_detailItem_date);
        textView_detailItem_location = view.findViewById(R.id.textView_detailItem_location);
        editText_detailItem_location = view.findViewById(R.id.editText_detailItem_location);
        mapView_detailItem = view.findViewById(R.id.mapView_detailItem);
        imageView_detailItem_fullscreen = view.findViewById(R.id.imageView_detailItem_fullscreen);
        progressBar = view.findViewById(R.id.progressBar);
        //endregion

        //region Set up fab behavior
        parentActivity.fab.setVisibility(View.INVISIBLE);
        //endregion

        //region Set controls visibility to invisible
        imageView_detailItem.setVisibility(View.INVISIBLE);
        // Every detail view starts hidden so that nothing empty is shown before onResume has an
        // Item to fill them with.
        editText_detailItem_description.setVisibility(View.INVISIBLE);
        editText_detailItem_user.setVisibility(View.INVISIBLE);

        textView_detailItem_description.setVisibility(View.INVISIBLE);
        textView_detailItem_user.setVisibility(View.INVISIBLE);
        textView_detailItem_distance.setVisibility(View.INVISIBLE);
        editText_detailItem_distance.setVisibility(View.INVISIBLE);
        textView_detailItem_date.setVisibility(View.INVISIBLE);
        editText_detailItem_date.setVisibility(View.INVISIBLE);
        textView_detailItem_location.setVisibility(View.INVISIBLE);
        editText_detailItem_location.setVisibility(View.INVISIBLE);
        mapView_detailItem.setVisibility(View.INVISIBLE);
        imageView_detailItem_fullscreen.setVisibility(View.INVISIBLE);

        isImageFitToScreen = false;
        //endregion

        imageView_detailItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the small and the full-screen image call the same toggle, so a tap on
                // either one switches mode.
                setFullscreenImage();
            }
        });

        imageView_detailItem_fullscreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFullscreenImage();
            }
        });

        //region Map view
        mapView_detailItem.onCreate(savedInstanceState);
        // MapView needs the host lifecycle forwarded to it by hand, so it is created and resumed
        // here as soon as the view exists.
        mapView_detailItem.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView_detailItem.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // Kept in a field so that later onResume calls can move the camera without waiting
                // for another callback.
                googleMap = mMap;

                // For dropping a marker at a point on the Map
                googleMap.addMarker(new MarkerOptions().position(new LatLng(Item.getLatitude(),Item.getLongitude())).title(Item.getDescription()));

                // For zooming automatically to the location of the marker
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Item.getLatitude(),Item.getLongitude()), ElementsMapFragment.DEFAULT_ZOOM));
            }
        });
        //endregion

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the onCreate and onResume that onCreateView gives the map view.
        mapView_detailItem.onPause();
        mapView_detailItem.onDestroy();
    }

    public void setFullscreenImage() {
        // Leaving full-screen mode: restore every detail view and hide the large image; the else
        // branch does the exact reverse.
        if(isImageFitToScreen) {
            isImageFitToScreen=false;

            imageView_detailItem.setVisibility(View.VISIBLE);
            editText_detailItem_description.setVisibility(View.VISIBLE);
            editText_detailItem_user.setVisibility(View.VISIBLE);
            textView_detailItem_description.setVisibility(View.VISIBLE);
            textView_detailItem_user.setVisibility(View.VISIBLE);
            textView_detailItem_distance.setVisibility(View.VISIBLE);
            editText_detailItem_distance.setVisibility(View.VISIBLE);
            textView_detailItem_date.setVisibility(View.VISIBLE);
            editText_detailItem_date.setVisibility(View.VISIBLE);
            textView_detailItem_location.setVisibility(View.VISIBLE);
            editText_detailItem_location.setVisibility(View.VISIBLE);
            mapView_detailItem.setVisibility(View.VISIBLE);
            imageView_detailItem_fullscreen.setVisibility(View.INVISIBLE);

        } else {
            isImageFitToScreen=true;

            imageView_detailItem.setVisibility(View.INVISIBLE);
            editText_detailItem_description.setVisibility(View.INVISIBLE);
            editText_detailItem_user.setVisibility(View.INVISIBLE);
            textView_detailItem_description.setVisibility(View.INVISIBLE);
            textView_detailItem_user.setVisibility(View.INVISIBLE);
            textView_detailItem_distance.setVisibility(View.INVISIBLE);
            editText_detailItem_distance.setVisibility(View.INVISIBLE);
            textView_detailItem_date.setVisibility(View.INVISIBLE);
            editText_detailItem_date.setVisibility(View.INVISIBLE);
            textView_detailItem_location.setVisibility(View.INVISIBLE);
            editText_detailItem_location.setVisibility(View.INVISIBLE);
            mapView_detailItem.setVisibility(View.INVISIBLE);
            imageView_detailItem_fullscreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress bar starts before the Item check, so it keeps animating while no item is
        // assigned.
        progressBarAnimate(true, progressBar);

        // Nothing to show until the item has been assigned; waiting here would block the UI thread
        if (Item == null) {
            return;
        }

        //region Set up action bar behavior
        if (parentActivity.filterItem != null) {
            if (parentActivity.firebaseManager.getFirebaseUser()!=null &&
                    parentActivity.firebaseManager.getFirebaseUser().getUid().equals(Item.getUserId())) {
                parentActivity.actionBarShowDeleteItem(true);
            } else {
                parentActivity.actionBarShowDeleteItem(false);
            }
            parentActivity.actionBarShowFilterItem(false);
            parentActivity.actionBarShowViewItemsSelector(false, false);

        }
        //endregion

        //region Delete selected item
        parentActivity.deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Ask to confirm the deletion
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; "No" falls through the switch and just
                        // closes the dialog.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The image is assumed to be stored at "images/<item id>.jpg"; for
                                // an item with id "abc" this deletes "images/abc.jpg", then
                                // removes the "items/abc" node from the database.
                                StorageReference photoRef = FirebaseStorage.getInstance().getReference("images/" + Item.getId() + ".jpg");
                                photoRef.delete();
                                parentActivity.firebaseManager.getFirebaseDataReference().child("items/" + Item.getId()).removeValue();
                                Toast.makeText(getContext(), "Item deleted", Toast.LENGTH_LONG).show();
                                parentActivity.actionBarShowDeleteItem(false);
                                parentActivity.fab.setVisibility(View.VISIBLE);
                                // Restoring the fab and popping the back stack returns to the
                                // previous screen, since this fragment hid the fab in
                                // onCreateView.
                                getFragmentManager().popBackStackImmediate();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure you want to delete this item?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                // Returning false leaves the menu click unconsumed; the deletion itself only
                // happens in the dialog callback.
                return false;
            }
        });
        //endregion

        imageView_detailItem.setVisibility(View.VISIBLE);
        editText_detailItem_description.setVisibility(View.VISIBLE);
        editText_detailItem_user.setVisibility(View.VISIBLE);
        textView_detailItem_description.setVisibility(View.VISIBLE);
        textView_detailItem_user.setVisibility(View.VISIBLE);
        textView_detailItem_distance.setVisibility(View.VISIBLE);
        editText_detailItem_distance.setVisibility(View.VISIBLE);
        textView_detailItem_date.setVisibility(View.VISIBLE);
        editText_detailItem_date.setVisibility(View.VISIBLE);
        textView_detailItem_location.setVisibility(View.VISIBLE);
        editText_detailItem_location.setVisibility(View.VISIBLE);
        mapView_detailItem.setVisibility(View.VISIBLE);
        // Back in detail mode, as the views above show it
        imageView_detailItem_fullscreen.setVisibility(View.INVISIBLE);
        // Reset together with the view visibilities above so that the next image tap enters
        // full-screen mode.
        isImageFitToScreen = false;

        editText_detailItem_description.setText(Item.getDescription());
        // An owner missing from the loaded user list is shown as "Anonymous" instead of a
        // nickname.
        UserContent.User tempUser = parentActivity.firebaseManager.userContent.getUserById(Item.getUserId());
        if(tempUser==null){
            editText_detailItem_user.setText("Anonymous");
        } else {
            editText_detailItem_user.setText(tempUser.getNickName());
        }
        // The distance is divided by 1000 and labelled in kilometres; a result of 2500 is shown as
        // "2.5 Km".
        editText_detailItem_distance.setText(Double.toString(Item.getDistanceTo(parentActivity.currentLocationManager.mLastKnownLocation) / 1000.0) + " Km");
        editText_detailItem_date.setText(Item.getDateTime());
        // Geocoding may wait on the network, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                final String address = getAddress();
                // The address is computed on the worker thread, but the TextView is only updated
                // through the handler, because views may be changed only on their own thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editText_detailItem_location.setText(address);
                    }
                });
            }
        }.start();

        // If the map became ready during an earlier visit, the camera is recentred here; otherwise
        // onMapReady places the marker and camera when it fires.
        if(googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Item.getLatitude(),Item.getLongitude()), ElementsMapFragment.DEFAULT_ZOOM));
        }

        //region Asynchronous retrieve the selected Item image
        if (Item.getImageURL().length() != 0) {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReferenceFromUrl(Item.getImageURL());
            try {
                // Each resume creates a new temp file, named with prefix "images" and suffix
                // "jpg", in the default temp directory, and deletes it once the download is done.
                final File localFile = File.createTempFile("images", "jpg");
                // The file is downloaded asynchronously; both listeners delete the temp file and
                // stop the progress bar, so the spinner ends on success and on failure alike.
                storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // The decoded bitmap is shared by the small and the full-screen view, so
                        // both always show the same picture.
                        Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                        localFile.delete();
                        imageView_detailItem.setImageBitmap(bitmap);
                        imageView_detailItem_fullscreen.setImageBitmap(bitmap);
                        progressBarAnimate(false, progressBar);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        localFile.delete();
                        progressBarAnimate(false, progressBar);
                    }
                });
            } catch (IOException e) {
            }
        } else {
            progressBarAnimate(false, progressBar);
        }
        //endregion
    }

    /**
     * Reverse-geocodes the item's coordinates, asking for at most one result, and returns its
     * first address line. It returns "" when the lookup throws IOException, leaving addresses
     * null, or when no address is found. It runs on the worker thread started in onResume because
     * the Geocoder call can wait on the network.
     */
    public String getAddress() {
        Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
        List<Address> addresses=null;
        try {
            addresses = gcd.getFromLocation(Item.getLatitude(), Item.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null) {
            if (addresses.size() > 0) {
                return addresses.get(0).getAddressLine(0);
            }
            else return "";
        }
        else return "";
    }

    /**
     * With animateIn true, shows the bar and starts a thread that moves pStatus up to 100 in steps
     * of one every 100 ms, about ten seconds from 0. With animateIn false, hides the bar and
     * interrupts the running thread.
     */
    public void progressBarAnimate(final boolean animateIn, final ProgressBar inProgressBar) {
        if(animateIn) {
            inProgressBar.setVisibility(View.VISIBLE);
            // Only one thread counts at a time
            if (progressBarThread != null) {
                // Interrupting the old thread makes its sleep throw InterruptedException, or throw
                // at once on its next sleep if it was between steps, and it returns.
                progressBarThread.interrupt();
            }
            // The reference is replaced before the new thread starts, so a later stop interrupts
            // this thread and not the old one.
            progressBarThread = new Thread() {
                @Override
                public void run() {
                    // The loop runs while pStatus is at most 100, so it posts the values 0 through
                    // 100 and then ends by itself; once pStatus has passed 100, a new thread ends
                    // immediately.
                    while (pStatus <= 100) {

                        // Update the progress bar
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads pStatus when it runs on the handler thread
                                // rather than when it is posted, so the bar may show a value that
                                // is already a step ahead.
                                inProgressBar.setProgress(pStatus);
                            }
                        });
                        try {
                            // Sleep for 100 milliseconds.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Returning here is the only way the thread stops before reaching 100,
                            // and the interrupts above depend on it.
                            return;
                        }
                        pStatus++;
                    }
                }
            };
            progressBarThread.start();
        } else {
            inProgressBar.setVisibility(View.INVISIBLE);
            // The thread reference is kept after the interrupt; interrupting a thread that has
            // already finished has no effect.
            progressBarThread.interrupt();
        }

    }

}
