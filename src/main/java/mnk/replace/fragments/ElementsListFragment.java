/*
 * Lists the items that pass the filter fragment's distance and tag filters as cards, sorted by
 * distance when the device location is known. onCreateView and refreshItems both build
 * localItemContent from firebaseManager.itemContent.getFilteredItems, using the last known
 * location and the filter values. The nested adapter reads that field on every call. refreshItems
 * also tells the adapter to redraw. Card photos are downloaded from Firebase Storage into temp
 * files, and the ImageView tag decides which download may set the photo. The action bar filter
 * button and view selector are shown while this list is open.
 */
package mnk.replace.fragments;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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

public class ElementsListFragment extends Fragment {
    NavigationDrawerActivity parentActivity;
    SimpleItemRecyclerViewAdapter adapter;
    public ItemContent localItemContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elements_list, container, false);
        parentActivity = (NavigationDrawerActivity) getActivity();

        //Get RecyclerView to use later, mantain an adapter for the list as well as the data, and a LinearlayoutManager
        RecyclerView recyclerView = view.findViewById(R.id.fragment_elements_list);
        adapter = new SimpleItemRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter above reads this field only at layout time, which comes after this method
        // returns.
        localItemContent = new ItemContent();

        //Apply filters to global item list before populating local list
        List<ItemContent.Item> temp_filtered = parentActivity.firebaseManager.itemContent.getFilteredItems(parentActivity.
                currentLocationManager.mLastKnownLocation, parentActivity.filterFragment.filterDistance, parentActivity.filterFragment.filterTags);

        // The filtered result is copied into a local ItemContent so it can be sorted without
        // touching the global list.
        for(int x=0; x<temp_filtered.size(); x++)
        {
            localItemContent.addItem(temp_filtered.get(x));
        }

        // Sorting needs a location; without one the order from getFilteredItems is kept.
        if(parentActivity.currentLocationManager.mLastKnownLocation!=null)
            localItemContent.sortByDistance(parentActivity.currentLocationManager.mLastKnownLocation);

        //Show filter related actionbar buttons
        if (parentActivity.filterItem!=null)
        {
            // The filter controls are shown only once the activity has created its filter menu
            // item.
            parentActivity.actionBarShowFilterItem(true);
            parentActivity.actionBarShowViewItemsSelector(true, true);
        }

        return view;
    }

    /**
     * Rebuilds the list from the current filter values and location, in the same way as
     * onCreateView, then redraws every card.
     */
    public void refreshItems(){
        localItemContent = new ItemContent();
        localItemContent.removeItems();

        //Apply filters to global item list before populating local list
        List<ItemContent.Item> temp_filtered = parentActivity.firebaseManager.itemContent.getFilteredItems(parentActivity.
                currentLocationManager.mLastKnownLocation, parentActivity.filterFragment.filterDistance, parentActivity.filterFragment.filterTags);

        for(int x=0; x<temp_filtered.size(); x++)
            localItemContent.addItem(temp_filtered.get(x));

        if(parentActivity.currentLocationManager.mLastKnownLocation!=null)
            localItemContent.sortByDistance(parentActivity.currentLocationManager.mLastKnownLocation);


        // The whole backing list was replaced, so a full data-set change is signalled.
        adapter.notifyDataSetChanged();
    }

    //Custom adapter for ListRecyclerView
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
            // Clearing the tag stops a late download from the holder's previous item from showing
            // its photo here.
            holder.imageView_cardView_photo.setTag(null);
            //setImage
            if (!localItemContent.getItem(position).getImageURL().equals(""))
            {
                // An empty URL means no photo and no download. Each download goes to a new temp
                // file, deleted once it is read.
                FirebaseStorage storage = FirebaseStorage.getInstance();
                // An empty image URL skips the download, so the card stays without a photo.
                StorageReference storageRef = storage.getReferenceFromUrl(localItemContent.getItem(position).getImageURL());
                try {
                    // Each bind creates its own temp file named with prefix "images" and suffix
                    // "jpg". This keeps concurrent downloads for recycled holders apart.
                    final File localFile = File.createTempFile("images", "jpg");
                    // The card shows only the photo of its latest bind, whichever download ends last
                    holder.imageView_cardView_photo.setTag(localFile);
                    storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Successfully downloaded data to local file
                            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                            localFile.delete();
                            // The identity check lets only the file from this holder's latest bind
                            // set the photo. A download that finishes after a rebind is discarded.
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
                    // If temp file creation fails, the card is shown without a photo and the texts
                    // are still filled in.
                    e.printStackTrace();
                }
            }
            //setText
            holder.textView_cardView_description.setText(localItemContent.getItems().get(position).getDescription());
            // The distance is divided by 1000 and shown in km; for example 850 becomes "0.85 Km".
            holder.textView_cardView_distance.setText(Double.toString(localItemContent.getItem(position).getDistanceTo(parentActivity.currentLocationManager.mLastKnownLocation)/1000.0) + " Km");

            // Owners unknown to UserContent are shown as "Anonymous".
            UserContent.User tempUser = UserContent.getUserById(localItemContent.getItem(position).getUserId());
            if (tempUser==null)
                holder.textView_cardView_user.setText("Anonymous");
            else
                holder.textView_cardView_user.setText(tempUser.getNickName());

            //Set Click Listeners
            holder.position=position;
            // The item is looked up through holder.position at click time, so the click follows
            // the holder's current item.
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
            // The count is read from whichever localItemContent is current, so it follows each
            // refresh.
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
             * The adapter position set on the latest bind, used by the click listener.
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
}
