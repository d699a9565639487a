/*
 * Checks the map screen in buying mode, opened from Home with a distance slider, and in selling
 * mode, opened from the sell screen without one. It covers address search, panning, the slider's
 * minimum, the current-location button and the default point, plus no permission, a geocoder that
 * finds nothing, no network, and closing before a fix. The helpers fetch the map through
 * getMapAsync, assert the camera target, and drive the slider so its stop-tracking handler runs.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Map location: buying (from Home, with the distance slider) and selling (from the sell screen). */
public class MapScreenTest extends AppTest {

    /** The map the screen's MapView hands out, as the user sees it. */
    static GoogleMap map(MapScreen ms) {
        // getMapAsync answers through a callback; idling the main looper runs it, and the array
        // hands the map out. If the callback has not run, null is returned.
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) ms.findViewById(R.id.msMapView)).getMapAsync(g -> m[0] = g);
        ShadowLooper.idleMainLooper();
        return m[0];
    }

    static void assertCentredAt(MapScreen ms, double lat, double lng) {
        LatLng t = map(ms).getCameraPosition().target;
        // A 1e-9 tolerance compares coordinates exactly except for floating-point rounding.
        assertEquals(lat, t.latitude, 1e-9);
        assertEquals(lng, t.longitude, 1e-9);
    }

    static void slide(MapScreen ms, int km) {
        SeekBar bar = ms.findViewById(R.id.msDistanceSeekBar);
        // setProgress alone does not end a touch, so onStopTrackingTouch is invoked directly to
        // run the screen's handler.
        bar.setProgress(km);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void buyingSearchesPansSlidesAndSetsPointAndDistance() throws Exception {
        grantLocation();
        Configurations.chosenLocation = at(12.5, 60.5);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.hCityStateButt).performClick();
        Intent next = nextStarted(home);
        assertEquals(MapScreen.class.getName(), next.getComponent().getClassName());
        MapScreen ms = Robolectric.buildActivity(MapScreen.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(visible(ms, R.id.msDistanceSeekBar));
        // The buying screen opens with a 50 Km distance, centred on the chosen point.
        assertEquals("50 Km", text(ms, R.id.msDistanceTxt));
        assertCentredAt(ms, 12.5, 60.5);

        EditText search = ms.findViewById(R.id.msSearchLocationTxt);
        search.setText("Austin, TX");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        // Searching "Austin, TX" moves the camera to the place the geocoder returns.
        assertCentredAt(ms, 30.2672, -97.7431);

        map(ms).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.5, -96.25)));
        // Sliding to 5 leaves the bar at 15 and the label at "15 Km", so 15 is the smallest
        // distance kept; 40 is kept as is.
        slide(ms, 5);
        assertEquals(15, ((SeekBar) ms.findViewById(R.id.msDistanceSeekBar)).getProgress());
        assertEquals("15 Km", text(ms, R.id.msDistanceTxt));
        slide(ms, 40);
        assertEquals("40 Km", text(ms, R.id.msDistanceTxt));

        // Setting the location stores the camera centre and the last distance in Configurations
        // and closes the screen.
        ms.findViewById(R.id.msSetLocationButt).performClick();
        assertTrue(ms.isFinishing());
        assertEquals(31.5, Configurations.chosenLocation.getLatitude(), 1e-9);
        assertEquals(-96.25, Configurations.chosenLocation.getLongitude(), 1e-9);
        assertEquals(40, Configurations.distanceInKm);
    }

    @Test
    public void sellingHasNoSliderRefusesNoPointAndTakesTheCurrentLocation() throws Exception {
        signUp("Mia Maps");
        Configurations.chosenLocation = at(14.5, 62.5);
        SellEditStuff sell = Robolectric.buildActivity(SellEditStuff.class).setup().get();
        sell.findViewById(R.id.sesLocationButt).performClick();
        Intent next = nextStarted(sell);
        assertEquals(MapScreen.class.getName(), next.getComponent().getClassName());
        // The sell screen marks the map intent with isSelling, which hides the distance controls.
        assertTrue(next.getBooleanExtra("isSelling", false));

        // The chosen point is cleared so the map opens with nothing selected.
        Configurations.chosenLocation = null;
        MapScreen ms = Robolectric.buildActivity(MapScreen.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(visible(ms, R.id.msDistanceSeekBar));
        assertFalse(visible(ms, R.id.msDistanceTxt));
        // With no point chosen, the set button shows an alert, keeps the screen open and leaves
        // the point null.
        ms.findViewById(R.id.msSetLocationButt).performClick();
        assertEquals("You must move the Map and to choose a Location, or just close this Map screen", alertMessage());
        assertFalse(ms.isFinishing());
        assertNull(Configurations.chosenLocation);

        grantLocation();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the current-location button centres on DEFAULT_LOCATION.
        shadowOf(lm).setLocationEnabled(false);
        ms.findViewById(R.id.msCurrLocationButt).performClick();
        ShadowLooper.idleMainLooper();
        assertCentredAt(ms, Configurations.DEFAULT_LOCATION.latitude, Configurations.DEFAULT_LOCATION.longitude);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once location and GPS are enabled with a last known fix, the button centres on that fix,
        // and setting it stores it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(-33.9, 18.4));
        ms.findViewById(R.id.msCurrLocationButt).performClick();
        ShadowLooper.idleMainLooper();
        assertCentredAt(ms, -33.9, 18.4);
        ms.findViewById(R.id.msSetLocationButt).performClick();
        assertTrue(ms.isFinishing());
        assertEquals(-33.9, Configurations.chosenLocation.getLatitude(), 1e-9);
        assertEquals(18.4, Configurations.chosenLocation.getLongitude(), 1e-9);
    }

    @Test
    public void withoutLocationPermissionTheMapStillMovesThePoint() {
        Configurations.chosenLocation = at(12.5, 60.5);
        MapScreen ms = Robolectric.buildActivity(MapScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertCentredAt(ms, 12.5, 60.5);
        map(ms).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.5, -96.25)));
        ms.findViewById(R.id.msSetLocationButt).performClick();
        assertEquals(31.5, Configurations.chosenLocation.getLatitude(), 1e-9);
    }

    /** A geocoder whose backend finds nothing and answers null. */
    @Implements(Geocoder.class)
    public static class NoMatchGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) { return null; }
    }

    @Test
    @Config(shadows = NoMatchGeocoder.class)
    public void searchWithNoMatchKeepsThePoint() {
        grantLocation();
        Configurations.chosenLocation = at(12.5, 60.5);
        MapScreen ms = Robolectric.buildActivity(MapScreen.class).setup().get();
        EditText search = ms.findViewById(R.id.msSearchLocationTxt);
        search.setText("Nowhere");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match leaves the camera where it was.
        assertCentredAt(ms, 12.5, 60.5);
    }

    @Test
    public void offlineSliderOnlyChangesTheDistance() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the slider still updates the distance label.
        shadowOf(cm).setActiveNetworkInfo(null);
        MapScreen ms = Robolectric.buildActivity(MapScreen.class).setup().get();
        slide(ms, 40);
        assertEquals("40 Km", text(ms, R.id.msDistanceTxt));
    }

    @Test
    public void closingBeforeAFixStopsTheLocationUpdates() {
        grantLocation();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MapScreen> c = Robolectric.buildActivity(MapScreen.class).setup();
        // Opening with GPS enabled registers a location listener, and destroying the screen before
        // any fix removes every registered listener.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
