/*
 * Stand-in for fused location (FusedLocationProviderClient): getLastLocation hands on to
 * Android's LocationManager last known location, as a completed Task.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context _context;

    FusedLocationProviderClient(Context context) {
        _context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // This picks the newer of the GPS and network last fixes, or null if neither has one; Play
        // services asks its fused provider instead.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
        }
        return Tasks.forResult(location);
    }
}
