// Stand-in for Google Maps (play-services-maps, a map renderer that is not served here): what a new
// marker holds.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;
    private String snippet;

    // The stand-in's labels don't show where a marker is.
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
