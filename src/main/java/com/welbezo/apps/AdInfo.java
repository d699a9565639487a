/*
 * Shows one classified ad on a detail screen. The ad id arrives as the "objectID" intent extra; a
 * Parse pointer is built from it and fetched in the background. Only when that fetch succeeds does
 * the screen count a view, fill its text, image and map through showAdInfo, and attach the like,
 * photos, avatar, options and chat handlers. showAdInfo fills coords through setAdLocation before
 * asking the MapView for its map, so onMapReady can place the camera and marker there. Each
 * handler that needs the seller fetches the seller pointer again. Lifecycle calls are passed on to
 * the MapView, and price and shipping values are written to PrefHandler.
 */
package com.welbezo.apps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Detail activity that is also the map callback: getMapAsync(this) in showAdInfo leads to
 * onMapReady here, which reads the coords field set earlier in the same showAdInfo call.
 */
public class AdInfo extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * The activity itself, kept as a field so the anonymous listeners and Parse callbacks below
     * can pass a Context; inside those classes "this" would be the listener.
     */
    Context ctx  = this;

    // GUI
    ImageView adImage;
    Button optionsButt, likeButt, showPhotosButt, chatButt, backButt;
    TextView likesTxt, adTitletxt, adDateTxt, adViewsTxt, adPriceTxt, adLocationTxt, adDescriptionTxt, soldTxt, txtShipping;
    CircleImageView avatarImg;
    MapView mapView;
    /**
     * Assigned only in onMapReady, so it is null until the MapView has delivered its map.
     */
    GoogleMap gMap;
    /**
     * Handed to mapView.onCreate as the map view's saved state.
     */
    Bundle mBundle;
    RelativeLayout rel_shipping;

    // VARS
    ParseObject adObj;
    /**
     * Ad position built by setAdLocation from the ad's geo point; onMapReady and both tap handlers
     * read it, so it must be set before the map is requested.
     */
    LatLng coords;
    /**
     * Receives the ad's price and shipping amount as strings, written both in showAdInfo and in
     * onResume.
     */
    PrefHandler prefHandler;

    @Override
    protected void onStart(){
        super.onStart();

        if(Configurations.mustDismiss){

            Configurations.mustDismiss = false;
            AdInfo.this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_info);
        // A new screen has nothing to dismiss: a flag left by the edit screen is not for it.
        Configurations.mustDismiss = false;

        prefHandler = new PrefHandler(getApplicationContext());
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Initialize and Hide ActionBar
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the theme gives no support action bar, so this screen depends
        // on a theme that has one.
        Objects.requireNonNull(actionBar).hide();

        adImage = findViewById(R.id.adinfoImage);
        optionsButt = findViewById(R.id.adinfoOptionsButt); // applicable to each User
        likeButt = findViewById(R.id.adinfoLikeButt);
        likesTxt = findViewById(R.id.adinfoLikesTxt); likesTxt.setTypeface(Configurations.osRegular);
        avatarImg = findViewById(R.id.adinfoAvatarImg);
        showPhotosButt = findViewById(R.id.adinfoShowPhotosButt);
        adTitletxt = findViewById(R.id.adinfoAdTitletxt); adTitletxt.setTypeface(Configurations.osBold);
        adPriceTxt = findViewById(R.id.adinfoPriceTxt); adPriceTxt.setTypeface(Configurations.osBold);
        adDateTxt = findViewById(R.id.adinfoDateTxt); adDateTxt.setTypeface(Configurations.osRegular);
        adViewsTxt = findViewById(R.id.adinfoViewsTxt); adViewsTxt.setTypeface(Configurations.osRegular);
        adLocationTxt = findViewById(R.id.adinfoLocationTxt); adLocationTxt.setTypeface(Configurations.osRegular);
        adDescriptionTxt = findViewById(R.id.adinfoDescriptionTxt); adDescriptionTxt.setTypeface(Configurations.osRegular);
        chatButt = findViewById(R.id.adinfoChatButt); chatButt.setTypeface(Configurations.osBold);
        soldTxt = findViewById(R.id.adinfoSoldTxt); soldTxt.setTypeface(Configurations.osBold);
        backButt = findViewById(R.id.adinfoBackButt);
        txtShipping = findViewById(R.id.txtShipping);
        rel_shipping = findViewById(R.id.rel_shipping);

        mapView = findViewById(R.id.adinfoMapView);
        // Initialises the Maps SDK before map objects are used; BitmapDescriptorFactory in
        // onMapReady needs it.
        MapsInitializer.initialize(ctx);

        // The MapView must get onCreate here and onResume, onPause and onDestroy from this
        // activity's matching methods, or the map does not draw or release its resources.
        mapView.onCreate(mBundle);
        // Clips the map to its view outline, so a rounded background shape also rounds the map.
        mapView.setClipToOutline(true);

        // Get Intent
        String objectID = getIntent().getExtras().getString("objectID");

        // Creates a pointer that has only the class name and id; no field can be read from it
        // until the fetch below completes.
        adObj = ParseObject.createWithoutData(Configurations.ADS_CLASS_NAME, objectID);
        // The ad loads in the background. If the fetch fails, the error is shown, every setup
        // step in this block is skipped, and only the back button gets a listener.
        adObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
          @Override
          public void done(ParseObject object, ParseException e1) {
            if (e1 == null) {

            // Every time this view is shown, increment Ad views
            adObj.increment(Configurations.ADS_VIEWS, 1);
            adObj.saveInBackground();

            // Runs only after a successful fetch, since it reads the ad's fields directly.
            showAdInfo();

            // SHOW AD PHOTOS BTN
            showPhotosButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Launch intent to AdPhotos class
                    Intent intent = new Intent(ctx, AdPhotos.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("objectID", adObj.getObjectId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // LIKE BTN
            likeButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A current user without an objectId is treated as not logged in, and the tap
                    // opens Intro instead of changing likes.
                    if (ParseUser.getCurrentUser().getObjectId() != null) {
                        final ParseUser currentUser = ParseUser.getCurrentUser();

                        // Update the Ad 'likes' and 'liked by'
                        List<String> likes = adObj.getList(Configurations.ADS_LIKED_BY);

                        // If User has NOT liked this Ad, increment likes
                        if (!likes.contains(currentUser.getObjectId())) {

                            likes.add(currentUser.getObjectId());
                            adObj.put(Configurations.ADS_LIKED_BY, likes);
                            // Adds 1 to the likes counter, so 5 likes become 6 while the user's id
                            // joins the list; the unlike branch below reverses both.
                            adObj.increment(Configurations.ADS_LIKES);
                            adObj.saveInBackground();

                            // Update button background
                            likeButt.setBackgroundResource(R.drawable.liked_butt);

                            // Send Push Notification to 'Ad Owner' informing that someone just liked his ad
                            ParseObject sellerPointer = adObj.getParseObject(Configurations.ADS_SELLER_POINTER);
                            // The seller pointer has to be fetched before it can be cast to
                            // ParseUser and passed as the push target.
                            Objects.requireNonNull(sellerPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject user, ParseException e) {

                                    if(e == null){

                                        String username = currentUser.getString(Configurations.USER_FULLNAME);
                                        // With a user named Ann and an ad titled Bike, the seller
                                        // receives: Ann liked your Ad: 'Bike'.
                                        Configurations.sendPushNotification(username+" liked your Ad: '"+adObj.getString(Configurations.ADS_TITLE)+"'", (ParseUser) user, ctx);
                                    }

                                    else {
                                        Configurations.simpleAlert(e.getMessage(), ctx);
                                    }

                                }
                            });

                        }

                        // User must UNLIKE the Ad
                        else {

                            // Unlike mirrors the like step: the id is removed, the counter goes
                            // down by 1, e.g. 6 to 5, and the button goes back to its normal
                            // background.
                            likes.remove(currentUser.getObjectId());
                            adObj.put(Configurations.ADS_LIKED_BY, likes);
                            adObj.increment(Configurations.ADS_LIKES, -1);
                            adObj.saveInBackground();

                            likeButt.setBackgroundResource(R.drawable.like_butt);

                        }
                    }

                    else {

                        startActivity(new Intent(ctx, Intro.class));
                    }

                }
            });

            // AVATAR TAP
            avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The seller is fetched again on each tap so that its object id is available
                    // for the comparison and the intent.
                    ParseObject sellerPointer = adObj.getParseObject(Configurations.ADS_SELLER_POINTER);
                    Objects.requireNonNull(sellerPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject user, ParseException e) {

                            if(e == null){

                                if(ParseUser.getCurrentUser().getObjectId() != null) {

                                    ParseUser currentUser = ParseUser.getCurrentUser();
                                    // Check if CURRENT userID is equal to the AD owner
                                    if(!user.getObjectId().matches(currentUser.getObjectId())){

                                        // launch intent to the User Profile for the Ad seller
                                        Intent intent = new Intent(ctx, UserProfile.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("userID", user.getObjectId());
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                    }

                                    // Current User is the Ad seller
                                    else {

                                        // launch intent to the Account screen
                                        Intent intent = new Intent(ctx, Account.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isCurrentUser", true);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                    }
                                }

                                else {

                                    // launch intent to the User Profile for the Ad seller
                                    Intent intent = new Intent(ctx, UserProfile.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userID", user.getObjectId());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                            }

                            else {
                                Configurations.simpleAlert(e.getMessage(), ctx);
                            }
                        }
                    });

                }
            });

            // OPTIONS BTN
            optionsButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ParseUser.getCurrentUser().getObjectId() != null) {

                        final ParseUser currentUser = ParseUser.getCurrentUser();

                        ParseObject sellerPointer = adObj.getParseObject(Configurations.ADS_SELLER_POINTER);
                        Objects.requireNonNull(sellerPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(final ParseObject user, ParseException e) {

                                if(e == null){

                                    // Fill 'options' array according to if the current user is the Ad owner or not
                                    List<String> optionsList = new ArrayList<>();
                                    if(!user.getObjectId().matches(currentUser.getObjectId())){

                                        optionsList.add("Report Ad");

                                    }
                                    else {

                                        optionsList.add("Edit Ad");
                                        optionsList.add("Delete Ad");
                                    }

                                    optionsList.add("Share Ad");
                                    final CharSequence[] options = optionsList.toArray(new CharSequence[ 0 ]);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    builder.setTitle("Select option").setIcon(R.drawable.logo).setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // REPORT THIS AD
                                            if(options[i] == "Report Ad"){

                                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                                builder.setMessage("Are you sure you want to report this Ad?")
                                                        .setTitle(R.string.app_name)
                                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                // Reporting sets only the reported flag on the ad
                                                                // and saves it; nothing else changes on this screen.
                                                                adObj.put(Configurations.ADS_IS_REPORTED, true);
                                                                adObj.saveInBackground();

                                                                Configurations.simpleAlert("The Ad has been reported. Thanks", ctx);

                                                            }
                                                        })

                                                        .setNegativeButton("No", null)
                                                        .setCancelable(false)
                                                        .setIcon(R.drawable.logo);

                                                AlertDialog alert = builder.create();
                                                alert.show();

                                            }

                                            // EDIT THIS AD
                                            if(options[i] == "Edit Ad"){

                                                // Launch SELL EDIT STUFF class, sending the objectID of this Ad
                                                Intent intent = new Intent(ctx, SellEditStuff.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("objectID", adObj.getObjectId());
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                // This screen closes after the edit screen starts,
                                                // so returning from editing does not come back to
                                                // this instance.
                                                finish();
                                            }

                                            // DELETE THIS AD
                                            if(options[i] == "Delete Ad"){

                                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                                builder.setMessage("Are you sure you want to delete this Ad?")
                                                        .setTitle(R.string.app_name)
                                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                // The ad is deleted first; only on success are its
                                                                // chats searched and deleted, each with its own
                                                                // background delete whose result is not checked.
                                                                adObj.deleteInBackground(new DeleteCallback() {
                                                                    @Override
                                                                    public void done(ParseException e) {

                                                                        if(e == null){

                                                                            // Delete all Chats associated to this Ad
                                                                            ParseQuery chatsQuery = ParseQuery.getQuery(Configurations.CHATS_CLASS_NAME);
                                                                            // Chats are matched by their ad pointer field, using
                                                                            // the deleted ad as the value; this works because
                                                                            // the pointer still carries its object id.
                                                                            chatsQuery.whereEqualTo(Configurations.CHATS_AD_POINTER, adObj);
                                                                            chatsQuery.findInBackground(new FindCallback<ParseObject>() {
                                                                                @Override
                                                                                public void done(List<ParseObject> objects, ParseException e) {

                                                                                    if(e == null){

                                                                                        if(objects.size() != 0){

                                                                                            for(int i = 0; i < objects.size(); i++){
                                                                                                objects.get(i).deleteInBackground();
                                                                                            }
                                                                                        }

                                                                                    }
                                                                                    else {
                                                                                        // On a failed chat search the progress HUD is hidden
                                                                                        // and the error is shown.
                                                                                        Configurations.hideHUD();
                                                                                        Configurations.simpleAlert(e.getMessage(), ctx);
                                                                                    }
                                                                                }
                                                                            });

                                                                            // The success dialog is built right after the chat
                                                                            // search starts, not after it ends, so it appears
                                                                            // whether or not the chats have been found and
                                                                            // deleted yet.
                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                                                            builder.setMessage("Your Ad has been successfully deleted!")
                                                                                    .setTitle(R.string.app_name)
                                                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {

                                                                                            // OK opens Home; this activity is not finished here.
                                                                                            startActivity(new Intent(ctx, Home.class));
                                                                                        }
                                                                                    })

                                                                                    .setCancelable(false)
                                                                                    .setIcon(R.drawable.logo);

                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();
                                                                        }

                                                                        else {

                                                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                                                        }

                                                                    }
                                                                });

                                                            }
                                                        })

                                                        .setNegativeButton("Cancel", null)
                                                        .setCancelable(false)
                                                        .setIcon(R.drawable.logo);

                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }

                                            // SHARE THIS AD
                                            if(options[i] == "Share Ad"){

                                                // Share Ad image and Ad title
                                                Bitmap ic = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
                                                // getImageUri turns the bitmap into a Uri that the
                                                // receiving app can read as the image stream.
                                                Uri adImageUri = Configurations.getImageUri(ic, ctx);

                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setType("image/jpeg");
                                                intent.putExtra(Intent.EXTRA_STREAM, adImageUri);
                                                intent.putExtra(Intent.EXTRA_TEXT, "Look what I've just found on "+ getString(R.string.app_name) +" - "+ adObj.getString(Configurations.ADS_TITLE) +" - posted by "+ user.getString(Configurations.USER_FULLNAME));
                                                startActivity(Intent.createChooser(intent, "Share on..."));

                                            }

                                        }
                                    }).setNegativeButton("Cancel", null);

                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }
                                else {
                                    Configurations.simpleAlert(e.getMessage(), ctx);
                                }

                            }
                        });

                    }
                    else {

                        startActivity(new Intent(ctx, Intro.class));
                    }

                }
            });

            // CHAT BTN
            chatButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ParseUser.getCurrentUser().getObjectId() != null) {
                        final ParseUser currentUser = ParseUser.getCurrentUser();

                        ParseObject sellerPointer = adObj.getParseObject(Configurations.ADS_SELLER_POINTER);
                        Objects.requireNonNull(sellerPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject user, ParseException e) {

                                if(e == null){

                                    // The seller's blocked list holds user object ids; if it
                                    // contains the current user's id, chat is refused with an
                                    // alert instead of opening Messages.
                                    List<String> blockedUsers = user.getList(Configurations.USER_HAS_BLOCKED);
                                    boolean isBlocked = blockedUsers.contains(currentUser.getObjectId());
                                    if (isBlocked){

                                        Configurations.simpleAlert(user.getString(Configurations.USER_FULLNAME)+" has blocked you, you can no longer chat with this User.", ctx);

                                    }

                                    else{

                                        // Launch intent to the Chat Screen with intent extras
                                        Intent intent = new Intent(ctx, Messages.class);
                                        Bundle bundle = new Bundle();
                                        // Messages receives both the ad id and the seller's id.
                                        bundle.putString("objectID", adObj.getObjectId());
                                        bundle.putString("userID", user.getObjectId());
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                    }
                                }
                                else {
                                    Configurations.simpleAlert(e.getMessage(), ctx);
                                }

                            }
                        });

                    }
                    else {

                        startActivity(new Intent(ctx, Intro.class));
                    }

                }
            });

            } else {
                Configurations.simpleAlert(e1.getMessage(), ctx);
            }
          }
        });

        // BACK BUTT
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sets noReload before closing so that a screen reading the flag can skip
                // reloading when this one closes.
                Configurations.noReload = true;

                AdInfo.this.finish();
            }
        });

    }

    /**
     * Fills every view from the already fetched ad; it must be called only after adObj has data.
     * Offline, it shows an alert and fills nothing, leaving the map unrequested.
     */
    void showAdInfo(){

        // Check if Internet connection is available
        if(!Configurations.isInternetConnectionAvailable(ctx)){

            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
        }

        else {

            if (ParseUser.getCurrentUser().getObjectId() != null) {
                final ParseUser currentUser = ParseUser.getCurrentUser();

                // Sets the like button's starting look: the filled background only when the
                // current user's id is in the liked-by list.
                List<String> likes = adObj.getList(Configurations.ADS_LIKED_BY);
                boolean iLikeThis = likes.contains(currentUser.getObjectId());
                if (iLikeThis) {

                    likeButt.setBackgroundResource(R.drawable.liked_butt);
                }
            }

            // Fetch the seller the ad object has as pointer
            ParseObject sellerPointer = adObj.getParseObject(Configurations.ADS_SELLER_POINTER);
            // The seller is fetched in the background, so the avatar and the owner check for the
            // chat button finish after the rest of this method.
            Objects.requireNonNull(sellerPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject user, ParseException e) {

                    if(e == null){

                        // Set the User avatar
                        Configurations.getParseImage(avatarImg, user, Configurations.USER_AVATAR);

                        // Hide CHAT BUTT if the current user is the Ad seller
                        if(ParseUser.getCurrentUser().getObjectId() == null){

                            // Do nothing

                        }
                        else {

                            // The chat button is hidden for the seller, using the same id
                            // comparison as the avatar handler; it can also be hidden by the sold
                            // check below.
                            if(ParseUser.getCurrentUser().getObjectId().matches(user.getObjectId())){

                                chatButt.setVisibility(View.INVISIBLE);

                            }
                        }
                    }

                    else {
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }
                }
            });

            // If Ad is sold, then show the 'SOLD' label and hide the CHAT BUTT
            boolean sold = adObj.getBoolean(Configurations.ADS_IS_SOLD);
            // A sold ad shows the SOLD label and hides chat for everyone; an unsold ad only hides
            // the label and leaves chat as the seller check sets it.
            if(sold){

                soldTxt.setVisibility(View.VISIBLE);
                chatButt.setVisibility(View.INVISIBLE);

            }

            else {

                soldTxt.setVisibility(View.INVISIBLE);
            }

            // Ad main picture
            Configurations.getParseImage(adImage, adObj, Configurations.ADS_IMAGE1);

            // Ad title
            adTitletxt.setText(adObj.getString(Configurations.ADS_TITLE));

           // Show Ad price and add 'Negotiable' tag if the Ad is negotiable
            if(adObj.getBoolean(Configurations.ADS_IS_NEGOTIABLE)){

                // With currency "$" and price 120 the label reads "$ 120 - Negotiable"; without
                // the flag it reads "$ 120".
                adPriceTxt.setText(adObj.getString(Configurations.ADS_CURRENCY)+" "+adObj.getInt(Configurations.ADS_PRICE)+" - Negotiable");
                // Both branches store the same price.
                prefHandler.setMainPrice(String.valueOf(adObj.getInt(Configurations.ADS_PRICE)));
            }
            else {

                adPriceTxt.setText(adObj.getString(Configurations.ADS_CURRENCY)+" "+adObj.getInt(Configurations.ADS_PRICE));
                prefHandler.setMainPrice(String.valueOf(adObj.getInt(Configurations.ADS_PRICE)));
            }

            // Shipping info shows only when the shipping flag is set. An amount of 0 reads "Ships
            // for FREE"; 15 in "$" reads "Ships for $ 15". Without the flag the shipping row is
            // removed from the layout.
            if(adObj.getBoolean(Configurations.ADS_ISSHIPPING)) {

                if (adObj.getInt(Configurations.ADS_SHIPPING) == 0) {
                    txtShipping.setText("Ships for FREE");
                    prefHandler.setShippingPrice(String.valueOf(adObj.getInt(Configurations.ADS_SHIPPING)));
                } else {
                    txtShipping.setText("Ships for " + adObj.getString(Configurations.ADS_CURRENCY) + " " + adObj.getInt(Configurations.ADS_SHIPPING));
                    prefHandler.setShippingPrice(String.valueOf(adObj.getInt(Configurations.ADS_SHIPPING)));
                    Log.i("KKK-->", "ADINFO-->ELSE MAIN==>" + adObj.getInt(Configurations.ADS_SHIPPING));
                }
            }else {
                rel_shipping.setVisibility(View.GONE);
            }


            Log.i("CHECK-->","ISSOLD==>"+sold);

            // A sold ad loses the shipping row even when shipping is on, because this runs after
            // the block above.
            if(sold){

                rel_shipping.setVisibility(View.GONE);

            }


            // Ad date created
            adDateTxt.setText(Configurations.timeAgoSinceDate(adObj.getCreatedAt()));

            // Ad views
            int theViews = adObj.getInt(Configurations.ADS_VIEWS);
            // Large counters are shortened by roundLargeNumber before display; likes below use the
            // same helper.
            adViewsTxt.setText(Configurations.roundLargeNumber(theViews));

            // Ad likes
            int theLikes = adObj.getInt(Configurations.ADS_LIKES);
            likesTxt.setText(Configurations.roundLargeNumber(theLikes));

            // Ad description
            adDescriptionTxt.setText(adObj.getString(Configurations.ADS_DESCRIPTION));

            // Get the Ad's address by its coordinates
            setAdLocation();

            mapView.getMapAsync(this);

        }
    }

    /**
     * Reads the ad's geo point into coords and asks the platform Geocoder for one address. The
     * lookup runs synchronously on the calling thread, and the label is locality and country name
     * joined by a comma.
     */
    void setAdLocation(){

        ParseGeoPoint adLocation = adObj.getParseGeoPoint(Configurations.ADS_LOCATION);
        double lat = adLocation.getLatitude();
        double lon = adLocation.getLongitude();
        coords = new LatLng(lat, lon);

        Geocoder gaddress = new Geocoder(ctx, Locale.getDefault());
        List<Address> addresses = null;
        try {

            // One result is enough, since only the first address is shown.
            addresses = gaddress.getFromLocation(coords.latitude, coords.longitude, 1);
            // Availability is checked after the lookup; an unavailable geocoder, an empty result
            // and an IOException all give the same alert and leave the location text as it was.
            if(Geocoder.isPresent()){

                if(addresses != null && !addresses.isEmpty()){

                    Address address = addresses.get(0);
                    String addressLabel = address.getLocality()+", "+address.getCountryName();
                    adLocationTxt.setText(addressLabel);
                }
                else
                {


                    Configurations.simpleAlert("The geocoder for your selected location is not present. Try a new search in the Map screen.", ctx);
                }
            }
            else
            {

                Configurations.simpleAlert("The geocoder for your selected location is not present. Try a new search in the Map screen.", ctx);

            }

        } catch (IOException e) {
            Configurations.simpleAlert("The geocoder for your selected location is not present. Try a new search in the Map screen.", ctx);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        Log.i(Configurations.TAG, "COORDS ON MAP READY: "+coords);

        // setMyLocationEnabled needs one of the location permissions, so it runs only when fine
        // or coarse location is granted. The camera move, marker and tap handlers need neither.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap.setMyLocationEnabled(false); // false hides the blue dot on the map
        }

        // Disable scroll movement of the map
        gMap.getUiSettings().setScrollGesturesEnabled(false);

        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The camera first jumps to the ad position, then animates to zoom level 9 around it.
        gMap.moveCamera(CameraUpdateFactory.newLatLng(coords));
        gMap.animateCamera(CameraUpdateFactory.zoomTo(9));

        // The pin drawable is looked up by its name at run time; getIdentifier returns 0 if no
        // drawable named pin_icon2 exists.
        int iconResource = getResources().getIdentifier("pin_icon2", "drawable", this.getPackageName());
        gMap.addMarker(new MarkerOptions()
                .position(coords)
                .icon(BitmapDescriptorFactory.fromResource(iconResource))
        );

        // When tapping on the map
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                // Open Google Maps with the passed coordinates
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", coords.latitude, coords.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);

            }
        });

        // When tapping on marker
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {


                // Open Google Maps with the passed coordinates
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", coords.latitude, coords.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);

                // Returning true marks the tap as handled, so the map does not run its default
                // marker behaviour, such as centring on the marker or showing an info window.
                return true;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // The ad loads in the background, so the first onResume may come before its data. The
        // price and shipping are read from this ad, not from the values another ad stored in
        // prefHandler.
        if (!adObj.isDataAvailable()) return;
        try {
            // getInt yields 0 for a missing number, so an ad with no shipping amount is shown as
            // shipping for free.
            String shipping = String.valueOf(adObj.getInt(Configurations.ADS_SHIPPING));
            String price = String.valueOf(adObj.getInt(Configurations.ADS_PRICE));

            Log.i("KKK-->","ADINFO-->"+shipping);

            if (adObj.getBoolean(Configurations.ADS_IS_NEGOTIABLE)) {

                adPriceTxt.setText(adObj.getString(Configurations.ADS_CURRENCY) + " " + price + " - Negotiable");
            } else {

                adPriceTxt.setText(adObj.getString(Configurations.ADS_CURRENCY) + " " + price);
            }
            // A shipping price of "0" means free shipping and is stored as "0". Any other value is
            // shown and stored as this ad's own shipping amount.
            if (shipping.equals("0")) {

                txtShipping.setText("Ships for FREE");
                prefHandler.setShippingPrice("0");
                Log.i("KKK-->","ADINFO-->IF==>"+adObj.getInt(Configurations.ADS_SHIPPING));
            } else {
                txtShipping.setText("Ships for " + adObj.getString(Configurations.ADS_CURRENCY) + " " + shipping);
                prefHandler.setShippingPrice(String.valueOf(adObj.getInt(Configurations.ADS_SHIPPING)));
                Log.i("KKK-->","ADINFO-->ELSE==>"+adObj.getInt(Configurations.ADS_SHIPPING));
            }
        }catch (NullPointerException e){
            // A NullPointerException inside the refresh is only printed, and the remaining label
            // updates are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
