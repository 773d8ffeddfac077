/*
 * Wraps a GoogleMap to switch on the standard zoom, compass and my-location controls and to move
 * the camera to a remembered position at zoom level 15. The map reference is fixed at
 * construction, and every map call checks it for null, so a helper built with a null map does
 * nothing visible. updateLocation wipes the map before moving, while setCurrentLocation only moves
 * the camera.
 */
package com.app.llavedigital.maps;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapsHelper {
    private GoogleMap googleMap;
    private LatLng currentLocation;

    public MapsHelper(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setupMap() {
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    public void updateLocation(double latitude, double longitude) {
        if (googleMap != null) {
            // The position is recorded only when a map exists, so with a null map
            // getCurrentLocation keeps its old value.
            currentLocation = new LatLng(latitude, longitude);
            // Clearing removes every marker and shape already drawn, so callers must redraw
            // overlays after each update.
            googleMap.clear();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
        }
    }

    public void updateLocation(Location location) {
        if (location != null) {
            // A null Location is ignored, leaving the stored position and camera as they were.
            updateLocation(location.getLatitude(), location.getLongitude());
        }
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LatLng location) {
        this.currentLocation = location;
        if (googleMap != null && location != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        }
    }
}
