package com.welbezo.apps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.Dexter;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Base of the tests: the real app (Configurations) on Robolectric, against the local Parse Server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.HostGeocoder.class)
public abstract class AppTest {
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static int seq;

    /** The host's geocoder: serves one address for any point, and the point for any name. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static String locality = "Austin";

        @Implementation
        protected static boolean isPresent() { return true; }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Arrays.asList(address(lat, lng));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return Arrays.asList(address(30.2672, -97.7431));
        }

        static Address address(double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setLocality(locality);
            a.setCountryName("United States");
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    @Before
    public void resetAppState() {
        Configurations.chosenLocation = null;
        Configurations.distanceInKm = 50;
        Configurations.selectedCategory = "";
        Configurations.priceFrom = 0;
        Configurations.priceTo = 0;
        Configurations.sortBy = "Newest";
        Configurations.mustDismiss = false;
        Configurations.noReload = false;
        Configurations.allowPush = false;
        Configurations.hud = null;
        Utils.imageselected = null;
        HostGeocoder.locality = "Austin";
    }

    @After
    public void resetLibraries() throws Exception {
        ParseReset.reset();
        Field f = Dexter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static String unique(String name) {
        return name + RUN + (++seq);
    }

    /** A point of its own for each test and run, far (beyond the 50 km radius) from other tests' ads. */
    static double[] spot() {
        java.util.Random r = new java.util.Random();
        return new double[] {-60 + 120 * r.nextDouble(), -170 + 340 * r.nextDouble()};
    }

    /** The user has let the app use the device's location (else Home also asks, and a cancelled ask shows New York). */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Configurations.permissions);
    }

    static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** Signs a new user up; it becomes the current user. */
    static ParseUser signUp(String fullName) throws ParseException {
        ParseUser u = new ParseUser();
        u.setUsername(unique(fullName.split(" ")[0].toLowerCase()));
        u.setPassword("secret");
        u.setEmail(u.getUsername() + "@example.com");
        u.put(Configurations.USER_FULLNAME, fullName);
        u.put(Configurations.USER_HAS_BLOCKED, new ArrayList<String>());
        u.signUp();
        return u;
    }

    /** Saves an ad of the current user at the given point. */
    static ParseObject newAd(String title, int price, String category, double lat, double lng) throws ParseException {
        ParseObject ad = new ParseObject(Configurations.ADS_CLASS_NAME);
        ad.put(Configurations.ADS_SELLER_POINTER, ParseUser.getCurrentUser());
        ad.put(Configurations.ADS_TITLE, title);
        ad.put(Configurations.ADS_PRICE, price);
        ad.put(Configurations.ADS_CURRENCY, "USD");
        ad.put(Configurations.ADS_CATEGORY, category);
        ad.put(Configurations.ADS_DESCRIPTION, "A fine " + title);
        ad.put(Configurations.ADS_LOCATION, new ParseGeoPoint(lat, lng));
        ad.put(Configurations.ADS_KEYWORDS, Arrays.asList(title.toLowerCase().split(" ")));
        ad.put(Configurations.ADS_IS_REPORTED, false);
        ad.put(Configurations.ADS_IS_SOLD, false);
        ad.put(Configurations.ADS_ISSHIPPING, false);
        ad.put(Configurations.ADS_IS_NEGOTIABLE, false);
        ad.put(Configurations.ADS_SHIPPING, 0);
        ad.put(Configurations.ADS_LIKES, 0);
        ad.put(Configurations.ADS_VIEWS, 0);
        ad.put(Configurations.ADS_LIKED_BY, new ArrayList<String>());
        ad.put(Configurations.ADS_FOLLOWED_BY, new ArrayList<String>());
        ad.save();
        return ad;
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The message of the newest dialog, or "" when none shows. */
    static String alertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Picks an item of the newest list dialog (androidx or framework) and returns its text. */
    static String choose(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        String item = list.getAdapter().getItem(index).toString();
        list.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    /** Taps the newest alert's positive button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The object as the backend holds it now. */
    static ParseObject fetch(ParseObject o) {
        try { return o.fetch(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
