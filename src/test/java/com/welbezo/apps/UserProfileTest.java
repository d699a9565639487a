/*
 * Checks the seller profile screen against the backend: name, bio and verified label, the grids of
 * unsold, sold and liked ads, follow and unfollow, block and unblock, and report. open builds the
 * screen for a user id and waits for the name to load; titles waits until hud is null before
 * reading the grid. master calls the backend's REST API with the master key to set or read fields
 * that clients can't, such as emailVerified and isReported. ad makes an ad for the signed-in user
 * with the sold flag set.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Seller profile: info, grids, follow/unfollow, block/unblock, report. */
public class UserProfileTest extends AppTest {

    /** The backend's REST API with the master key, for what clients can't set or read. */
    static String master(String method, String path, String body) throws Exception {
        // Builds the URL from path on the local backend and sends the app id and master key as
        // headers.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "welbezoAppId");
        c.setRequestProperty("X-Parse-Master-Key", "welbezoMasterKey");
        // Only a request with a body switches to output mode and sends JSON; GET callers pass
        // null.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // The \A delimiter makes the Scanner return the whole response body as one token; an error
        // status makes getInputStream throw, and an empty body makes next throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Opens the user's profile and waits until the user has loaded. */
    static UserProfile open(ParseUser user) throws InterruptedException {
        // No component in the intent; buildActivity supplies UserProfile.
        Intent i = new Intent().putExtra("userID", user.getObjectId());
        UserProfile p = Robolectric.buildActivity(UserProfile.class, i).setup().get();
        // An empty name field means the user hasn't loaded yet.
        waitUntil("profile", () -> !text(p, R.id.upFullnameTxt).isEmpty());
        return p;
    }

    static List<String> titles(GridView g) throws InterruptedException {
        // A null hud means loading has ended; a null adapter gives an empty list.
        waitUntil("ads", () -> Configurations.hud == null);
        List<String> l = new ArrayList<>();
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
            l.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.cadTitleTxt)).getText().toString());
        return l;
    }

    static ParseObject ad(String title, boolean sold) throws Exception {
        // The longitude varies with seq, between 60 and 109.
        ParseObject ad = newAd(title, 10, "Home", 60, 60 + seq % 50);
        ad.put(Configurations.ADS_IS_SOLD, sold);
        ad.save();
        return ad;
    }

    @Test
    public void showsTheSellersInfoAndGrids() throws Exception {
        ParseUser seller = signUp("Sue Seller");
        seller.put(Configurations.USER_BIO, "Vintage things");
        seller.save();
        // Only the master key can set emailVerified, which drives the Verified label.
        master("PUT", "users/" + seller.getObjectId(), "{\"emailVerified\":true}");
        ParseObject bike = ad("Sue bike", false);
        bike.put(Configurations.ADS_ISSHIPPING, true);
        bike.put(Configurations.ADS_SHIPPING, 5);
        bike.save();
        ad("Sue boots", false);
        ad("Sue lamp", true);
        signUp("Max Buyer");
        // Made by the second user and liked by the seller, so it appears only under Liked.
        ParseObject liked = ad("Max chair", false);
        liked.put(Configurations.ADS_LIKED_BY, Arrays.asList(seller.getObjectId()));
        liked.save();

        UserProfile p = open(seller);
        assertEquals("Sue Seller", text(p, R.id.upFullnameTxt));
        assertEquals("Vintage things", text(p, R.id.upBioTxt));
        assertEquals("Verified", text(p, R.id.upVerifiedTxt));
        // Only unsold ads, newest first: the boots were made after the bike, and the sold lamp is
        // left out.
        assertEquals(Arrays.asList("Sue boots", "Sue bike"), titles(p.adsGridView));
        // A cell that showed the bike's shipping and is reused for the boots shows none.
        View cell = p.adsGridView.getAdapter().getView(1, null, p.adsGridView);
        assertEquals("Ships For $5", ((TextView) cell.findViewById(R.id.cadshippingprice)).getText().toString());
        // Passing cell as convertView reuses the bike's cell for the boots.
        p.adsGridView.getAdapter().getView(0, cell, p.adsGridView);
        assertEquals("", ((TextView) cell.findViewById(R.id.cadshippingprice)).getText().toString());
        p.soldButt.performClick();
        assertEquals(Arrays.asList("Sue lamp"), titles(p.adsGridView));
        p.likedButt.performClick();
        assertEquals(Arrays.asList("Max chair"), titles(p.adsGridView));

        // The buyer's email was never verified.
        assertEquals("Not Verified yet", text(open(ParseUser.getCurrentUser()), R.id.upVerifiedTxt));
    }

    @Test
    public void followsAndUnfollowsTheSeller() throws Exception {
        ParseUser seller = signUp("Fay Seller");
        ParseObject ad = ad("Fay desk", false);
        ParseUser me = signUp("Ned Follower");
        UserProfile p = open(seller);
        // Waits until the initial follow state has loaded before clicking.
        waitUntil("follow state", () -> p.followButt.getText().toString().equals("Follow"));

        p.followButt.performClick();
        waitUntil("followed", () -> p.followButt.getText().toString().equals("Following"));
        // Following also adds the follower to the seller's ad's followedBy.
        waitUntil("ad followed", () -> fetch(ad).getList(Configurations.ADS_FOLLOWED_BY).contains(me.getObjectId()));
        // Exactly one Follow row, so a click adds no duplicate.
        assertEquals(1, follows(seller, me));
        ParseObject note = ParseQuery.getQuery(Configurations.NOTIFICATIONS_CLASS_NAME)
                .whereEqualTo(Configurations.NOTIFICATIONS_OTHER_USER, seller).getFirst();
        assertEquals("Ned Follower started following you", note.getString(Configurations.NOTIFICATIONS_TEXT));
        // The follower is the sender (CURRENT_USER) of the notification to the seller.
        assertEquals(me.getObjectId(), note.getParseObject(Configurations.NOTIFICATIONS_CURRENT_USER).getObjectId());

        p.followButt.performClick();
        waitUntil("unfollowed", () -> p.followButt.getText().toString().equals("Follow"));
        waitUntil("ad unfollowed", () -> fetch(ad).getList(Configurations.ADS_FOLLOWED_BY).isEmpty());
        assertEquals(0, follows(seller, me));
    }

    /**
     * Counts the Follow rows from me to seller.
     */
    static int follows(ParseUser seller, ParseUser me) throws Exception {
        return ParseQuery.getQuery(Configurations.FOLLOW_CLASS_NAME)
                .whereEqualTo(Configurations.FOLLOW_IS_FOLLOWING, seller)
                .whereEqualTo(Configurations.FOLLOW_CURRENT_USER, me).count();
    }

    @Test
    public void blocksUnblocksAndReportsTheSeller() throws Exception {
        ParseUser seller = signUp("Bob Seller");
        ParseObject ad = ad("Bob radio", false);
        ParseUser me = signUp("Liz Blocker");
        UserProfile p = open(seller);
        assertTrue(!visible(p, R.id.upBlockedLayout));

        p.optionsButt.performClick();
        // choose returns the label it picked; the first option reads Block or Unblock depending on
        // the current state.
        assertEquals("Block User", choose(0));
        waitUntil("blocked", () -> visible(p, R.id.upBlockedLayout));
        assertEquals("You've blocked Bob Seller", alertMessage());
        // hasBlocked holds the seller's id only.
        assertEquals(Arrays.asList(seller.getObjectId()), fetch(me).getList(Configurations.USER_HAS_BLOCKED));

        p.optionsButt.performClick();
        assertEquals("Unblock User", choose(0));
        waitUntil("unblocked", () -> !visible(p, R.id.upBlockedLayout));
        assertTrue(fetch(me).getList(Configurations.USER_HAS_BLOCKED).isEmpty());

        p.optionsButt.performClick();
        choose(1);
        waitUntil("reported", () -> alertMessage().startsWith("Thanks for reporting this User"));
        // isReported is read through master, since clients can't read it.
        assertTrue(master("GET", "users/" + seller.getObjectId(), null).contains("\"isReported\":true"));
        // Reporting the user also flags the user's ad.
        waitUntil("ad reported", () -> fetch(ad).getBoolean(Configurations.ADS_IS_REPORTED));
    }
}
