/*
 * Checks the followed-ads screen: only ads whose followed-by list holds the current user's id are
 * listed, a tap opens that ad, and a refresh after unfollowing leaves an empty grid.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The ads whose followedBy holds my id are listed; a tap opens the ad. */
public class FollowingAdsTest extends AppTest {

    @Test
    public void listsTheAdsIFollow() throws Exception {
        signUp("Gus Seller");
        // Both ads are created while the seller is the current user; the buyer signs up afterwards
        // and becomes current.
        ParseObject followed = UserProfileTest.ad("Gus kettle", false);
        UserProfileTest.ad("Gus toaster", false);
        ParseUser me = signUp("Ida Fan");
        // The follow is written straight into the ad's followed-by list rather than through a
        // screen.
        followed.put(Configurations.ADS_FOLLOWED_BY, Arrays.asList(me.getObjectId()));
        followed.save();

        FollowingAds f = Robolectric.buildActivity(FollowingAds.class).setup().get();
        assertEquals(Arrays.asList("Gus kettle"), UserProfileTest.titles(f.adsGridView));
        f.adsGridView.performItemClick(null, 0, 0);
        Intent next = nextStarted(f);
        assertEquals(AdInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(followed.getObjectId(), next.getStringExtra("objectID"));

        // Once nothing is followed, a refresh leaves no old cell in the grid.
        followed.put(Configurations.ADS_FOLLOWED_BY, Arrays.asList());
        followed.save();
        // Refreshing reruns the query; with an empty followed-by list the no-results text shows
        // and the grid has no cells.
        f.onRefresh();
        waitUntil("no ads", () -> visible(f, R.id.fadsNoResultsTxt));
        assertEquals(0, f.adsGridView.getCount());
    }
}
