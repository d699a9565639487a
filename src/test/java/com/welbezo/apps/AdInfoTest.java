/*
 * Exercises the AdInfo screen against the live backend. It covers the shown details and view
 * count, the map intent, the error for a missing ad, when the chat and shipping views appear,
 * liking and unliking with the seller's notification, and the Report, Share, Edit and Delete
 * options. It also covers the photo pager that AdPhotos fills. build starts the screen from an ad
 * id, open waits for the asynchronous load, and option picks an entry from the options dialog by
 * its text.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** Ad details, like/unlike, ad options, ad photos. */
public class AdInfoTest extends AppTest {

    static ActivityController<AdInfo> build(String objectID) {
        // The screen reads the ad id from the "objectID" extra. setup() runs it through create,
        // start and resume.
        return Robolectric.buildActivity(AdInfo.class, new Intent().putExtra("objectID", objectID)).setup();
    }

    /** Opens the ad's screen and waits until the ad has loaded. */
    static AdInfo open(ParseObject ad) throws InterruptedException {
        AdInfo a = build(ad.getObjectId()).get();
        // The title stays empty until the backend answer arrives, so a non-empty title marks the
        // load as done.
        waitUntil("ad shown", () -> !text(a, R.id.adinfoAdTitletxt).isEmpty());
        return a;
    }

