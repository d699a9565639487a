/*
 * Bootstraps the app process and holds the state every screen shares. onCreate connects the Parse
 * SDK using the server id, key and URL from string resources, turns on automatic users, then opens
 * the preferences and loads the three Open Sans typefaces that screens read from the static
 * fields. The public static fields are the backend class and column names, default filters, and
 * values one screen leaves for another. The static helpers share one progress dialog reference, so
 * showHUD and hideHUD work as a pair across activities. sendPushNotification records a
 * Notifications row and can also call a Cloud Code function.
 */
package com.welbezo.apps;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The application: connects to the Parse backend named in the app's settings, loads the fonts and
 * preferences, and holds the app's shared state, its class and column names and small helpers.
 */
public class Configurations extends Application {
    /**
     * Prefix for the Log.i calls in sendPushNotification.
     */
    public static String TAG = "log-";

    // COLORS
    public static String MAIN_COLOR = "#e45c41";
    public static String LIGHT_GREY = "#eeeeee";

    // DEFAULT LOCATION: New York, USA
    public static LatLng DEFAULT_LOCATION = new LatLng(40.7127837, -74.0059413);

    public static String[] categoriesArray = {"Electronics", "Fashion", "Home", "Vehicles", "Sports", "Books", "Toys", "Other"};

    public static String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // SHARED STATE
    public static Location chosenLocation = null;
    /**
     * Filter and search defaults kept in statics so they survive moving between activities: a 50
     * km radius, no category, a 0 to 0 price range and "Newest" ordering.
     */
    public static int distanceInKm = 50;
    public static String selectedCategory = "";
    public static int priceFrom = 0;
    public static int priceTo = 0;
    public static String sortBy = "Newest";
    public static boolean mustDismiss = false;
    public static boolean noReload = false;
    public static boolean allowPush = false;
    /**
     * Mutable list of bitmaps held in static state, so whatever adds to it must also clear it.
     */
    public static List<Bitmap> photosArray = new java.util.ArrayList<>();
    /**
     * Stays null until onCreate runs, so nothing may read it from a static initializer.
     */
    public static SharedPreferences prefs;
    /**
     * Filled in onCreate, so they are ready before any activity calls setTypeface with them.
     */
    public static Typeface osRegular, osSemibold, osBold;

    // USER CLASS
    public static String USER_CLASS_NAME = "_User";
    /**
     * These strings must match the column names on the Parse server exactly, because every get,
     * put and query goes through them.
     */
    public static String USER_USERNAME = "username";
    public static String USER_FULLNAME = "fullName";
    public static String USER_AVATAR = "avatar";
    public static String USER_BIO = "bio";
    public static String USER_EMAIL_VERIFIED = "emailVerified";
    public static String USER_HAS_BLOCKED = "hasBlocked";

    // ADS CLASS
    public static String ADS_CLASS_NAME = "Ads";
    public static String ADS_SELLER_POINTER = "sellerPointer";
    public static String ADS_TITLE = "title";
    public static String ADS_PRICE = "price";
    public static String ADS_CURRENCY = "currency";
    public static String ADS_CATEGORY = "category";
    public static String ADS_LOCATION = "location";
    public static String ADS_DESCRIPTION = "description";
    /**
     * An ad holds up to five photos, one ParseFile per column.
     */
    public static String ADS_IMAGE1 = "image1";
    public static String ADS_IMAGE2 = "image2";
    public static String ADS_IMAGE3 = "image3";
    public static String ADS_IMAGE4 = "image4";
    public static String ADS_IMAGE5 = "image5";
    public static String ADS_VIEWS = "views";
    public static String ADS_IS_NEGOTIABLE = "isNegotiable";
    public static String ADS_LIKES = "likes";
    public static String ADS_LIKED_BY = "likedBy";
    public static String ADS_KEYWORDS = "keywords";
    public static String ADS_IS_REPORTED = "isReported";
    public static String ADS_IS_SOLD = "isSold";
    public static String ADS_FOLLOWED_BY = "followedBy";
    public static String ADS_SHIPPING = "shipping";
    public static String ADS_ISSHIPPING = "isShipping";
    /**
     * createdAt is Parse's built-in timestamp, so it can be used to sort without being written.
     */
    public static String ADS_CREATED_AT = "createdAt";

    // FOLLOW CLASS
    public static String FOLLOW_CLASS_NAME = "Follow";
    public static String FOLLOW_CURRENT_USER = "currentUser";
    public static String FOLLOW_IS_FOLLOWING = "isFollowing";

    // CHATS CLASS
    public static String CHATS_CLASS_NAME = "Chats";
    /**
     * Shared with MESSAGES_CHAT_ID: one chatID value ties a Chats row to all Messages rows of the
     * same conversation.
     */
    public static String CHATS_ID = "chatID";
    public static String CHATS_SENDER = "sender";
    public static String CHATS_RECEIVER = "receiver";
    public static String CHATS_AD_POINTER = "adPointer";
    /**
     * Array of user object ids for users who removed the chat from their list; the row itself
     * stays.
     */
    public static String CHATS_DELETED_BY = "deletedBy";

    // MESSAGES CLASS
    public static String MESSAGES_CLASS_NAME = "Messages";
    public static String MESSAGES_CHAT_ID = "chatID";
    public static String MESSAGES_SENDER = "sender";
    public static String MESSAGES_RECEIVER = "receiver";
    public static String MESSAGES_AD_POINTER = "adPointer";
    public static String MESSAGES_MESSAGE = "message";
    /**
     * queryMessages sorts ascending on this so the oldest message is listed first.
     */
    public static String MESSAGES_CREATED_AT = "createdAt";

