/*
 * Edits the logged-in user's profile and app settings. onCreate loads the full name, bio and
 * avatar from the current ParseUser. The push switch writes both Configurations.allowPush and the
 * stored "allowPush" preference. Tapping the avatar offers camera or gallery and starts
 * ImagePickerActivity with a square crop; onActivityResult shows the returned image and sets
 * avatarPicked. Save puts the text fields on the user, passes the avatar along only when
 * avatarPicked is set, and saves in the background behind a HUD. Log out clears the task and
 * starts Home.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Objects;

/**
 * Edit profile (full name, bio, avatar), push preference and log out.
 */
public class Settings extends AppCompatActivity {

    Context ctx = this;

    //UI
    EditText fullnameTxt, bioTxt;
    CircleImageView avatarImg;
    Switch pushSwitch;
    Button saveButt, logoutButt, backButt;

    // VARS
    boolean avatarPicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Objects.requireNonNull(getSupportActionBar()).hide();

        fullnameTxt = findViewById(R.id.setFullnameTxt); fullnameTxt.setTypeface(Configurations.osRegular);
        bioTxt = findViewById(R.id.setBioTxt); bioTxt.setTypeface(Configurations.osRegular);
        avatarImg = findViewById(R.id.setAvatarImg);
        pushSwitch = findViewById(R.id.setPushSwitch); pushSwitch.setTypeface(Configurations.osRegular);
        saveButt = findViewById(R.id.setSaveButt); saveButt.setTypeface(Configurations.osBold);
        logoutButt = findViewById(R.id.setLogoutButt); logoutButt.setTypeface(Configurations.osBold);
        backButt = findViewById(R.id.setBackButt);

        // SHOW USER INFO
        final ParseUser currentUser = ParseUser.getCurrentUser();
        fullnameTxt.setText(currentUser.getString(Configurations.USER_FULLNAME));
        bioTxt.setText(currentUser.getString(Configurations.USER_BIO));
        Configurations.getParseImage(avatarImg, currentUser, Configurations.USER_AVATAR);

        // PUSH SWITCH
        pushSwitch.setChecked(Configurations.prefs.getBoolean("allowPush", false));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the in-memory flag and the preference together, so the running app and
                // later launches agree. apply() writes to disk asynchronously.
                Configurations.allowPush = isChecked;
                Configurations.prefs.edit().putBoolean("allowPush", isChecked).apply();
            }
        });

        // AVATAR TAP
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the dialog choice onto launchImagePicker's option codes: camera is 0 and
                // gallery is 1.
                ImagePickerActivity.showImagePickerOptions(ctx, new ImagePickerActivity.PickerOptionListener() {
                    @Override
                    public void onTakeCameraSelected() { launchImagePicker(0); }

                    @Override
                    public void onChooseGallerySelected() { launchImagePicker(1); }
                });
            }
        });

        // SAVE BUTTON
        saveButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are put on the local user object only; nothing reaches the backend
                // until saveInBackground below.
                currentUser.put(Configurations.USER_FULLNAME, fullnameTxt.getText().toString());
                currentUser.put(Configurations.USER_BIO, bioTxt.getText().toString());
                if (avatarPicked) {
                    Configurations.saveParseImage(avatarImg, currentUser, Configurations.USER_AVATAR);
                }
                // The HUD shows before the asynchronous save, and the callback hides it whether
                // the save succeeds or fails.
                Configurations.showHUD(ctx);
                currentUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        Configurations.hideHUD();
                        if (e == null) {
                            Configurations.simpleAlert("Your Profile has been updated!", ctx);
                        } else {
                            Configurations.simpleAlert(e.getMessage(), ctx);
                        }
                    }
                });
            }
        });

        // LOGOUT BUTTON
        logoutButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configurations.showHUD(ctx);
                // The callback ignores e, so the app goes to Home even if logging out reports an
                // error.
                ParseUser.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        Configurations.hideHUD();
                        Intent intent = new Intent(ctx, Home.class);
                        // CLEAR_TASK together with NEW_TASK makes Home the only activity in a
                        // fresh task, so Back can't return to screens of the user who logged out.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

        // BACK BUTTON
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });
    }

    // 0 = camera, 1 = gallery
    void launchImagePicker(int option) {
        Intent intent = new Intent(ctx, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", option);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, SellEditStuff.REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing result intent.
        if (requestCode == SellEditStuff.REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // The picker returns the image as a Uri under "path", and getBitmap loads it from the
            // content resolver.
            Uri uri = data.getParcelableExtra("path");
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                avatarImg.setImageBitmap(bitmap);
                avatarPicked = true;
            } catch (IOException e) {
                // On a read failure avatarPicked keeps its old value, so Save doesn't send an
                // avatar picked in this attempt.
                Configurations.simpleAlert(e.getMessage(), ctx);
            }
        }
    }
}
