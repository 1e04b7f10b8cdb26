package mnk.replace.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;
import mnk.replace.model.ItemContent;

/**
 * Shows the filtered items as map markers. Tapping a marker opens the item detail using the id
 * stored in its snippet.
 */
public class ElementsMapFragment extends Fragment {

    //Map View and reference to parent activity to comunicate with other fragments
    MapView mMapView;
    NavigationDrawerActivity parentActivity;

    //Defaults
    public static final int DEFAULT_ZOOM = 15;

    //Reference to google map object
    public GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Get parent activity to comunicate with other fragments
        parentActivity = (NavigationDrawerActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_elements_map, container, false);

        //Configure view
        mMapView = rootView.findViewById(R.id.mapView);
        // A MapView inside a fragment needs its lifecycle forwarded: onCreate with the saved state
        // here, and the other callbacks in the overrides below.
        mMapView.onCreate(savedInstanceState);
        // Resumed at once so the map draws on first display.
        mMapView.onResume();

        try {
            // An initialisation failure is only logged, and the view is still returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // googleMap stays null until this callback runs, so updateLocationUI and updateMapMarkers
        // return early before then.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                updateLocationUI();
                updateMapMarkers();
            }
        });

        //Show filter related actionbar buttons
        if (parentActivity.filterItem!=null)
        {
            parentActivity.actionBarShowFilterItem(true);
            parentActivity.actionBarShowViewItemsSelector(true, false);
        }

        return rootView;
    }

    public void updateLocationUI() {
        if (googleMap == null) {
            return;
        }
        try {
            // setMyLocationEnabled throws SecurityException without location permission, so the
            // granted flag is checked first and any exception is logged.
            if (parentActivity.currentLocationManager.mLocationPermissionGranted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                //zoom into current location
                centerCamera();
            }
        } catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    // Center camera to lastLocation
    public void centerCamera(){
        //Zoom into current camera position
        if (parentActivity.currentLocationManager.mLastKnownLocation != null) {
            // Callers must have a non-null googleMap. Without a known location the camera is left
            // where it is. The zoom level is 15.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(parentActivity.currentLocationManager.mLastKnownLocation.getLatitude(),
                    parentActivity.currentLocationManager.mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
        }
    }

    /**
     * Items are filtered by the same location, distance and tags as the list view.
     */
    public void updateMapMarkers() {
        if (googleMap == null) {
            return;
        }

        //Get filtered list of items from globalList
        List<ItemContent.Item> temp_filtered = parentActivity.firebaseManager.itemContent.getFilteredItems(parentActivity.
                currentLocationManager.mLastKnownLocation, parentActivity.filterFragment.filterDistance, parentActivity.filterFragment.filterTags);

        // Markers of items that were removed or changed go first
        googleMap.clear();

        // Add markers
        // for every item in the list add a marker with snippet having the Item id
        for(int x=0; x<temp_filtered.size(); x++)
        {
            // The id is stored as the marker snippet and passed back on click. Returning true
            // consumes the click, so the map's default centering and info window are skipped.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker m) {
                    // Open the item detail
                    parentActivity.launchDetailItemFragmentById(m.getSnippet());
                    return true;
                }
            });
            //Add markers for every single item element
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(temp_filtered.get(x).getLatitude(), temp_filtered.get(x).getLongitude()))
                    .title(temp_filtered.get(x).getDescription())
                    .snippet(temp_filtered.get(x).getId())); //store the item id as text of the marker view
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map must follow the fragment's lifecycle or it stops updating and keeps its
        // resources.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
