/*
 * Checks the login screen: a new user signs up with all four fields, is stored with the full name
 * and an empty blocked list, and later logs in with username and password alone. Empty fields and
 * a wrong password are refused with alerts while the screen stays open.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign up and log in (Intro). */
public class IntroTest extends AppTest {

    /**
     * Builds the login screen and fills all four fields; empty strings are used to leave a field
     * blank.
     */
    static Intro intro(String username, String password, String email, String fullName) {
        Intro in = Robolectric.buildActivity(Intro.class).setup().get();
        in.usernameTxt.setText(username);
        in.passwordTxt.setText(password);
        in.emailTxt.setText(email);
        in.fullnameTxt.setText(fullName);
        return in;
    }

    @Test
    public void signsUpANewUserThenLogsHimIn() throws Exception {
        // unique makes the username distinct so repeated runs do not collide with an existing
        // user.
        String name = unique("tina");
        Intro up = intro(name, "pw123", name + "@example.com", "Tina New");
        up.signupButt.performClick();
        // A successful sign-up finishes the screen; the user is then reloaded from the backend to
        // check what was saved.
        waitUntil("signed up", up::isFinishing);
        ParseUser u = ParseUser.getCurrentUser();
        String id = u.getObjectId();
        u = ParseUser.getQuery().get(id);
        assertEquals(name, u.getUsername());
        assertEquals("Tina New", u.getString(Configurations.USER_FULLNAME));
        assertTrue(u.getList(Configurations.USER_HAS_BLOCKED).isEmpty());

        ParseUser.logOut();
        // Logging in needs only the username and password, so email and full name are left empty.
        Intro in = intro(name, "pw123", "", "");
        in.loginButt.performClick();
        waitUntil("logged in", in::isFinishing);
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        ParseUser u = signUp("Walt Wrong");
        ParseUser.logOut();
        Intro in = intro("", "", "", "");
        in.loginButt.performClick();
        assertEquals("You must type your username and password to Log In.", alertMessage());
        in.usernameTxt.setText(u.getUsername());
        in.passwordTxt.setText("secret");
        // Sign-up refuses a form with username and password but no email or full name.
        in.signupButt.performClick();
        assertEquals("You must fill all the fields to Sign Up.", alertMessage());

        in.passwordTxt.setText("nope");
        in.loginButt.performClick();
        waitUntil("error", () -> alertMessage().equals("Invalid username/password."));
        assertFalse(in.isFinishing());
        // After the failed login the current user has no object id, so no one is logged in.
        assertEquals(null, ParseUser.getCurrentUser().getObjectId());
    }
}
