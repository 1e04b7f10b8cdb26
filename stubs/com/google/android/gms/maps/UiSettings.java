// Stand-in for Google Maps (play-services-maps, a map renderer that is not served here).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
