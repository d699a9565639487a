package com.welbezo.apps;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Lets the user pick a point by panning the map, with a search radius when buying. Pressing Set
 * stores the result only in Configurations.chosenLocation and Configurations.distanceInKm, then
 * closes the screen.
 */
public class MapScreen extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    // COMPONENT VARIABLES

    Context ctx = this;

    Button dismissButt, currLocationButt, setLocationButt;
    EditText searchLocationTxt;
    TextView distanceTxt;
    SeekBar distanceSeekBar;
    MapView mapView;
    GoogleMap gMap;
    Bundle mBundle;

    LatLng coords;

    // STANDARD VARIABLES
    boolean isSelling = false;
    int distance = Configurations.distanceInKm;
    double radius = 1000;
    float zoom = 10; // default zoom

    Location location;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_screen);
        // Lock screen orientation to Portrait
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Hide ActionBar
        Objects.requireNonNull(getSupportActionBar()).hide();

        // An intent without the key gives false, the buying mode.
        isSelling = getIntent().getBooleanExtra("isSelling", false);

        dismissButt = findViewById(R.id.msDismissButt);
        searchLocationTxt = findViewById(R.id.msSearchLocationTxt); searchLocationTxt.setTypeface(Configurations.osRegular);
        currLocationButt = findViewById(R.id.msCurrLocationButt);
        distanceTxt = findViewById(R.id.msDistanceTxt); distanceTxt.setTypeface(Configurations.osRegular);
        setLocationButt = findViewById(R.id.msSetLocationButt); setLocationButt.setTypeface(Configurations.osSemibold);
        distanceSeekBar = findViewById(R.id.msDistanceSeekBar);
        mapView = findViewById(R.id.msMapView);

        MapsInitializer.initialize(ctx);
        mapView.onCreate(mBundle);

        // hide distance stuff if isSelling
        if (isSelling) {
            distanceTxt.setVisibility(View.INVISIBLE);
            distanceSeekBar.setVisibility(View.INVISIBLE);
        }

        // Set distance
        distanceTxt.setText(Configurations.distanceInKm + " Km");

        // Check internet connection
        if (!Configurations.isInternetConnectionAvailable(ctx)) {
            // When offline, no location is loaded and the map is never requested. coords and gMap
            // stay null, so the slider only changes the distance and Set only shows its alert.
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
        } else {
            // Case of user tapped edit location butt
            if (Configurations.chosenLocation != null) {
                Log.i(Configurations.TAG,"CHOSEN LOCATION: " + Configurations.chosenLocation.getLatitude());
                // Reopening the screen starts from the previously saved choice instead of asking
                // for a new fix.
                location = new Location("provider");
                location.setLatitude(Configurations.chosenLocation.getLatitude());
                location.setLongitude(Configurations.chosenLocation.getLongitude());

                coords = new LatLng(location.getLatitude(), location.getLongitude());
                refreshMapView();
            } else {
                getCurrentLocation();
            }
        }

        // User wants to search for a specific location
        searchLocationTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Search action is consumed. Other IME actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchLocationTxt.getText().toString();
                    dismissKeyboard();
                    Geocoder coder = new Geocoder(ctx, Locale.getDefault());
                    List<Address> addresses;
                    try {
                        // Asks for at most one match and runs on the UI thread. No match (an empty
                        // list or null) or an IOException leaves the map and coords as they were.
                        addresses = coder.getFromLocationName(text, 1);
                        if (addresses != null && addresses.size() > 0) {
                            location = new Location("provider");
                            location.setLatitude(addresses.get(0).getLatitude());
                            location.setLongitude(addresses.get(0).getLongitude());

                            coords = new LatLng(location.getLatitude(), location.getLongitude());
                            refreshMapView();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        // Distance seekbar
        if (Configurations.distanceInKm < 15) { Configurations.distanceInKm = 15; }
        // The slider is clamped to 15 first, so it never opens below the minimum. distanceTxt was
        // already set from the unclamped value.
        distanceSeekBar.setProgress(Configurations.distanceInKm);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // min 15
                if (i >= 15) { seekBar.setProgress(i); }
                else {seekBar.setProgress(15); }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (gMap != null) { gMap.clear(); }
                distance = seekBar.getProgress();
                if (distance < 15) { distance = 15; }
                distanceTxt.setText(distance + " Km"); // text view
                // zoom automatic
                radius = distance * 500; // 1000m radius = 2km
                double scale = radius / 300;
                zoom = (int) (14-Math.log(scale)/Math.log(2));
                // refresh
                if (gMap != null) { refreshMapView(); }
            }
        });

        // GET curr location butt
        currLocationButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation();
            }
        });

        // SET location butt
        setLocationButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A latitude of exactly 0 counts as "nothing chosen", so points on the equator are
                // refused.
                if (coords != null && coords.latitude != 0) {
                    // distance starts at the stored value and changes when the slider is released.
                    if (distance < 15) { distance = 15; }
                    Configurations.distanceInKm = distance;
                    // save chosenLatitude, chosenLongitude to globals
                    Configurations.chosenLocation = new Location("provider");
                    Configurations.chosenLocation.setLatitude(coords.latitude);
                    Configurations.chosenLocation.setLongitude(coords.longitude);
                    Log.i(Configurations.TAG,"SET LOCATION AT: " + coords);
                    // Dismiss
                    finish();
                } else {
                    Configurations.simpleAlert("You must move the Map and to choose a Location, or just close this Map screen", ctx);
                }
            }
        });

        // DISMISS butt
        dismissButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // LOCATION MANAGEMENT

    protected void getCurrentLocation() {
        // Create a Criteria object
        Criteria criteria = new Criteria();
        // Fine accuracy with low power. getBestProvider(criteria, true) considers only enabled
        // providers, and gives null when none is enabled.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);//default
        criteria.setBearingRequired(false);//default
        // Get the name of the best location provider
        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(criteria,true);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission this returns silently. No permission is requested
            // and coords is left unchanged.
            return;
        }
        location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null) {
            // success
            coords = new LatLng(location.getLatitude(), location.getLongitude());
            refreshMapView();
        } else {
            // Failed
            setDefaultLocation();
            Configurations.simpleAlert("Failed to get your Location.\nGo into Settings and make sure Location Service is enabled", ctx);
            // Asks for updates every 1000 ms with no minimum distance. onLocationChanged cancels
            // them after the first fix, onDestroy if none came.
            if (provider != null) { locationManager.requestLocationUpdates(provider, 1000, 0, this); }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Unregisters first, so only the first delivered fix moves the map.
        locationManager.removeUpdates(this);
        this.location = location;

        if (location != null){
            // success
            coords = new LatLng(location.getLatitude(), location.getLongitude());
            refreshMapView();
        } else {
            // Failed
            setDefaultLocation();
            Configurations.simpleAlert("Failed to get your Location.\nGo into Settings and make sure Location Service is enabled", ctx);
        }
    }

    void refreshMapView() {
        // Every call leads to a new onMapReady. The camera, circle and idle listener are all set
        // up again each time.
        mapView.getMapAsync(this);
    }

    void setDefaultLocation() {
        location = new Location("provider");
        location.setLatitude(Configurations.DEFAULT_LOCATION.latitude);
        location.setLongitude(Configurations.DEFAULT_LOCATION.longitude);

        coords = new LatLng(location.getLatitude(), location.getLongitude());
        refreshMapView();
    }

    // RESULT CALLBACK MANAGER

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        Log.i(Configurations.TAG,"COORDS ON MAP READY: " + coords);

        // The blue my-location dot is enabled only once some location, real or default, has been
        // set, and only with a location permission. The camera, circle and idle listener need none.
        if (location != null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // isMyLocationEnabled -> shows the "my location" blue circle
            gMap.setMyLocationEnabled(true);
        }

        // Map type
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Move map camera to Coords
        gMap.moveCamera(CameraUpdateFactory.newLatLng(coords));
        // Animate camera to zoom, the one the slider computed for the radius
        gMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));

        // Sellers get no radius circle, matching the hidden slider.
        if (!isSelling) { setCircle(); } // circle

        // LISTENER: whenever user moves map, get new coords
        gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition camPos = gMap.getCameraPosition();
                coords = new LatLng(camPos.target.latitude, camPos.target.longitude);
                Log.i(Configurations.TAG,"NEW COORDS: " + coords);
                // If its selling dont set circle, ELSE set circle
                if (!isSelling) { setCircle(); }
            }
        });

    }

    // MAP DESIGN

    void setCircle() {
        // Clear Gmaps
        gMap.clear();
        // Add circle

        Circle circle = gMap.addCircle(new CircleOptions()
                .center(coords)
                .radius(radius)
                .strokeColor(Color.parseColor(Configurations.MAIN_COLOR)) //stroke color
                .strokeWidth(1)//stroke width
                .fillColor(Color.parseColor("#3260C1F1")));//fill color
        circle.setCenter(coords);
    }

    // KEYBOARD manager
    void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchLocationTxt.getWindowToken(),0);
    }

    // DELEGATES LOCATION MANAGER

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    // MAPVIEW delegates

    @Override
    public void onResume() {
        // MapView needs the activity lifecycle forwarded to it, or the map does not render or
        // release its resources.
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationManager != null) { locationManager.removeUpdates(this); }
    }

}
