/*
 * Robolectric tests of the outlets map screen, run against a local places stub that serves
 * "stubs/outlets.json" and is reached through the "drawresult.places" system property. Each test
 * grants or withholds fine-location permission and may set a last-known GPS fix through the
 * `LocationManager` shadow. It then opens the screen from the drawer and waits on the map's marker
 * count and the progress bar. The tests cover brand buttons within 5 km, a cache kept per keyword,
 * a search run with no location, and a search still running when the screen is left. They also
 * cover the permission request and a location with no outlets nearby.
 */
package mobi.ixlarel.drawresult.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.ixlarel.drawresult.Clock;
import mobi.ixlarel.drawresult.Host;
import mobi.ixlarel.drawresult.MainActivity;
import mobi.ixlarel.drawresult.R;
import stubs.places.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class OutletsTest {
    /**
     * The application instance, shared by permission grants and the location-service shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlacesServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub for each test; its URL goes into the property before any screen reads it.
        server = PlacesServer.start("stubs/outlets.json");
        System.setProperty("drawresult.places", server.url());
    }

    @After
    public void tearDown() throws Exception {
        // the count snackbar times out while this test's main looper runs: Material's SnackbarManager,
        // one for the whole JVM, then holds no snackbar that would keep the next test's from showing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Stop the stub and drop the property, so the next test's `setUp` starts cleanly.
        server.close();
        System.clearProperty("drawresult.places");
        Clock.reset();
    }

    /**
     * Sets the GPS provider's last-known fix, stamped with the current time, for the screen to
     * read when it searches.
     */
    private void lastLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Returns null while no snackbar text view sits inside the fragment's view, so callers can
     * poll until one appears.
     */
    private static String snackbar(Outlets outlets) {
        TextView text = outlets.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Clicks a brand button, then waits for both the expected marker count and the progress bar to
     * leave the VISIBLE state, so the check does not catch a half-finished load.
     */
    private static void tap(Outlets outlets, int buttonId, int markers) throws InterruptedException {
        outlets.getView().findViewById(buttonId).performClick();
        Host.await(() -> outlets._map.getMarkers().size() == markers && outlets._progressBar.getVisibility() != android.view.View.VISIBLE);
    }

    /** J14: centred on the last location, Magnum outlets first; each button its brand's outlets in 5 km; a keyword once fetched is kept. */
    @Test
    public void outletsAroundTheLastLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastLocation(3.1390, 101.6869);
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_outlets);
        Outlets outlets = Host.screen(activity, Outlets.class);
        // The map is created asynchronously, so wait for it to exist and for the first (Magnum)
        // search to place its three markers.
        Host.await(() -> outlets._map != null && outlets._map.getMarkers().size() == 3);

        GoogleMap map = outlets._map;
        assertEquals(3, map.getMarkers().size());
        // The first search stores the places key in preferences.
        assertEquals("places-key", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_KEY_PLACES_API_KEY", null));
        assertEquals("3 outlets found within 5 km", snackbar(outlets));
        // The camera bounds must contain the user's position and, below, every marker.
        assertTrue(map.getCameraPosition().bounds.contains(new LatLng(3.1390, 101.6869)));
        for (Marker marker : map.getMarkers()) {
            assertTrue(map.getCameraPosition().bounds.contains(marker.getPosition()));
            // Each marker has a bitmap icon with a non-zero width.
            assertTrue(marker.getIcon().bitmap.getWidth() > 0);
        }
        assertEquals(3.1390, map.getMyLocation().getLatitude(), 1e-9);

        tap(outlets, R.id.btnDamacai, 2);
        assertEquals("2 outlets found within 5 km", snackbar(outlets));
        tap(outlets, R.id.btnToto, 2);
        // The second Toto marker sits at the position the stub gives it.
        assertEquals(new LatLng(3.1795, 101.6929), map.getMarkers().get(1).getPosition());

        // With the stub closed, a repeat Magnum search can only show its three markers from the
        // keyword cache.
        server.close();
        tap(outlets, R.id.btnMagnum, 3);
    }

    /** J14: with no last location a button searches nothing; a search still running when the screen is left ends quietly. */
    @Test
    public void noLocationSearchesNothingAndLeavingEndsTheSearch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_outlets);
        Outlets outlets = Host.screen(activity, Outlets.class);
        // With no last-known location, the tap ends with no progress bar and no markers.
        outlets.getView().findViewById(R.id.btnMagnum).performClick();
        Host.idle();
        assertEquals(android.view.View.GONE, outlets._progressBar.getVisibility());
        assertEquals(0, outlets._map.getMarkers().size());

        lastLocation(3.1390, 101.6869);
        // Simulates the permission dialog's reply, where 0 is `PackageManager.PERMISSION_GRANTED`;
        // the screen then searches with the new fix.
        outlets.onRequestPermissionsResult(outlets.PERMISSION_REQ_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Host.await(() -> outlets._map.getMarkers().size() == 3);
        // Start a Toto search and leave the screen at once by opening the results menu.
        outlets.getView().findViewById(R.id.btnToto).performClick();
        Host.menu(activity, R.id.menu_4d_results);
        // The search finishes after the fragment is detached and still fills the "toto" cache with
        // the stub's two outlets.
        Host.await(() -> !outlets.isAdded() && outlets._caches.get("toto") != null);
        assertEquals(2, outlets._caches.get("toto").size());
    }

    /** J14: without permission the screen asks for it; where no outlet is near, none is shown. */
    @Test
    public void asksForLocationAndFindsNoneFarAway() throws Exception {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_outlets);
        Outlets outlets = Host.screen(activity, Outlets.class);
        // Opening without the permission makes the activity request fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A fix far from every outlet in the stub data.
        lastLocation(1.2903, 103.8519);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        outlets.onRequestPermissionsResult(outlets.PERMISSION_REQ_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Host.await(() -> snackbar(outlets) != null);
        assertEquals("0 outlets found within 5 km", snackbar(outlets));
        assertEquals(0, outlets._map.getMarkers().size());
        // With nothing found, the camera still centres on the user's position.
        assertEquals(new LatLng(1.2903, 103.8519), outlets._map.getCameraPosition().target);
    }
}
