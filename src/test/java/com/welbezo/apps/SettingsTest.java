/*
 * Covers the settings screen and push registration. The first test edits name and bio, returns an
 * 8×8 avatar through the picker result, saves and reads the user back, then flips the push switch
 * and logs out, expecting Home to be started. The second test builds Home as a signed-in user and
 * polls the installation row through the master-key REST helper until it holds a device token,
 * then checks that it names the user. installation wraps that helper's checked exceptions for use
 * inside the wait conditions.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Settings (profile edit, avatar, push switch, log out) and push registration by Home. */
public class SettingsTest extends AppTest {

    @Test
    public void savesTheProfileAndAvatarStoresPushAndLogsOut() throws Exception {
        ParseUser me = signUp("Rita Old");
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        // The name field is prefilled from the signed-in user.
        assertEquals("Rita Old", s.fullnameTxt.getText().toString());
        s.fullnameTxt.setText("Rita New");
        s.bioTxt.setText("Collector");

        s.avatarImg.performClick();
        // The avatar option 1 leads to the image picker.
        choose(1);
        Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), request.getComponent().getClassName());
        // Plays the picker's output: a tiny JPEG in the cache dir, returned under path as a file
        // Uri, the same key the picker's result uses in the sell tests.
        File jpg = new File(s.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(jpg)));

        s.saveButt.performClick();
        waitUntil("saved", () -> alertMessage().equals("Your Profile has been updated!"));
        // Read back from the backend, so the checks see what was stored and not local state.
        ParseUser saved = ParseUser.getQuery().get(me.getObjectId());
        assertEquals("Rita New", saved.getString(Configurations.USER_FULLNAME));
        assertEquals("Collector", saved.getString(Configurations.USER_BIO));
        assertNotNull(saved.getParseFile(Configurations.USER_AVATAR));

        s.pushSwitch.performClick();
        // The switch writes allowPush into the shared prefs at once, without a save.
        assertTrue(Configurations.prefs.getBoolean("allowPush", false));

        s.logoutButt.performClick();
        waitUntil("logged out", s::isFinishing);
        // After logout the current user has no objectId, and the screen finishes and starts Home.
        assertNull(ParseUser.getCurrentUser().getObjectId());
        assertEquals(Home.class.getName(), nextStarted(s).getComponent().getClassName());
    }

    @Test
    public void homeRegistersALoggedInUsersInstallationForPush() throws Exception {
        ParseUser me = signUp("Pia Push");
        // The longitude runs from 70 to 119 as seq advances (for seq 63: 70 + 13 = 83).
        Configurations.chosenLocation = HomeTest.at(70, 70 + seq % 50);
        Robolectric.buildActivity(Home.class).setup();
        ParseInstallation inst = ParseInstallation.getCurrentInstallation();
        waitUntil("installation saved", () -> inst.getObjectId() != null);
        // A one-element array lets the lambda hand back the last fetched row, which also serves as
        // the failure message below.
        String[] row = {""};
        // Polls the installation through the REST helper until a deviceToken field appears.
        waitUntil("device token", () -> (row[0] = installation(inst.getObjectId())).contains("\"deviceToken\":\""));
        assertTrue(row[0], row[0].contains("\"userID\":\"" + me.getObjectId() + "\""));
        assertTrue(row[0], row[0].contains("\"username\":\"" + me.getUsername() + "\""));
    }

    /**
     * Rethrows the helper's checked exceptions unchecked, so it can be called inside a wait
     * condition.
     */
    static String installation(String id) {
        try {
            return UserProfileTest.master("GET", "installations/" + id, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
