/*
 * Exercises the sell/edit screen end to end against the backend: a new item with photos, refusals
 * for missing fields, no connection, no location and an oversized price, the camera path through
 * the image picker and rotation screen, the gallery path with its five-photo cap, and editing,
 * marking sold and deleting an own ad. openSell fixes chosenLocation before the screen is built,
 * and addPhotos grants permissions, taps the photo button and answers the source choice. Results
 * are fed back with receiveResult on the screen that started the request. The backend is read back
 * through queries wrapped by any and first.
 */
package com.welbezo.apps;

import static com.welbezo.apps.Configurations.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;


import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.welbezo.apps.MultiplePhotopic.CustomGalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Sell a new item (photos from camera and gallery), edit, mark sold and delete own item. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellTest extends AppTest {

    /** The host's media store decodes the picture itself (Robolectric's stand-in returns a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class HostMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            // try-with-resources closes the stream; decodeStream yields null for bytes that aren't
            // an image.
            try (InputStream in = cr.openInputStream(uri)) { return BitmapFactory.decodeStream(in); }
        }
    }

    /**
     * A solid red picture lets the tests tell orientation and cropping apart by sampling pixel
     * colours; quality 90 JPEG.
     */
    static File jpeg(File f, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        return f;
    }

    /**
     * 300×200, landscape, so a later check can see whether a gallery photo kept its aspect;
     * returns a path because gallery results carry string paths.
     */
    static String photo() throws IOException {
        return jpeg(File.createTempFile("pic", ".jpg"), 300, 200).getPath();
    }

    /**
     * A null objectID opens the screen for a new item and an id opens it for editing;
     * chosenLocation is set first so the screen already has a place when it is created.
     */
    static SellEditStuff openSell(String objectID) {
        double[] p = spot();
        Location l = new Location("map");
        l.setLatitude(p[0]);
        l.setLongitude(p[1]);
        Configurations.chosenLocation = l;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SellEditStuff.class).putExtra("objectID", objectID);
        return Robolectric.buildActivity(SellEditStuff.class, i).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, so work a click posts has finished before the test
     * asserts.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * Each tap is followed by idle, so dialogs and started screens exist when the next step looks
     * for them.
     */
    static void tap(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /** "Add photos" with the permissions granted, then camera (0) or gallery (1): the screen started. */
    static Intent addPhotos(SellEditStuff s, int source) {
        // The permissions are already held when the photo button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(s, R.id.linchoosephoto);
        // 0 picks the camera and 1 the gallery, as the two photo tests show.
        choose(source);
        return nextStarted(s);
    }

    /**
     * Turns the checked ParseException into a RuntimeException, so the wait conditions can call it
     * without handling the exception.
     */
    static boolean any(ParseQuery<ParseObject> q) {
        try { return q.count() > 0; } catch (ParseException e) { throw new RuntimeException(e); }
    }

    /**
     * getFirst throws when nothing matches, and that is rethrown unchecked as in any.
     */
    static ParseObject first(ParseQuery<ParseObject> q) {
        try { return q.getFirst(); } catch (ParseException e) { throw new RuntimeException(e); }
    }

    /**
     * Returns the raw visibility constant, compared with View.VISIBLE or View.INVISIBLE.
     */
    static int shown(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    @Test
    public void sellsANewItemWithAPhotoAndFollowersAreNotified() throws Exception {
        ParseUser fan = signUp("Fay Fan");
        ParseUser fan2 = signUp("Finn Fan");
        ParseUser seller = signUp("Sam Seller");
        // Each Follow row has the follower in CURRENT_USER and the seller in IS_FOLLOWING; two
        // followers check that the notification reaches every one of them.
        for (ParseUser f : new ParseUser[]{fan, fan2}) {
            ParseObject follow = new ParseObject(FOLLOW_CLASS_NAME);
            follow.put(FOLLOW_CURRENT_USER, f);
            follow.put(FOLLOW_IS_FOLLOWING, seller);
            follow.save();
        }

        SellEditStuff s = openSell(null);
        assertEquals("Sell stuff", text(s, R.id.sesTitleTxt));
        assertEquals("Austin, United States", text(s, R.id.sesLocationButt));
        Intent pick = addPhotos(s, 1);
        // The gallery returns its picks as the string array extra all_path; one 300×200 photo
        // here.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{photo()}));
        type(s, R.id.sesAdTitleTxt, "Red Bike, Used");
        type(s, R.id.sesAdPriceTxt, "120");
        type(s, R.id.sesAdCurrencyTxt, "EUR");
        type(s, R.id.sesDescriptionTxt, "Barely ridden");
        // The ad is stored as not negotiable, so this one tap turns a switch that starts on to
        // off.
        tap(s, R.id.sesNegotiableSwitch);
        tap(s, R.id.sesShippingSwitch);
        // Answers the dialog the shipping switch opens, and the shipping price is then typed into
        // its field.
        choose(0);
        type(s, R.id.edtShippingPrice, "7");
        tap(s, R.id.sesCategoryButt);
        // Index 4 of the category list is expected to read Sports.
        choose(4);
        assertEquals("Sports", text(s, R.id.sesCategoryButt));
        tap(s, R.id.sesSellButt);
        waitUntil("posted", () -> alertMessage().equals("Congratulations, your stuff has been successfully posted!"));

        ParseQuery<ParseObject> mine = ParseQuery.getQuery(ADS_CLASS_NAME).whereEqualTo(ADS_SELLER_POINTER, seller);
        // followedBy can land after the success alert, so this waits until it holds both
        // followers' ids.
        waitUntil("followedBy", () -> first(mine).getList(ADS_FOLLOWED_BY).containsAll(Arrays.asList(fan.getObjectId(), fan2.getObjectId())));
        ParseObject ad = mine.getFirst();
        assertEquals("Red Bike, Used", ad.getString(ADS_TITLE));
        assertEquals(120, ad.getInt(ADS_PRICE));
        assertEquals("EUR", ad.getString(ADS_CURRENCY));
        assertEquals("Sports", ad.getString(ADS_CATEGORY));
        assertFalse(ad.getBoolean(ADS_IS_NEGOTIABLE));
        assertTrue(ad.getBoolean(ADS_ISSHIPPING));
        assertEquals(7, ad.getInt(ADS_SHIPPING));
        assertFalse(ad.getBoolean(ADS_IS_SOLD));
        assertEquals(chosenLocation.getLatitude(), ad.getParseGeoPoint(ADS_LOCATION).getLatitude(), 1e-6);
        // Keywords come lowercased from the title, the description and the seller's name, with the
        // comma in "Bike," dropped.
        assertTrue(ad.getList(ADS_KEYWORDS).containsAll(Arrays.asList("bike", "used", "ridden", "sam")));
        assertEquals(Arrays.asList(), ad.getList(ADS_LIKED_BY));
        Bitmap image1 = BitmapFactory.decodeStream(ad.getParseFile(ADS_IMAGE1).getDataStream());
        // Width 300 matches the picked photo, and image2 stays empty because only one photo was
        // chosen.
        assertEquals(300, image1.getWidth());
        assertNull(ad.getParseFile(ADS_IMAGE2));

        // The seller is the sender (CURRENT_USER) and the fan the recipient (OTHER_USER).
        ParseQuery<ParseObject> told = ParseQuery.getQuery(NOTIFICATIONS_CLASS_NAME)
                .whereEqualTo(NOTIFICATIONS_CURRENT_USER, seller).whereEqualTo(NOTIFICATIONS_OTHER_USER, fan);
        waitUntil("notification", () -> any(told));
        assertTrue(told.getFirst().getString(NOTIFICATIONS_TEXT).startsWith("Sam Seller posted a new Item:"));
        // every follower is told, not only the one whose fetch came back last
        waitUntil("second notification", () -> any(ParseQuery.getQuery(NOTIFICATIONS_CLASS_NAME).whereEqualTo(NOTIFICATIONS_OTHER_USER, fan2)));
    }

    @Test
    public void refusesMissingFieldsAndNoConnection() throws Exception {
        ParseUser me = signUp("Mia Missing");
        SellEditStuff s = openSell(null);
        tap(s, R.id.sesSellButt);
        // Location is absent from the list because openSell already set one.
        String missing = "Please make sure you have inserted the following info:\n\u2022 Title\n\u2022 Price\n\u2022 Description\n\u2022 Category";
        assertEquals(missing, alertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(s, R.id.sesAdTitleTxt, "Chair");
        type(s, R.id.sesAdPriceTxt, "15");
        type(s, R.id.sesDescriptionTxt, "Wooden");
        tap(s, R.id.sesSellButt);
        // The same full list appears though only Category is still empty, so the text is fixed and
        // not built from the missing fields.
        assertEquals(missing, alertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        tap(s, R.id.sesCategoryButt);
        choose(1);
        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) s.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(s, R.id.sesSellButt);
        assertTrue(alertMessage().startsWith("Your Internet connection seems to be offline"));
        // Neither refusal saved an ad for this user.
        assertFalse(any(ParseQuery.getQuery(ADS_CLASS_NAME).whereEqualTo(ADS_SELLER_POINTER, me)));
    }

    @Test
    public void withLocationOffAsksForAPlaceAndRefusesAnOversizedPrice() throws Exception {
        ParseUser me = signUp("Lou Nowhere");
        grantLocation();
        // Location services off; the screen is then built without openSell, so the test expects it
        // to ask for a place.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        SellEditStuff s = Robolectric.buildActivity(SellEditStuff.class).setup().get();
        type(s, R.id.sesAdTitleTxt, "Boat");
        type(s, R.id.sesAdPriceTxt, "900");
        type(s, R.id.sesDescriptionTxt, "Big");
        tap(s, R.id.sesCategoryButt);
        choose(1);
        tap(s, R.id.sesSellButt);
        assertEquals("Please choose a Location for your item.", alertMessage());

        double[] p = spot();
        // Assigning chosenLocation directly plays a pick on the map.
        chosenLocation = at(p[0], p[1]); // picked on the map
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it can't be read as a whole
        // number.
        type(s, R.id.sesAdPriceTxt, "3000000000");
        tap(s, R.id.sesSellButt);
        assertEquals("Please insert a valid Price (a whole number).", alertMessage());
        // hud stays null, so the refusal comes before any saving starts.
        assertNull(hud);
        assertFalse(any(ParseQuery.getQuery(ADS_CLASS_NAME).whereEqualTo(ADS_SELLER_POINTER, me)));
    }

    /**
     * 400dp at xxhdpi (3×) gives the 1200 px wide view in the comment below; HostMediaStore makes
     * the captured file decode to its real pixels.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xxhdpi", shadows = HostMediaStore.class)
    public void cameraPhotoIsRotatedCroppedScaledAndShown() throws Exception {
        signUp("Cam Cole");
        SellEditStuff s = openSell(null);
        Intent pickerIntent = addPhotos(s, 0);
        assertEquals(ImagePickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        // The picker starts the capture at once; EXTRA_OUTPUT is where the camera would write, so
        // the test writes a 400×200 red picture there itself.
        Intent camera = nextStarted(picker);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(shot.getPath()), 400, 200);
        // Null data, because a capture with EXTRA_OUTPUT leaves its picture at that URI.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        Intent rotate = nextStarted(picker);
        RotationImage r = Robolectric.buildActivity(RotationImage.class, rotate).setup().get();
        idle();
        // One turn right makes the 400×200 landscape picture 200×400 portrait.
        tap(r, R.id.rel_rotate_right);
        tap(r, R.id.btn_save);
        assertTrue(r.isFinishing());
        // The rotation screen's result is delivered as canceled, yet the picker reports RESULT_OK
        // below, so its outcome doesn't hinge on that code.
        shadowOf(picker).receiveResult(rotate, Activity.RESULT_CANCELED, null);

        // the 1200 px wide view, cropped 1:1 and capped at 1000 px; the wide red picture turned upright
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(((Uri) result.getParcelableExtra("path")).getPath());
        assertEquals(1000, saved.getWidth());
        assertEquals(1000, saved.getHeight());
        // The portrait picture is narrower than the square, so the expected red sits at the top
        // centre and the left edge stays dark.
        assertTrue(Color.red(saved.getPixel(500, 30)) > 200);
        assertTrue(Color.red(saved.getPixel(30, 500)) < 50);

        // The picker's result carries the saved picture as the Uri extra path.
        shadowOf(s).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, shown(s, R.id.sesPhotosScrollView));
        Bitmap pic = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.sesPhoto1Butt)).getDrawable()).getBitmap();
        assertEquals(pic.getWidth(), pic.getHeight());
        assertTrue(pic.getWidth() > 96);
        // With one photo only the first button shows.
        assertEquals(View.INVISIBLE, shown(s, R.id.sesPhoto2Butt));
    }

    @Test
    public void galleryPicksShowInTheButtonsUpToFive() throws Exception {
        signUp("Gil Gallery");
        // Six photos, one more than the five-photo cap.
        String[] paths = {photo(), photo(), photo(), photo(), photo(), photo()};
        // the host's media store
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String order) {
                MatrixCursor c = new MatrixCursor(cols);
                for (String p : paths) c.addRow(new Object[]{p});
                return c;
            }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        SellEditStuff s = openSell(null);
        Intent pick = addPhotos(s, 1);
        // The gallery request is implicit, so the test checks that it resolves to the app's
        // gallery screen.
        assertEquals(CustomGalleryActivity.class.getName(),
                s.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        CustomGalleryActivity g = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(pick)).setup().get();
        GridView grid = g.findViewById(R.id.galleryGrid);
        assertEquals(6, grid.getAdapter().getCount());
        for (int p : new int[]{3, 0, 5, 5}) grid.performItemClick(null, p, p);
        tap(g, R.id.galleryDoneButt);
        assertTrue(g.isFinishing());
        Intent picked = shadowOf(g).getResultIntent();
        assertArrayEquals(new String[]{paths[3], paths[0]}, picked.getStringArrayExtra("all_path"));

        shadowOf(s).receiveResult(pick, shadowOf(g).getResultCode(), picked);
        // Two picks fill the first two buttons and the third stays hidden.
        assertEquals(View.VISIBLE, shown(s, R.id.sesPhoto2Butt));
        assertEquals(View.INVISIBLE, shown(s, R.id.sesPhoto3Butt));
        pick = addPhotos(s, 1);
        // Three more bring the total to five, which fills the fifth button.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", Arrays.copyOf(paths, 3)));
        assertEquals(View.VISIBLE, shown(s, R.id.sesPhoto5Butt));
        Bitmap fifth = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.sesPhoto5Butt)).getDrawable()).getBitmap();
        // The 300×200 photo stays wider than tall, so gallery photos aren't cropped square like
        // the camera path's.
        assertTrue(fifth.getWidth() > fifth.getHeight());
        tap(s, R.id.linchoosephoto);
        // With five photos held, the photo button only shows a toast.
        assertEquals("You Have Select Maximum 5 Image", ShadowToast.getTextOfLatestToast());

        // A new item starts with no photo, and a pick of more than five is ignored.
        SellEditStuff t = openSell(null);
        // Six at once on a fresh screen leaves nothing stored: the new screen carries over none of
        // the earlier five, and a pick above the cap is dropped.
        shadowOf(t).receiveResult(addPhotos(t, 1), Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
        assertEquals(0, new PrefHandler(t).getDataUriSize());
    }

    @Test
    public void editsMarksSoldAndDeletesOwnAdWithItsChats() throws Exception {
        ParseUser me = signUp("Eve Editor");
        double[] p = spot();
        ParseObject ad = newAd("Green lamp", 40, "Home", p[0], p[1]);
        // A 60×40 JPEG stored as image1, so the loaded photo can be recognised by its width of 60.
        byte[] img = java.nio.file.Files.readAllBytes(jpeg(File.createTempFile("adphoto", ".jpg"), 60, 40).toPath());
        ad.put(ADS_IMAGE1, new ParseFile("image.jpg", img));
        ad.save();
        // A chat tied to the ad, which must be deleted along with it.
        ParseObject chat = new ParseObject(CHATS_CLASS_NAME);
        chat.put(CHATS_AD_POINTER, ad);
        chat.put(CHATS_SENDER, me);
        chat.save();

        SellEditStuff s = openSell(ad.getObjectId());
        assertEquals("Edit item", text(s, R.id.sesTitleTxt));
        assertEquals("Update", text(s, R.id.sesSellButt));
        assertEquals("Green lamp", text(s, R.id.sesAdTitleTxt));
        assertEquals("40", text(s, R.id.sesAdPriceTxt));
        assertEquals("Home", text(s, R.id.sesCategoryButt));
        assertTrue(visible(s, R.id.sesMarkAsSoldButt));
        ImageView photo1 = s.findViewById(R.id.sesPhoto1Butt);
        // The photo loads after the screen opens, so the test waits for the stored 60 px picture.
        waitUntil("photo", () -> ((BitmapDrawable) photo1.getDrawable()).getBitmap().getWidth() == 60);

        type(s, R.id.sesAdPriceTxt, "35");
        tap(s, R.id.sesSellButt);
        waitUntil("updated", () -> alertMessage().startsWith("Congratulations"));
        ad.fetch();
        assertEquals(35, ad.getInt(ADS_PRICE));
        assertEquals("Green lamp", ad.getString(ADS_TITLE));
        // Only the price changed; title and photo are kept, and image1 still decodes 60 wide.
        assertEquals(60, BitmapFactory.decodeStream(ad.getParseFile(ADS_IMAGE1).getDataStream()).getWidth());

        tap(s, R.id.sesMarkAsSoldButt);
        // Answers the confirmation that Mark as sold asks for.
        confirm();
        waitUntil("sold", () -> alertMessage().startsWith("Your item has been marked as Sold!"));
        assertTrue(ad.fetch().getBoolean(ADS_IS_SOLD));

        tap(s, R.id.sesdeleteItemButt);
        confirm();
        waitUntil("deleted", () -> alertMessage().equals("Your Item has been successfully deleted!"));
        // Deleting the ad also removes its chats.
        waitUntil("chats gone", () -> !any(ParseQuery.getQuery(CHATS_CLASS_NAME).whereEqualTo("objectId", chat.getObjectId())));
        assertFalse(any(ParseQuery.getQuery(ADS_CLASS_NAME).whereEqualTo("objectId", ad.getObjectId())));
        confirm();
        // The next ad opened is not closed by the flag the edit screen left.
        assertFalse(AdInfoTest.open(newAd("Blue lamp", 10, "Home", p[0], p[1])).isFinishing());
    }

    @Test
    public void updatingASoldAdKeepsItSold() throws Exception {
        signUp("Sid Sold");
        double[] p = spot();
        ParseObject ad = newAd("Old radio", 20, "Electronics", p[0], p[1]);
        ad.put(ADS_IS_SOLD, true);
        ad.save();
        SellEditStuff s = openSell(ad.getObjectId());
        // Update is tapped with nothing changed, and the sold flag must survive the save.
        tap(s, R.id.sesSellButt);
        waitUntil("updated", () -> alertMessage().startsWith("Congratulations"));
        assertTrue(fetch(ad).getBoolean(ADS_IS_SOLD));
    }
}