    // NOTIFICATIONS CLASS
    public static String NOTIFICATIONS_CLASS_NAME = "Notifications";
    public static String NOTIFICATIONS_CURRENT_USER = "currentUser";
    public static String NOTIFICATIONS_OTHER_USER = "otherUser";
    public static String NOTIFICATIONS_TEXT = "text";
    public static String NOTIFICATIONS_CREATED_AT = "createdAt";

    /**
     * The one progress dialog on screen; static so a callback on any screen can close it.
     */
    static ProgressDialog hud;

    @Override
    public void onCreate() {
        super.onCreate();

        // PARSE BACKEND, from the app's settings
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build()
        );
        // After this, ParseUser.getCurrentUser() returns an anonymous local user even before
        // login, so callers get an object rather than null.
        ParseUser.enableAutomaticUser();

        // Private preferences file named after the package.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // FONTS
        osRegular = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        osSemibold = Typeface.createFromAsset(getAssets(), "font/OpenSans-Semibold.ttf");
        osBold = Typeface.createFromAsset(getAssets(), "font/OpenSans-Bold.ttf");
    }

    public static boolean isInternetConnectionAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, and that case counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * Passing a null listener to the OK button means a tap only dismisses the dialog.
     */
    public static void simpleAlert(String mess, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(mess)
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.logo)
                .show();
    }

    public static void showHUD(Context ctx) {
        // Closes any dialog still open first, so the static reference never loses track of a
        // visible dialog.
        hideHUD();
        hud = new ProgressDialog(ctx);
        hud.setMessage("Please wait...");
        // The user cannot dismiss it, so every callback path that follows showHUD has to call
        // hideHUD.
        hud.setCancelable(false);
        hud.show();
    }

    public static void hideHUD() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }

    /**
     * Loads the image asynchronously. An empty column, a download error or bytes that do not
     * decode leave the view as it was.
     */
    public static void getParseImage(final ImageView imgView, ParseObject parseObj, String columnName) {
        ParseFile fileObject = parseObj.getParseFile(columnName);
        if (fileObject != null) {
            fileObject.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException error) {
                    if (error == null && data != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bmp != null) imgView.setImageBitmap(bmp);
                    }
                }
            });
        }
    }

    public static void saveParseImage(ImageView imgView, ParseObject parseObj, String columnName) {
        // Precondition: the view must hold a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        // Only puts the file on the object; the caller still has to save parseObj for it to
        // upload.
        parseObj.put(columnName, new ParseFile("image.jpg", stream.toByteArray()));
    }

    public static Uri getImageUri(Bitmap inImage, Context ctx) {
        // Writes the bitmap into the shared MediaStore images collection and returns a content Uri
        // pointing to it.
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), inImage, "image", null);
        return Uri.parse(path);
    }

    public static String timeAgoSinceDate(Date date) {
        // Elapsed whole seconds. A future date gives a negative number and so also counts as "just
        // now".
        long seconds = (new Date().getTime() - date.getTime()) / 1000;
        if (seconds < 60) return "just now";
        String[] units = {"minute", "hour", "day", "month", "year"};
        long[] sizes = {60, 3600, 86400, 2592000, 31536000};
        // Tries units from the largest down and returns at the first one that fits at least once.
        // Example: 7200 seconds gives 0 years, 0 months and 0 days, then 2 hours, so the result is
        // "2 hours ago". Months are 30 days and years 365.
        for (int i = units.length - 1; i >= 0; i--) {
            long n = seconds / sizes[i];
            if (n >= 1) return n + " " + units[i] + (n > 1 ? "s" : "") + " ago";
        }
        // Not reached when seconds is 60 or more, because the minute unit always gives n ≥ 1.
        return "just now";
    }

    public static String roundLargeNumber(int number) {
        if (number < 1000) return String.valueOf(number);
        // The exponent is the power of 1000 found by taking a log. Example: 2,500,000 gives log ≈
        // 2.13, so exp is 2, and 2.5 with suffix index 1 gives "2.5M". Likewise 1500 gives "1.5K".
        int exp = (int) (Math.log(number) / Math.log(1000));
        // Locale.US keeps the decimal point as "." whatever the device locale is.
        return String.format(java.util.Locale.US, "%.1f%c", number / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    public static void sendPushNotification(final String message, ParseUser user, Context ctx) {
        // SAVE THE NOTIFICATION that NotificationsScreen lists
        ParseObject nObj = new ParseObject(NOTIFICATIONS_CLASS_NAME);
        nObj.put(NOTIFICATIONS_CURRENT_USER, ParseUser.getCurrentUser());
        nObj.put(NOTIFICATIONS_OTHER_USER, user);
        nObj.put(NOTIFICATIONS_TEXT, message);
        nObj.saveInBackground();

        // The remote push happens only when allowPush is set. The server function "pushAndroid"
        // receives the receiver's object id and the text.
        if (allowPush) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("receiverId", user.getObjectId());
            params.put("message", message);
            ParseCloud.callFunctionInBackground("pushAndroid", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    // The result is only logged, so the caller never learns whether delivery
                    // failed.
                    if (e == null) Log.i(TAG, "PUSH SENT TO: " + result);
                    else Log.i(TAG, "PUSH ERROR: " + e.getMessage());
                }
            });
        }
    }
}
