/* Stand-in for Google Maps' Marker: where it stands and the icon it shows. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions _options;

    public Marker(MarkerOptions options) {
        _options = options;
    }

    public LatLng getPosition() {
        return _options.position;
    }

    public BitmapDescriptor getIcon() {
        return _options.icon;
    }
}