    /** Opens the options dialog and clicks the named item. */
    static void option(AdInfo a, String name) throws Exception {
        // Clearing earlier dialogs keeps getLatestDialog from returning a dialog left over from an
        // earlier click.
        ShadowDialog.reset();
        a.optionsButt.performClick();
        waitUntil("options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items are matched by their displayed text. A name that isn't offered fails the test
        // instead of passing silently.
        for (int i = 0; i < d.getListView().getCount(); i++) {
            if (name.equals(d.getListView().getItemAtPosition(i).toString())) {
                d.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void showsTheAdCountsAViewAndOpensTheMap() throws Exception {
        // Location permission is granted before the screen opens, so the map can be used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signUp("Sue Seller");
        // The latitude runs from 60 to 79 as seq grows; for example, seq 27 gives 67. Each test
        // uses its own longitude.
        double lat = 60 + seq % 20, lng = 10;
        ParseObject ad = newAd("Green sofa", 250, "Home", lat, lng);
        ad.put(Configurations.ADS_IS_NEGOTIABLE, true);
        ad.put(Configurations.ADS_ISSHIPPING, true);
        ad.put(Configurations.ADS_SHIPPING, 15);
        ad.put(Configurations.ADS_VIEWS, 6);
        ad.put(Configurations.ADS_LIKES, 2);
        ad.save();
        // The viewer signs up after the seller, so the ad is opened by someone who isn't its owner
        // and the chat button shows.
        signUp("Vic Viewer");

        ActivityController<AdInfo> shown = build(ad.getObjectId());
        AdInfo a = shown.get();
        waitUntil("ad shown", () -> text(a, R.id.adinfoAdTitletxt).equals("Green sofa"));
        assertEquals("USD 250 - Negotiable", text(a, R.id.adinfoPriceTxt));
        assertEquals("Ships for USD 15", text(a, R.id.txtShipping));
        assertEquals("just now", text(a, R.id.adinfoDateTxt));
        // The stored 6 is shown as 7 because opening the ad counts a view. The next wait checks
        // that the count also reaches the backend.
        assertEquals("7", text(a, R.id.adinfoViewsTxt));
        assertEquals("2", text(a, R.id.adinfoLikesTxt));
        assertEquals("A fine Green sofa", text(a, R.id.adinfoDescriptionTxt));
        // The place name comes from HostGeocoder, which answers "Austin" for any point.
        assertEquals("Austin, United States", text(a, R.id.adinfoLocationTxt));
        assertFalse(visible(a, R.id.adinfoSoldTxt));
        assertTrue(visible(a, R.id.adinfoChatButt));
        waitUntil("views +1 on the backend", () -> fetch(ad).getInt(Configurations.ADS_VIEWS) == 7);

        // Draining the main looper lets pending UI work finish before the map is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.mapView.performClick();
        Intent geo = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // With lat 67 and lng 10 the expected URI is "geo:67.000000,10.000000". The ENGLISH locale
        // keeps the decimal point a dot.
        assertEquals(String.format(java.util.Locale.ENGLISH, "geo:%f,%f", lat, lng), geo.getDataString());

        // Back from another ad, this one still shows its own price and shipping.
        ParseObject other = newAd("Cheap stool", 9, "Home", lat, lng);
        other.put(Configurations.ADS_ISSHIPPING, true);
        other.save();
        open(other);
        shown.pause().resume();
        assertEquals("USD 250 - Negotiable", text(a, R.id.adinfoPriceTxt));
        assertEquals("Ships for USD 15", text(a, R.id.txtShipping));
    }

    @Test
    public void anAdThatCannotBeLoadedShowsTheError() throws Exception {
        // An id with no matching ad has to end in an error alert, not a blank screen.
        build("noSuchAd").get();
        waitUntil("alert", () -> alertMessage().contains("not found"));
    }

    @Test
    public void hidesChatOnOwnAndSoldAdsAndShowsFreeShipping() throws Exception {
        signUp("Olga Owner");
        double lat = 60 + seq % 20, lng = 12;
        // The shipping cost stays 0 from newAd while shipping is on, which shows as "Ships for
        // FREE".
        ParseObject own = newAd("Free lamp", 0, "Home", lat, lng);
        own.put(Configurations.ADS_ISSHIPPING, true);
        own.save();
        AdInfo a = open(own);
        assertEquals("Ships for FREE", text(a, R.id.txtShipping));
        // Waited for, because the chat button is hidden only after the loaded seller turns out to
        // be the current user.
        waitUntil("chat hidden on own ad", () -> !visible(a, R.id.adinfoChatButt));

        ParseObject sold = newAd("Sold chair", 30, "Home", lat, lng);
        sold.put(Configurations.ADS_IS_SOLD, true);
        sold.put(Configurations.ADS_ISSHIPPING, true);
        sold.save();
        // Bob isn't the owner, yet being sold hides the chat button, and the shipping row is
        // hidden even though shipping is on.
        signUp("Bob Buyer");
        AdInfo b = open(sold);
        assertTrue(visible(b, R.id.adinfoSoldTxt));
        assertFalse(visible(b, R.id.adinfoChatButt));
        assertFalse(visible(b, R.id.rel_shipping));
    }

    @Test
    public void likeNotifiesTheSellerAndUnlikeUndoesIt() throws Exception {
        ParseUser seller = signUp("Lou Seller");
        ParseObject ad = newAd("Old radio", 40, "Electronics", 60 + seq % 20, 14);
        ParseUser liker = signUp("Lia Liker");
        AdInfo a = open(ad);

        a.likeButt.performClick();
        // The drawable changes at the click, before the backend confirms. The wait that follows
        // checks the saved count.
        assertEquals(R.drawable.liked_butt, shadowOf(a.likeButt.getBackground()).getCreatedFromResId());
        waitUntil("like saved", () -> fetch(ad).getInt(Configurations.ADS_LIKES) == 1);
        // The liker's id appears exactly once in the liked-by list.
        assertEquals(List.of(liker.getObjectId()), fetch(ad).getList(Configurations.ADS_LIKED_BY));
        // Exactly one notification, from the liker to the seller, is expected.
        ParseQuery<ParseObject> notes = ParseQuery.getQuery(Configurations.NOTIFICATIONS_CLASS_NAME)
                .whereEqualTo(Configurations.NOTIFICATIONS_CURRENT_USER, liker)
                .whereEqualTo(Configurations.NOTIFICATIONS_OTHER_USER, seller);
        waitUntil("notification", () -> {
            try { return notes.count() == 1; } catch (Exception e) { return false; }
        });
        assertEquals("Lia Liker liked your Ad: 'Old radio'", notes.getFirst().getString(Configurations.NOTIFICATIONS_TEXT));

        a.likeButt.performClick();
        assertEquals(R.drawable.like_butt, shadowOf(a.likeButt.getBackground()).getCreatedFromResId());
        waitUntil("unlike saved", () -> fetch(ad).getInt(Configurations.ADS_LIKES) == 0);
        assertTrue(fetch(ad).getList(Configurations.ADS_LIKED_BY).isEmpty());

        // A guest who taps like is sent to Intro.
        ParseUser.logOut();
        AdInfo guest = open(ad);
        guest.likeButt.performClick();
        assertEquals(Intro.class.getName(), nextStarted(guest).getComponent().getClassName());
    }

    @Test
    public void othersReportAndShareOwnersEditAndDelete() throws Exception {
        signUp("Ned Owner");
        ParseObject ad = newAd("Blue kettle", 20, "Home", 60 + seq % 20, 16);
        // A chat tied to the ad lets the delete step check that deleting an ad also removes its
        // chats.
        ParseObject chat = new ParseObject(Configurations.CHATS_CLASS_NAME);
        chat.put(Configurations.CHATS_AD_POINTER, ad);
        chat.put(Configurations.CHATS_ID, ad.getObjectId() + "x");
        chat.save();
        // The owner's session token is kept, so ParseUser.become can switch back to the owner
        // after the reporter's checks.
        String owner = ParseUser.getCurrentUser().getSessionToken();

        signUp("Rita Reporter");
        AdInfo a = open(ad);
        option(a, "Report Ad");
        // Taps the positive button of the report confirmation.
        confirm();
        waitUntil("reported", () -> fetch(ad).getBoolean(Configurations.ADS_IS_REPORTED));
        option(a, "Share Ad");
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared image is attached as a MediaStore content URI.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Blue kettle - posted by Ned Owner"));

        ParseUser.become(owner);
        AdInfo b = open(ad);
        option(b, "Edit Ad");
        Intent edit = nextStarted(b);
        assertEquals(SellEditStuff.class.getName(), edit.getComponent().getClassName());
        assertEquals(ad.getObjectId(), edit.getStringExtra("objectID"));
        // Choosing Edit starts SellEditStuff with the same ad id and finishes AdInfo.
        assertTrue(b.isFinishing());

        AdInfo c = open(ad);
        option(c, "Delete Ad");
        confirm();
        waitUntil("deleted", () -> alertMessage().equals("Your Ad has been successfully deleted!"));
        ParseQuery<ParseObject> chats = ParseQuery.getQuery(Configurations.CHATS_CLASS_NAME).whereEqualTo(Configurations.CHATS_ID, chat.getString(Configurations.CHATS_ID));
        waitUntil("chats deleted", () -> {
            try { return chats.count() == 0; } catch (Exception e) { return false; }
        });
        // Besides the chats, the ad's own row must be gone from the backend.
        assertEquals(0, ParseQuery.getQuery(Configurations.ADS_CLASS_NAME).whereEqualTo("objectId", ad.getObjectId()).count());
    }

    @Test
    public void photosPagerShowsEachPhotoAndDismisses() throws Exception {
        signUp("Pat Photos");
        ParseObject ad = newAd("Two photos", 5, "Other", 60 + seq % 20, 18);
        for (String col : new String[]{Configurations.ADS_IMAGE1, Configurations.ADS_IMAGE2}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // ImageIO encodes an 8x8 black JPEG, which is saved as a ParseFile before it is put on
            // the ad.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
            ParseFile f = new ParseFile("p.jpg", out.toByteArray());
            f.save();
            ad.put(col, f);
        }
        ad.save();

        // photosArray is static and shared, so it is cleared first to keep other tests' bitmaps
        // out of the expected count of 2.
        Configurations.photosArray.clear();
        AdInfo info = open(ad);
        info.showPhotosButt.performClick();
        Intent i = nextStarted(info);
        // Photos that arrive after the screen closed are not kept for the next one.
        Robolectric.buildActivity(AdPhotos.class, i).setup().pause().stop().destroy();

        AdPhotos p = Robolectric.buildActivity(AdPhotos.class, i).setup().get();
        waitUntil("title", () -> text(p, R.id.aphAdTitletxt).equals("Two photos"));
        UltraViewPager pager = p.findViewById(R.id.ultra_viewpager);
        // The pager gets its adapter only once the photos have loaded, hence the null check inside
        // the wait.
        waitUntil("two pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(2, Configurations.photosArray.size());

        p.dismissButt.performClick();
        assertTrue(p.isFinishing());
    }
}
