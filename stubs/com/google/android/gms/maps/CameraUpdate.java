// Stand-in for Google Maps (play-services-maps, a map renderer that is not served here): where to
// move the camera. The stand-in draws no tiles, so it has nowhere to move.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
