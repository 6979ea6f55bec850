/*
 * Shows lottery outlets near the user on a map for one of three search keywords. onViewCreated
 * requests the map asynchronously. onMapReady installs a location source and, when location
 * permission is held, initLocation takes the last known fix, centres the camera on it and searches
 * the first keyword. Each button clears the map and searches its own keyword. populateOutlet
 * redraws a cached result list when one exists. Otherwise it starts the Places task, first reading
 * the Places key from preferences or, once, from the Firebase "api_keys" node. The task queries a
 * nearby search within five kilometres, caches the parsed spots on an OK status, and showOutlets
 * draws coloured, labelled markers and fits the camera around them.
 */
package mobi.ixlarel.drawresult.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.PermissionChecker;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.ui.IconGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Outlets extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Preference key that keeps the fetched Places key across launches; onCreate reads it and
     * populateOutlet writes it after a database fetch.
     */
    final String PREF_KEY_PLACES_API_KEY = "PREF_KEY_PLACES_API_KEY";

    /**
     * Request code used by both permission requests and checked in onRequestPermissionsResult.
     */
    final int PERMISSION_REQ_CODE = 2248;
    /**
     * Each keyword is both the search term sent to the nearby search and the key of its entry in
     * _caches.
     */
    final String MAGNUM_KEYWORD = "magnum";
    final String DAMACAI_KEYWORD = "da ma cai";
    final String TOTO_KEYWORD = "toto";

    /**
     * The request uses RANGE_METERS and the snackbar texts use RANGE_KM, so 5 sends radius=5000
     * and shows "5" to the user.
     */
    final int RANGE_KM = 5;
    final int RANGE_METERS = RANGE_KM * 1000;
    /**
     * Zoom used when centring on the user with no markers to fit.
     */
    final int DEFAULT_ZOOM = 13;

    GoogleMap _map;
    CoordinatorLayout _mapContainer;
    ProgressBar _progressBar;

    /**
     * Handed over by the map when it activates the custom location source; initLocation pushes the
     * last fix through it so the my-location dot appears there.
     */
    LocationSource.OnLocationChangedListener _locationSourceListener;
    SupportMapFragment _mapFragment;
    /**
     * Stays null until a non-null last-location fix arrives; button taps search nothing until
     * then.
     */
    LatLng _currentLocation;

    // Written by the search task's background thread and read on the main thread.
    Map<String, List<Spot>> _caches = Collections.synchronizedMap(new HashMap<String, List<Spot>>());
    /**
     * Null until it is read from preferences or fetched from the database.
     */
    String _placesApiKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.outlets_menu);

        // A null value means the keyword has not been searched successfully yet; populateOutlet
        // treats null as "fetch" and a list as "draw from cache".
        _caches.put(MAGNUM_KEYWORD, null);
        _caches.put(DAMACAI_KEYWORD, null);
        _caches.put(TOTO_KEYWORD, null);

        // On a first launch this is null, and the first search fetches the key instead.
        _placesApiKey = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString(PREF_KEY_PLACES_API_KEY, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.outlets, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _mapContainer = view.findViewById(R.id.mapContainer);
        _progressBar = view.findViewById(R.id.progressBar);

        // Kept hidden until a search starts; Places shows it and hides it again.
        _progressBar.setVisibility(View.GONE);

        _mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map is delivered to onMapReady; location setup and the first search start from
        // there.
        _mapFragment.getMapAsync(this);

        view.findViewById(R.id.btnMagnum).setOnClickListener(btnOnClick);
        view.findViewById(R.id.btnDamacai).setOnClickListener(btnOnClick);
        view.findViewById(R.id.btnToto).setOnClickListener(btnOnClick);
    }

    /**
     * Without location permission a tap only requests it and searches nothing, and with no last
     * location it searches nothing either. Otherwise the map is cleared first, so only the chosen
     * keyword's markers remain.
     */
    View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationPermissionDenied()) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQ_CODE);
            } else if (_currentLocation != null) {
                _map.clear();

                if (v.getId() == R.id.btnMagnum) {
                    populateOutlet(MAGNUM_KEYWORD);
                } else if (v.getId() == R.id.btnDamacai) {
                    populateOutlet(DAMACAI_KEYWORD);
                } else if (v.getId() == R.id.btnToto) {
                    populateOutlet(TOTO_KEYWORD);
                }
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;
        _map.setOnMapLoadedCallback(this);

        // The map calls activate when the my-location layer is enabled and passes in the listener
        // that initLocation feeds; deactivate drops that listener so no fix is pushed to a stale
        // one.
        _map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                _locationSourceListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                _locationSourceListener = null;
            }
        });

        // Without permission, setup waits for onRequestPermissionsResult; onMapLoaded makes the
        // request.
        if (!locationPermissionDenied())
            initLocation();
    }

    @Override
    public void onMapLoaded() {
        // A grant here reaches initLocation through onRequestPermissionsResult.
        if (locationPermissionDenied()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQ_CODE);
        }
    }

    /**
     * Runs only once a location permission is held, because enabling the my-location layer needs
     * it. A null last fix (no known location) leaves _currentLocation null, so the screen shows no
     * outlets and the buttons do nothing.
     */
    private void initLocation() {
        _map.setMyLocationEnabled(true);
        FusedLocationProviderClient locationProviderClient =
                LocationServices.getFusedLocationProviderClient(getContext());
        locationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    if (_locationSourceListener != null)
                        _locationSourceListener.onLocationChanged(location);
                    _currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    _map.moveCamera(CameraUpdateFactory.newLatLngZoom(_currentLocation, DEFAULT_ZOOM));
                    // The first keyword is searched automatically as soon as a location is known.
                    populateOutlet(MAGNUM_KEYWORD);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, matching the single permission requested; an empty
        // array (an interrupted request) does nothing.
        if (requestCode == PERMISSION_REQ_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                }
            }
        }
    }

    /**
     * True only when neither fine nor coarse location is granted; either one counts as access.
     */
    private boolean locationPermissionDenied() {
        return !(PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED);
    }

    /**
     * Example: a second tap on a keyword whose search succeeded redraws from the cache with no
     * network call and no found-count snackbar. A keyword with no cached list and no key triggers
     * the one-time database read first.
     */
    private void populateOutlet(String keyword) {
        if (_caches.get(keyword) == null) {
            if (_placesApiKey == null) {
                // Fetch the Places API key once and keep it in preferences
                FirebaseDatabase.getInstance().getReference("api_keys")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The database callback can arrive after the fragment has left its
                                // activity, when getContext would no longer work.
                                if (!isAdded()) return;
                                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                                    if (snap.getKey().equals("places")) {
                                        _placesApiKey = snap.getValue().toString();
                                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                                .edit()
                                                .putString(PREF_KEY_PLACES_API_KEY, _placesApiKey)
                                                .apply();

                                        // The search starts only when a child named "places"
                                        // exists; without one nothing is searched and the progress
                                        // bar stays hidden.
                                        new Places().execute(String.valueOf(RANGE_METERS), keyword, _placesApiKey);
                                    }
                                }
                            }

                            // A cancelled read leaves the key null, so the next uncached search
                            // tries the read again.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            } else {
                new Places().execute(String.valueOf(RANGE_METERS), keyword, _placesApiKey);
            }
        } else {
            showOutlets(_caches.get(keyword));
        }
    }

    /**
     * Takes its arguments in order: radius in metres, keyword, key. It returns the spots found,
     * which is an empty or partial list on failure. The work runs off the main thread and reads
     * _currentLocation there.
     */
    class Places extends AsyncTask<String, Void, List<Spot>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the request; onPostExecute hides the bar again only
            // if the fragment is still added.
            _progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Spot> doInBackground(String... args) {
            List<Spot> list = new ArrayList<>();

            try {
                String keyword = args[1];
                // Placeholders in order: latitude, longitude, radius, keyword, key. The system property
                // "drawresult.places" points the search at another Places server.
                String formatter = System.getProperty("drawresult.places", "https://maps.googleapis.com/maps/api/place")
                        + "/nearbysearch/json?location=%s,%s&radius=%s&keyword=%s&key=%s";
                // Example: latitude 3.1, longitude 101.7, radius "5000" and keyword "da ma cai"
                // give location=3.1,101.7&radius=5000&keyword=da+ma+cai&key=....
                String url = String.format(formatter,
                        _currentLocation.latitude,
                        _currentLocation.longitude,
                        args[0],
                        URLEncoder.encode(keyword, "UTF-8"),
                        args[2]);
                InputStream inputStream = new URL(url).openStream();
                // The reader decodes with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder sb = new StringBuilder();
                int cp;
                // Reads one character at a time until end of stream (-1).
                while ((cp = reader.read()) != -1) {
                    sb.append((char) cp);
                }
                reader.close();

                JSONObject responseObj = new JSONObject(sb.toString());
                // Any other status skips parsing and leaves the cache null, so the next tap on
                // that keyword searches again; the empty list still reaches onPostExecute.
                if (responseObj.getString("status").equals("OK"))
                {
                    JSONArray results = responseObj.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject place = results.getJSONObject(i);
                        // A result without geometry.location or name throws JSONException, which
                        // ends the loop: the spots parsed so far are returned but nothing is
                        // cached.
                        JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                        double lat = location.getDouble("lat");
                        double lng = location.getDouble("lng");
                        LatLng coord = new LatLng(lat, lng);
                        String name = place.getString("name");

                        list.add(new Spot(name, coord));
                    }

                    // Caching happens only after every result has parsed, and stores the same list
                    // instance that is returned.
                    _caches.put(keyword, list);
                }
            } catch (JSONException | IOException e) {
                // Network and parse failures are only logged; the caller still gets the list built
                // so far.
                e.printStackTrace();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Spot> spots) {
            super.onPostExecute(spots);
            // The screen may have been left while the search ran; the cache keeps its result.
            if (!isAdded()) return;

            _progressBar.setVisibility(View.GONE);
            // With zero spots, showOutlets shows its own no-outlet message before the count
            // message below.
            showOutlets(spots);

            // Formatted with the spot count and the radius in km, e.g. 7 and 5.
            Snackbar.make(_mapContainer,
                    String.format(getString(R.string.outlets_found), spots.size(), RANGE_KM),
                    Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Label and colour come from the result's name, not from the keyword searched. A name
     * containing "magnum" is drawn green, one containing "toto" red, and anything else blue with
     * the damacai label. A non-empty list fits the camera to the user plus every marker with 200
     * px padding; an empty list recentres on the user at the default zoom.
     */
    private void showOutlets(List<Spot> spots) {
        if (spots.size() > 0) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder()
                    .include(_currentLocation);

            for (Spot spot : spots) {
                // This default covers every name that matches neither substring.
                int style = IconGenerator.STYLE_BLUE;
                String name = getString(R.string.damacai_name);
                if (spot.name.toLowerCase().contains("magnum")) {
                    name = getString(R.string.magnum_name);
                    style = IconGenerator.STYLE_GREEN;
                } else if (spot.name.toLowerCase().contains("toto")) {
                    name = getString(R.string.toto_name);
                    style = IconGenerator.STYLE_RED;
                }
                // A new generator per spot, so each icon is rendered with its own style.
                IconGenerator iconGenerator = new IconGenerator(getContext());
                iconGenerator.setStyle(style);
                _map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(name)))
                        .position(spot.position)
                        .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV()));

                // The bounds start from _currentLocation, so the user stays in view alongside
                // every marker.
                boundsBuilder.include(spot.position);
            }

            _map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(),
                    200
            ));
        } else {
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(_currentLocation, DEFAULT_ZOOM));
            Snackbar.make(_mapContainer,
                    String.format(getString(R.string.outlets_no_outlet), RANGE_KM),
                    Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * One search result: the name is used only to choose the marker label and colour.
     */
    class Spot {
        String name;
        LatLng position;

        public Spot(String name, LatLng position) {
            this.name = name;
            this.position = position;
        }
    }
}
