/*
 * Checks that the Filters screen stores its choices in static fields of Configurations and that
 * Home's ad query applies them. One test walks the user through Filters and returns to Home; the
 * other sets the fields directly and opens Home. titles waits for Home's grid adapter and reads
 * each ad's title in order, so clearing the adapter first forces a wait for a fresh query.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Filters: the Filters screen stores them and Home's query honours them. */
public class FiltersTest extends AppTest {

    /**
     * Grants location, sets the chosen point in Configurations, then builds Home, which must
     * happen after the point is set so the query uses it.
     */
    static ActivityController<Home> homeAt(double lat, double lng) {
        grantLocation();
        Configurations.chosenLocation = at(lat, lng);
        return Robolectric.buildActivity(Home.class).setup();
    }

    /** Titles Home shows once its query has answered. */
    static List<String> titles(Home home) throws InterruptedException {
        // Waits until the grid has an adapter, then reads the title field of each ad item in
        // order.
        waitUntil("ads", () -> home.adsGridView.getAdapter() != null);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < home.adsGridView.getAdapter().getCount(); i++)
            t.add(((ParseObject) home.adsGridView.getAdapter().getItem(i)).getString(Configurations.ADS_TITLE));
        return t;
    }

    @Test
    public void filtersAreStoredOnDoneAndHomeQueriesWithThemOnReturn() throws Exception {
        signUp("Fay Filter");
        double[] p = spot();
        double lat = p[0], lng = p[1];
        newAd("Mid bike", 120, "Sports", lat, lng);
        newAd("Top racket", 180, "Sports", lat, lng);
        newAd("Low ball", 50, "Sports", lat, lng);
        newAd("Cheap cap", 10, "Sports", lat, lng);
        newAd("Mid lamp", 100, "Home", lat, lng);
        ActivityController<Home> c = homeAt(lat, lng);
        Home home = c.get();
        // All five ads at the spot show before any filter is set.
        assertEquals(5, titles(home).size());

        home.findViewById(R.id.hFiltersButt).performClick();
        Intent next = nextStarted(home);
        assertEquals(Filters.class.getName(), next.getComponent().getClassName());
        Filters f = Robolectric.buildActivity(Filters.class, next).setup().get();
        f.findViewById(R.id.fPriceHighToLowButt).performClick();
        // Tapping the high-to-low button stores the sort key at once, before Done.
        assertEquals("Price:hightolow", Configurations.sortBy);
        ((EditText) f.findViewById(R.id.fPriceFromTxt)).setText("3000000000");
        f.findViewById(R.id.fDoneButt).performClick();
        assertEquals("Please type a whole number as price.", alertMessage());
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.fPriceFromTxt)).setText("20");
        ((EditText) f.findViewById(R.id.fPriceToTxt)).setText("200");
        GridView grid = f.findViewById(R.id.fCategoriesGridView);
        assertEquals("All", grid.getAdapter().getItem(0));
        // The grid's cell 0 is "All", so a category's cell is its index in categoriesArray plus
        // one.
        int sports = 1 + java.util.Arrays.asList(Configurations.categoriesArray).indexOf("Sports");
        grid.performItemClick(grid.getAdapter().getView(sports, null, grid), sports, sports);
        assertEquals("Sports", text(f, R.id.fCategoryTxt));
        // A valid Done copies both bounds and the category into Configurations and finishes the
        // screen.
        f.findViewById(R.id.fDoneButt).performClick();
        assertEquals(20, Configurations.priceFrom);
        assertEquals(200, Configurations.priceTo);
        assertEquals("Sports", Configurations.selectedCategory);
        assertTrue(f.isFinishing());

        // Clearing the adapter makes titles wait for the query run on return instead of reading
        // the old list.
        home.adsGridView.setAdapter(null);
        c.pause().stop().restart().start().resume();
        // Only Sports ads priced 20 to 200 remain, highest first: 180, 120, 50; the 10 cap is
        // below range and the lamp is another category.
        assertEquals(List.of("Top racket", "Mid bike", "Low ball"), titles(home));
        assertEquals("Sports", text(home, R.id.hCategorytxt));
    }

    @Test
    public void homeQueryHonoursOneSidedBoundsAllCategoryAndEachSort() throws Exception {
        signUp("Ray Rules");
        double[] p = spot();
        double lat = -p[0], lng = p[1];
        ParseObject radio = newAd("Old radio", 150, "Electronics", lat, lng);
        newAd("Red coat", 300, "Fashion", lat, lng);
        newAd("Tin toy", 5, "Toys", lat, lng);
        ParseObject sofa = newAd("Blue sofa", 90, "Home", lat, lng);
        radio.put(Configurations.ADS_LIKES, 7);
        radio.save();
        sofa.put(Configurations.ADS_LIKES, 3);
        sofa.save();

        // "All" with only a lower bound of 90: sofa 90, radio 150 and coat 300 in rising price;
        // the toy at 5 is excluded.
        Configurations.selectedCategory = "All";
        Configurations.priceFrom = 90;
        Configurations.sortBy = "Price:lowtohigh";
        Home home = homeAt(lat, lng).get();
        assertEquals(List.of("Blue sofa", "Old radio", "Red coat"), titles(home));
        // Opening Home turns "All" into an empty category while the label still reads All.
        assertEquals("", Configurations.selectedCategory);
        assertEquals("All", text(home, R.id.hCategorytxt));

        // Only an upper bound of 150, most liked first: radio (7 likes), sofa (3), then the toy
        // with no likes set; the coat at 300 is excluded.
        Configurations.priceFrom = 0;
        Configurations.priceTo = 150;
        Configurations.sortBy = "MostLiked";
        home = homeAt(lat, lng).get();
        assertEquals(List.of("Old radio", "Blue sofa", "Tin toy"), titles(home));
    }
}
