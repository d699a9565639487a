/*
 * Tests the signed-in user's own Account screen against the backend. A guest is redirected to
 * Intro. Ann's name and bio fill the header. The Selling, Sold and Liked tabs each show only their
 * matching ads, and the Sell and Settings buttons start their screens.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Own account: header, Selling/Sold/Liked grids, Sell, Settings; a guest is sent to Intro. */
public class AccountTest extends AppTest {

    @Test
    public void showsMyHeaderAndGridsAndOpensSellAndSettings() throws Exception {
        Account guest = Robolectric.buildActivity(Account.class).setup().get();
        // Nobody is signed in yet, so opening Account starts Intro.
        assertEquals(Intro.class.getName(), nextStarted(guest).getComponent().getClassName());

        // Another user's ad is created first, so the Liked tab must show an ad Ann doesn't own.
        signUp("Oli Other");
        ParseObject liked = UserProfileTest.ad("Oli lamp", false);
        ParseUser me = signUp("Ann Account");
        me.put(Configurations.USER_BIO, "Selling my stuff");
        me.save();
        // Ann likes the ad by having her objectId in its liked-by list.
        liked.put(Configurations.ADS_LIKED_BY, Arrays.asList(me.getObjectId()));
        liked.save();
        UserProfileTest.ad("Ann desk", false);
        // Going by the assertions below, the second argument places "Ann sofa" in Sold and leaves
        // "Ann desk" in Selling.
        UserProfileTest.ad("Ann sofa", true);

        Account acc = Robolectric.buildActivity(Account.class).setup().get();
        assertEquals("Ann Account", text(acc, R.id.accFullnameTxt));
        assertEquals("Selling my stuff", text(acc, R.id.accBioTxt));
        // The grid starts on the Selling tab.
        assertEquals(Arrays.asList("Ann desk"), UserProfileTest.titles(acc.adsGridView));
        acc.soldButt.performClick();
        assertEquals(Arrays.asList("Ann sofa"), UserProfileTest.titles(acc.adsGridView));
        acc.likedButt.performClick();
        assertEquals(Arrays.asList("Oli lamp"), UserProfileTest.titles(acc.adsGridView));

        acc.sellStuffButt.performClick();
        assertEquals(SellEditStuff.class.getName(), nextStarted(acc).getComponent().getClassName());
        acc.settingsButt.performClick();
        assertEquals(Settings.class.getName(), nextStarted(acc).getComponent().getClassName());
    }
}
