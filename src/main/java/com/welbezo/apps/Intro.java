/*
 * Lets a guest log in or sign up against Parse. Both buttons first reject empty fields with an
 * alert, then show the shared progress dialog, run the Parse call in the background and close the
 * dialog in the callback. On success the activity finishes, and the caller sees the new current
 * user. On failure the server's error message is shown and the form stays open for another try.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Log in / Sign up screen for guests. Success finishes it, back on the screen that opened it.
 */
public class Intro extends AppCompatActivity {

    /**
     * Keeps the activity as a Context so the anonymous listeners can pass it to the alert and
     * progress helpers.
     */
    Context ctx = this;

    //UI
    EditText usernameTxt, passwordTxt, emailTxt, fullnameTxt;
    Button loginButt, signupButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout has its own title, so the action bar is hidden. requireNonNull fails fast if
        // the theme has no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Fonts come from the static fields that the Application set in onCreate.
        TextView titleTxt = findViewById(R.id.inTitleTxt); titleTxt.setTypeface(Configurations.osBold);
        usernameTxt = findViewById(R.id.inUsernameTxt); usernameTxt.setTypeface(Configurations.osRegular);
        passwordTxt = findViewById(R.id.inPasswordTxt); passwordTxt.setTypeface(Configurations.osRegular);
        emailTxt = findViewById(R.id.inEmailTxt); emailTxt.setTypeface(Configurations.osRegular);
        fullnameTxt = findViewById(R.id.inFullnameTxt); fullnameTxt.setTypeface(Configurations.osRegular);
        loginButt = findViewById(R.id.inLoginButt); loginButt.setTypeface(Configurations.osBold);
        signupButt = findViewById(R.id.inSignupButt); signupButt.setTypeface(Configurations.osBold);

        // LOG IN BUTTON
        loginButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameTxt.getText().toString();
                String password = passwordTxt.getText().toString();
                // matches("") is true only for an empty string, so a value made only of spaces
                // passes this check.
                if (username.matches("") || password.matches("")) {
                    Configurations.simpleAlert("You must type your username and password to Log In.", ctx);
                    return;
                }
                // Must be followed by hideHUD in the callback, because the dialog cannot be
                // cancelled.
                Configurations.showHUD(ctx);
                ParseUser.logInInBackground(username, password, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        Configurations.hideHUD();
                        if (e == null) {
                            // On success Parse has already made this user the current user, so
                            // finishing is enough.
                            finish();
                        } else {
                            Configurations.simpleAlert(e.getMessage(), ctx);
                        }
                    }
                });
            }
        });

        // SIGN UP BUTTON
        signupButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameTxt.getText().toString();
                String password = passwordTxt.getText().toString();
                String email = emailTxt.getText().toString();
                String fullname = fullnameTxt.getText().toString();
                // All four fields must be non-empty; the server still checks username and email
                // for uniqueness.
                if (username.matches("") || password.matches("") || email.matches("") || fullname.matches("")) {
                    Configurations.simpleAlert("You must fill all the fields to Sign Up.", ctx);
                    return;
                }
                // A new user, since the current one is the unsaved automatic user
                ParseUser user = new ParseUser();
                user.setUsername(username);
                user.setPassword(password);
                user.setEmail(email);
                user.put(Configurations.USER_FULLNAME, fullname);
                // Starts the block list empty so later code can add to an existing array.
                user.put(Configurations.USER_HAS_BLOCKED, new ArrayList<String>());

                Configurations.showHUD(ctx);
                // The callback runs on the main thread, so it can change the UI directly.
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        Configurations.hideHUD();
                        if (e == null) {
                            finish();
                        } else {
                            Configurations.simpleAlert(e.getMessage(), ctx);
                        }
                    }
                });
            }
        });
    }
}
