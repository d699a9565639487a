/*
 * Builds each of the five main screens in turn, checks that opening it starts no other screen,
 * then clicks the other four tabs and checks that each starts the screen at the same index.
 * screens and tabs must line up by index: tab N opens screens[N-1]. That makes 5 × 4 = 20 clicks
 * in all.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tab bars of the five main screens open each other. */
public class TabsTest extends AppTest {

    @Test
    public void eachTabBarOpensTheOtherFourScreens() throws Exception {
        signUp("Tia Tabs");
        grantLocation();
        // A chosen location is in place before any screen is built.
        Configurations.chosenLocation = new Location("map");
        Configurations.chosenLocation.setLatitude(-70.5);
        Configurations.chosenLocation.setLongitude(-10.5);
        Class<?>[] screens = {Home.class, FollowingAds.class, NotificationsScreen.class, Chats.class, Account.class};
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
            // A screen that redirected on open would make every tab check after it meaningless.
            assertNull(screens[i].getSimpleName() + " sent the user elsewhere", nextStarted(screen));
            for (int j = 0; j < tabs.length; j++) {
                // A screen's own tab is skipped.
                if (j == i) continue;
                screen.findViewById(tabs[j]).performClick();
                Intent next = nextStarted(screen);
                // The message names screen and tab, for example "Home tab2", so a failure points
                // at one button.
                assertEquals(screens[i].getSimpleName() + " tab" + (j + 1), screens[j].getName(), next.getComponent().getClassName());
            }
        }
    }
}
