package mnk.replace.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the location permission and, once it is granted, keeps the device's last known
 * location current with the framework's location updates.
 */
public class CurrentLocationManager implements LocationListener {

    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final long MIN_UPDATE_TIME_MS = 10000;
    private static final float MIN_UPDATE_DISTANCE_M = 10;

    public boolean mLocationPermissionGranted;
    // Null until the device knows a location.
    public Location mLastKnownLocation;

    Activity parentActivity;

    public CurrentLocationManager(Activity inParentActivity) {
        parentActivity = inParentActivity;
        if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(parentActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    // Called only once the permission is granted.
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        mLocationPermissionGranted = true;
        LocationManager locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
        mLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
    }
}
