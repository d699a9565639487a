/*
 * Checks Home: app start with a guest user, the nearby-ads grid for a chosen point, keyword
 * search, and the fallback location when GPS is off. openHomeAt grants location and sets the
 * chosen point before building Home; shown waits for either a grid adapter or the no-results
 * layout and returns how many ads the grid holds.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start, browse nearby ads, search, filters applied by Home's query. */
public class HomeTest extends AppTest {

    /**
     * The point must be set before the activity is built, since Home queries around it on start.
     */
    Home openHomeAt(double lat, double lng) {
        grantLocation();
        Configurations.chosenLocation = at(lat, lng);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    static int shown(Home home) throws InterruptedException {
        // Returns 0 when the no-results layout shows without any adapter set.
        waitUntil("ads", () -> home.adsGridView.getAdapter() != null || visible(home, R.id.hNoResultsLayout));
        return home.adsGridView.getAdapter() == null ? 0 : home.adsGridView.getAdapter().getCount();
    }

    @Test
    public void startCreatesTheAppAndAGuest() {
        // A bare start installs Configurations as the application and leaves a current user with
        // no object id, i.e. not yet saved.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof Configurations);
        assertNotNull(ParseUser.getCurrentUser());
        assertNull(ParseUser.getCurrentUser().getObjectId());
        assertNotNull(Configurations.osRegular);
        assertNotNull(Configurations.prefs);
        assertEquals("Search on " + home.getString(R.string.app_name), ((EditText) home.findViewById(R.id.hSearchEditText)).getHint().toString());
    }

    @Test
    public void browsesAdsNearTheChosenPointAndOpensOne() throws Exception {
        signUp("Sam Seller");
        double[] p = spot();
        double lat = p[0], lng = p[1];
        // Only the first ad counts as near: the second sits 5 degrees of latitude away and the
        // third is flagged as reported.
        ParseObject near = newAd("Red bike", 120, "Sports", lat, lng + 0.01);
        newAd("Far lamp", 10, "Home", lat + 5, lng);
        ParseObject reported = newAd("Bad phone", 5, "Electronics", lat, lng);
        reported.put(Configurations.ADS_IS_REPORTED, true);
        reported.save();
        // Back from an ad opened elsewhere, then the Home tab: the new Home still lists the ads.
        AdInfoTest.open(near).backButt.performClick();

        Home home = openHomeAt(lat, lng);
        assertEquals(1, shown(home));
        // The city label shows the place found for the chosen point.
        assertEquals("Austin, United States", text(home, R.id.hCityStateButt));
        GridView grid = home.adsGridView;
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Red bike", ((android.widget.TextView) cell.findViewById(R.id.cadTitleTxt)).getText().toString());
        // A cell shows the title and the price prefixed with the currency, e.g. 120 gives "USD
        // 120".
        assertEquals("USD 120", ((android.widget.TextView) cell.findViewById(R.id.cadPriceTxt)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        Intent next = nextStarted(home);
        assertEquals(AdInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(near.getObjectId(), next.getStringExtra("objectID"));
    }

    @Test
    public void searchesByKeywordAndRefusesAnEmptySearch() throws Exception {
        signUp("Kim Keys");
        double[] p = spot();
        double lat = p[0], lng = p[1];
        newAd("Blue guitar", 300, "Other", lat, lng);
        newAd("Old table", 40, "Home", lat, lng);
        Home home = openHomeAt(lat, lng);
        assertEquals(2, shown(home));

        EditText search = home.findViewById(R.id.hSearchEditText);
        // The search action on an empty field shows an alert and runs no query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("You must type something.", alertMessage());

        // The adapter is cleared so shown waits for the search result, not the two ads already
        // listed.
        home.adsGridView.setAdapter(null);
        search.setText("Guitar");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword "Guitar" matches the title "Blue guitar" regardless of case.
        assertEquals(1, shown(home));
    }

    @Test
    public void searchingWithGpsOffShowsAdsAroundTheDefaultLocation() throws Exception {
        grantLocation();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, Home falls back to its default location, whose label is
        // checked after the search.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        EditText search = home.findViewById(R.id.hSearchEditText);
        search.setText("Guitar");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shown(home);
        assertEquals("New York, USA", text(home, R.id.hCityStateButt));
    }
}
