/*
 * Stand-in for Google Maps' GoogleMap, not a renderer: it keeps its markers, camera target and
 * location source, answers the map-loaded callback, and clear() empties it.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> _markers = new ArrayList<>();
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
    private LocationSource _locationSource;
    private Location _myLocation;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setLocationSource(LocationSource source) {
        _locationSource = source;
    }

    /** Enabling the my-location layer activates the location source, which moves the dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (_locationSource == null) return;
        if (enabled) _locationSource.activate(location -> _myLocation = location);
        else _locationSource.deactivate();
    }

    public Location getMyLocation() {
        return _myLocation;
    }

    public void moveCamera(CameraUpdate update) {
        _camera = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        _camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        _markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(_markers);
    }

    public void clear() {
        _markers.clear();
    }
}
