/*
 * Runs one screen that either creates a sale ad or edits an existing one stored as a Parse object;
 * which one depends on whether an "objectID" extra arrives. onCreate wires the form, the five
 * photo slots, location, category, shipping, sold and delete controls. The sell button validates
 * the form, copies every field onto adObj and saves it, then adds follower ids to the ad and sends
 * each follower a push. Photos arrive through onActivityResult from a multi-image picker (code
 * 200) or an ImagePickerActivity round trip (REQUEST_IMAGE), and fill the slots in order while
 * prefHandler keeps the attached count. The ad's place lives in the shared
 * Configurations.chosenLocation, and the shared mustDismiss flag makes onStart close this screen.
 */
package com.welbezo.apps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.welbezo.apps.MultiplePhotopic.CustomGallery;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import static com.welbezo.apps.Configurations.*;

// MAIN - SELL STUFF SCREEN
public class SellEditStuff extends AppCompatActivity implements LocationListener {
    
    // DESIGN
    Button dismissButt, sellButt;
    TextView titleTxt, priceTxt;
    EditText adTitleTxt, adPriceTxt, descriptionTxt;
    HorizontalScrollView sesPhotosScrollView;
    LinearLayout photosLayout;
    ImageView photo1Butt, photo2Butt, photo3Butt, photo4Butt, photo5Butt;
    Button locationButt, categoryButt, markAsSoldButt, deleteItemButt;
    Button linchoosephoto;
    Switch negotiableSwitch;
    EditText adCurrencyTxt;
    Switch switchshipping;
    TextView txtShipping;
    EditText edtShippingPrice;
    ImageView ssimage;

    /**
     * The activity itself, used as the context for every dialog, alert and HUD call in this class.
     */
    Context ctx = this;

    /**
     * Holds the five slot views in display order, so a slot's list index is also its tag, its
     * photoID and, plus one, the number in its image key.
     */
    List<ImageView> photoButtons = new ArrayList<>();

    /**
     * Index (0 to 4) of the slot last tapped or last loaded by showItemDetails.
     * showPhotosInButtons reads it to decide which following slot to open, and a cancelled
     * REQUEST_IMAGE result lowers it by one.
     */
    int photoID = 0;
    /**
     * Saved as ADS_IS_NEGOTIABLE. The switch listener flips it on each change, and showItemDetails
     * replaces it with the stored value when editing.
     */
    boolean isNegotiable = true;

    /**
     * Slot indexes that already hold a stored photo. Only showItemDetails fills it, in slot order;
     * its size becomes the photo count, and showPhotosInButtons checks whether the next index is
     * in it.
     */
    List<Integer> photoAttachedIDs = new ArrayList<>();

    LocationManager locationManager;
    /**
     * Latest device fix, from the last known location or the first update. setAdLocation copies it
     * into chosenLocation only while no place has been chosen.
     */
    Location adLocation;

    String category = ""; // STORES THE SELECTED AD's CATEGORY FROM CATEGORIES BUTTON
    String objectID; // STORES THE AD's objectId PASSED VIA INTENT

    /**
     * The ad being written: a fetched pointer when editing, a fresh object when creating. Every
     * button handler below writes to and saves this same object.
     */
    ParseObject adObj;

    boolean isSold = false;

    Uri imageURI;

    /**
     * Keeps the number of attached photos (getDataUriSize / setDataUriSize) together with the last
     * saved price and shipping price. The count decides which slot new photos go to, whether the
     * picker may open, and how many slots the save uploads.
     */
    PrefHandler prefHandler;

    /**
     * Shipping choice from selectDialog: 0 means a typed amount, 1 means free. It starts at 0, so
     * an edited ad that never opens the dialog is read from the amount field.
     */
    int chooseOption;

    File file;

    /**
     * isshipping follows the switch clicks and is only logged; the save step reads
     * switchshipping.isChecked() itself. isEdit becomes true when an edited ad has free shipping.
     */
    boolean isshipping = false;
    boolean isEdit = false;

    @Override
    protected void onStart()
    {
        super.onStart();

        // DISMISS
        if (Configurations.mustDismiss)
        {
            // Cleared before finishing, so the flag closes only one screen start.
            Configurations.mustDismiss = false;

            finish();
        }

        // GET CURRENT LOCATION (IF NEW)
        if (Configurations.chosenLocation == null)
        {
            // No place yet, so look for a device fix. Until chosenLocation is set, the sell button
            // refuses to save.
            getCurrentLocation();
        }
        // KEEP IT (IF SELECTED BY USER)
        else
        {
            // A place already exists, from the map, a device fix or the edited ad. Only the
            // location button label is refreshed, and this also happens each time the screen comes
            // back from the map screen.
            setAdLocation();
        }
    }

    /**
     * Stops the location updates asked for in getCurrentLocation when no fix came before the
     * screen left the front; onStart asks again while chosenLocation is still null.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Both lists are rebuilt empty on each onActivityResult. dataT gets one CustomGallery per
     * picked path, and dataTUri gets the matching file Uris in the same order.
     */
    ArrayList<CustomGallery> dataT;
    ArrayList<Uri> dataTUri;

    /**
     * A missing "objectID" extra opens the new-ad screen, and a present one opens the edit screen
     * for that ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_edit_stuff);
        // A new screen has nothing to dismiss: a flag left by an earlier edit is not for it.
        Configurations.mustDismiss = false;

        Utils.isLocation = false;

        // DESIGN
        prefHandler = new PrefHandler(getApplicationContext());

        sesPhotosScrollView = findViewById(R.id.sesPhotosScrollView);

        // Locks portrait and hides the action bar. requireNonNull throws if the theme supplies no
        // action bar.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Objects.requireNonNull(getSupportActionBar()).hide();

        titleTxt = findViewById(R.id.sesTitleTxt);

        // PHOTO TAB
        photosLayout = findViewById(R.id.sesPhotosLayout);
        dismissButt = findViewById(R.id.sesDismissButt);
        sellButt = findViewById(R.id.sesSellButt);
        sellButt.setTypeface(Configurations.osSemibold);
        photo1Butt = findViewById(R.id.sesPhoto1Butt);
        photo2Butt = findViewById(R.id.sesPhoto2Butt);
        photo3Butt = findViewById(R.id.sesPhoto3Butt);
        photo4Butt = findViewById(R.id.sesPhoto4Butt);
        photo5Butt = findViewById(R.id.sesPhoto5Butt);

        // DETAILS TAB
        adTitleTxt = findViewById(R.id.sesAdTitleTxt);
        txtShipping = findViewById(R.id.txtShipping);
        linchoosephoto= findViewById(R.id.linchoosephoto);
        edtShippingPrice= findViewById(R.id.edtShippingPrice);

        adTitleTxt.setTypeface(Configurations.osRegular);
        priceTxt = findViewById(R.id.sesPriceTxt);
        adPriceTxt = findViewById(R.id.sesAdPriceTxt);
        adPriceTxt.setTypeface(Configurations.osRegular);
        negotiableSwitch = findViewById(R.id.sesNegotiableSwitch);

        switchshipping = findViewById(R.id.sesShippingSwitch);
        adCurrencyTxt = findViewById(R.id.sesAdCurrencyTxt);

        descriptionTxt = findViewById(R.id.sesDescriptionTxt);
        descriptionTxt.setTypeface(Configurations.osRegular);
        locationButt = findViewById(R.id.sesLocationButt);
        locationButt.setTypeface(Configurations.osRegular);
        categoryButt = findViewById(R.id.sesCategoryButt);
        categoryButt.setTypeface(Configurations.osRegular);
        markAsSoldButt = findViewById(R.id.sesMarkAsSoldButt);
        markAsSoldButt.setTypeface(Configurations.osBold);
        deleteItemButt = findViewById(R.id.sesdeleteItemButt);
        deleteItemButt.setTypeface(Configurations.osBold);

        linchoosephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Five is the number of slots, so the picker does not open once all are filled.
                // Below that, profileImageclick checks permissions first, and new photos always go
                // to the slots after the counted ones.
                if (prefHandler.getDataUriSize()==5)
                {
                    Toast.makeText(getApplicationContext(),"You Have Select Maximum 5 Image",Toast.LENGTH_LONG).show();
                }
                else{
                    profileImageclick();
                }
            }
        });

        // SCROLL THINGS
        descriptionTxt.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (descriptionTxt.hasFocus())
                {
                    // While the description has focus, the scrolling parent is told not to take
                    // over the touch, so a drag moves the text inside the field instead of the
                    // page. A scroll action hands interception back to the parent.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);

                            return true;
                    }
                }

                // Returning false leaves the touch to the EditText's own handling, so typing and
                // cursor placement still work.
                return false;
            }
        });

        switchshipping.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Turning the switch on opens selectDialog to choose an amount or free shipping;
                // turning it off hides the amount field. The stored value is decided at save time
                // from the switch and chooseOption.
                if (switchshipping.isChecked())
                {
                    selectDialog();
                    isshipping=true;
                }
                else
                {
                    edtShippingPrice.setVisibility(View.GONE);
                    isshipping=false;
                }
            }
        });

        // GET THE VALUE FROM INTENT
        objectID = getIntent().getStringExtra("objectID"); Log.i(TAG, "AD OBJECT ID: " + objectID);

        // EDIT AD INFO SCREEN
        if (objectID != null)
        {
            // The pointer holds only the id. fetchIfNeeded loads its fields and blocks until the
            // server answers, so the form is filled before the screen is first drawn.
            adObj = ParseObject.createWithoutData(ADS_CLASS_NAME, objectID);

            try
            {
                // FETCH THE AD
                adObj.fetchIfNeeded().getParseObject(ADS_CLASS_NAME);

                titleTxt.setText("Edit item");
                sellButt.setText("Update");
                markAsSoldButt.setVisibility(View.VISIBLE);
                deleteItemButt.setVisibility(View.VISIBLE);

                // Fills the form, the photo slots and the photo count from the fetched ad, and
                // sets chosenLocation to the ad's stored point.
                showItemDetails();
            }
            catch (ParseException e)
            {
                // On failure adObj stays an unfetched pointer to objectID, so the sell button is
                // disabled: saving the empty form would overwrite the stored ad.
                Configurations.simpleAlert(e.getMessage(), ctx);
                sellButt.setEnabled(false);
            }
        }
        // INSERT NEW AD SCREEN
        else
        {
            // Unsaved object. The new-ad defaults (empty liked/followed lists, zero likes and
            // views, not reported) are only added at save time, where objectID is still null.
            adObj = new ParseObject(ADS_CLASS_NAME);
            titleTxt.setText("Sell stuff");
            sellButt.setText("Sell");
            // No photo is attached yet, whichever screen opened this one.
            prefHandler.setDataUriSize(0);
        }

        priceTxt.setText("PRICE" + " - ");

        // The add order fixes each slot's index: photo1Butt is 0 and photo5Butt is 4.
        photoButtons.add(photo1Butt);
        photoButtons.add(photo2Butt);
        photoButtons.add(photo3Butt);
        photoButtons.add(photo4Butt);
        photoButtons.add(photo5Butt);

        // UPDATE PHOTO BUTTON ACCORDING TO ITS OWN PHOTO ID
        for (int i = 0; i < photoButtons.size(); i++)
        {
            ImageView photoButt = photoButtons.get(i);
            // The tag is read back as photoID when the slot is tapped.
            photoButt.setTag(i);
            // Clips each image to the view's outline, which follows its rounded background
            // drawable.
            photoButt.setClipToOutline(true);

            // 3RD TO 5TH BUTTON IS DISABLED UNTIL THERE'S A NEW UPLOAD
            if (i > 1)
            {
                // Only slots 1 and 2 start enabled. showPhotosInButtons and the photo results
                // enable later slots as photos arrive.
                photoButt.setEnabled(false);
            }
            // ON-CLICK OF A PHOTO BUTTON SELECT ITS PHOTO ID
            photoButt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A tap only records the slot index; no picker opens from a slot.
                    photoID = (Integer) view.getTag(); Log.i(TAG, "SELECTED PHOTO ID: " + photoID);
                }
            });
        }

        // IS NEGOTIABLE SWITCH
        negotiableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each change flips the field instead of copying isChecked; the field, not the
                // switch, is what gets saved.
                isNegotiable = !isNegotiable; Log.i(TAG, "IS NEGOTIABLE: " + isNegotiable);
            }
        });

        // LOCATION BUTT
        locationButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden first so it does not stay open over the map screen.
                dismissKeyboard();

                Intent goMap = new Intent(ctx, MapScreen.class);

                Bundle data = new Bundle();
                // isSelling=true tells MapScreen it was opened from this screen to pick the ad's
                // place.
                data.putBoolean("isSelling", true);
                goMap.putExtras(data);

                startActivity(goMap);
            }
        });

        // CATEGORY BUTT
        categoryButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissKeyboard();

                // setItems needs a CharSequence array, so the category names are copied into one.
                final CharSequence[] categories = Arrays.asList(categoriesArray).toArray(new CharSequence[0]);

                new AlertDialog.Builder(ctx)
                        .setTitle("Choose a Category")
                        .setItems(categories, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id)
                            {
                                // id follows the array order. The chosen label becomes the stored
                                // category, which also satisfies the empty-category check in the
                                // sell handler.
                                category = String.valueOf(categories[id]);

                                categoryButt.setText(category);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setIcon(R.drawable.logo)
                        .show();
            }
        });

        // MARK AS SOLD BUTT
        markAsSoldButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for confirmation first. The sold flag is saved immediately and on its own,
                // without the sell button.
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                alert.setMessage("Are you sure you want to mark this item as Sold? " + "You will not be able to change it later.")
                        .setTitle(R.string.app_name)
                        .setPositiveButton("Mark as Sold", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id)
                            {
                                showHUD(ctx);

                                // Only ADS_IS_SOLD is put here. The form fields reach adObj only
                                // when the sell button is tapped.
                                adObj.put(ADS_IS_SOLD, true);
                                adObj.saveInBackground(new SaveCallback()
                                {
                                    @Override
                                    public void done(ParseException e)
                                    {
                                        if (e == null)
                                        {
                                            hideHUD();

                                            // The button is hidden once the save succeeds, so the
                                            // same ad is not marked twice from this screen.
                                            markAsSoldButt.setVisibility(View.INVISIBLE);

                                            // This screen's onStart finishes the activity when it
                                            // sees this flag. The OK button below also finishes it
                                            // directly.
                                            Configurations.mustDismiss = true;

                                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                                            alert.setMessage("Your item has been marked as Sold! " +
                                                            "People will still be able to find this item in the app until you will delete it.")
                                                    .setTitle(R.string.app_name)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int id)
                                                        {
                                                            finish();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .setIcon(R.drawable.logo);

                                            AlertDialog alertDialog = alert.create();
                                            alertDialog.show();
                                        }
                                        else
                                        {
                                            hideHUD();

                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setCancelable(false)
                        .setIcon(R.drawable.logo);

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        // DELETE ITEM BUTT
        deleteItemButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                alert.setMessage("Are you sure you want to delete this Item?")
                        .setTitle(R.string.app_name)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id)
                            {
                                showHUD(ctx);

                                // The ad is deleted first. The chats linked to it are looked up
                                // only after this delete succeeds.
                                adObj.deleteInBackground(new DeleteCallback()
                                {
                                    @Override
                                    public void done(ParseException e)
                                    {
                                        if (e == null)
                                        {
                                            hideHUD();

                                            // DELETE CHATS LINKED TO AD
                                            ParseQuery<ParseObject> chatQuery = ParseQuery.getQuery(CHATS_CLASS_NAME);
                                            // Matches chats whose ad pointer is this ad. Each
                                            // match is deleted in the background without a
                                            // callback, and the success alert below does not wait
                                            // for the query or those deletes.
                                            chatQuery.whereEqualTo(CHATS_AD_POINTER, adObj);
                                            chatQuery.findInBackground(new FindCallback<ParseObject>()
                                            {
                                                @Override
                                                public void done(List<ParseObject> objects, ParseException e)
                                                {
                                                    if (e == null)
                                                    {
                                                        if (objects.size() != 0)
                                                        {
                                                            for (int i = 0; i < objects.size(); i++)
                                                            {
                                                                ParseObject obj = objects.get(i);
                                                                obj.deleteInBackground();
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // A failed chat lookup shows its message, but the ad
                                                        // is already gone and the success alert below still
                                                        // appears.
                                                        Configurations.simpleAlert(e.getMessage(), ctx);

                                                    }
                                                }
                                            });

                                            // Built right after the chat query starts, so it
                                            // appears while the chat deletes may still be running.
                                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                                            alert.setMessage("Your Item has been successfully deleted!")
                                                    .setTitle(R.string.app_name)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int id)
                                                        {
                                                            // The flag is set only when the user confirms, then
                                                            // the screen finishes.
                                                            Configurations.mustDismiss = true;

                                                            finish();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .setIcon(R.drawable.logo);

                                            AlertDialog alertDialog = alert.create();
                                            alertDialog.show();
                                        }
                                        else
                                        {
                                            hideHUD();

                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setCancelable(false)
                        .setIcon(R.drawable.logo);

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        // SELL BUTT
        sellButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // INTERNET IS AVAILABLE
                if (Configurations.isInternetConnectionAvailable(ctx))
                {
                    // Used as the seller pointer, as the key of the follower query, and for its
                    // full name in the keywords and the push text.
                    final ParseUser currentUser = ParseUser.getCurrentUser();

                    // matches("") is true only for empty text, so a field holding just spaces
                    // passes. These checks stop the save before anything is written to adObj.
                    if (adTitleTxt.getText().toString().matches("")
                            || adPriceTxt.getText().toString().matches("")
                            || descriptionTxt.getText().toString().matches("")
                            || category.matches(""))
                    {
                        Configurations.simpleAlert("Please make sure you have inserted the following info:" +
                                "\n\u2022 Title" +
                                "\n\u2022 Price" +
                                "\n\u2022 Description" +
                                "\n\u2022 Category", ctx);
                    }
                    // No device fix, no point picked on the map and no edited ad's place
                    else if (chosenLocation == null)
                    {
                        Configurations.simpleAlert("Please choose a Location for your item.", ctx);
                    }
                    else
                    {
                        // The HUD stays up until the save fails, the follower query fails, no
                        // followers exist, or the last follower fetch ends.
                        showHUD(ctx);

                        dismissKeyboard(); // HIDE KEYBOARD BEFORE SAVING

                        // MAIN CORE DATA
                        final List<String> likedFollowedBy = new ArrayList<>();
                        // Inserted into the push text. For example, a new ad titled Bike gives the
                        // seller's name + " posted a new Item:  'Bike'", with two spaces before
                        // the quote.
                        String adAction = " posted a new Item: "; // DEFAULT IS FOR NEW AD

                        // NEW AD
                        if (objectID == null)
                        {
                            adObj.put(ADS_LIKED_BY, likedFollowedBy);
                            adObj.put(ADS_FOLLOWED_BY, likedFollowedBy);
                            adObj.put(ADS_LIKES, 0);
                            adObj.put(ADS_VIEWS, 0);
                            adObj.put(ADS_IS_REPORTED, false);
                        }
                        // UPDATED AD
                        else
                        {
                            adAction = " updated an Item: ";
                        }
                        // STORE AD SELLER INFO
                        adObj.put(ADS_SELLER_POINTER, currentUser);
                        // AD INFO
                        adObj.put(ADS_TITLE, adTitleTxt.getText().toString());
                        adObj.put(ADS_CATEGORY, category);
                        // The price must be a whole number within int range. Text such as "12.50"
                        // or "3000000000" is refused with an alert and nothing is saved.
                        try
                        {
                            adObj.put(ADS_PRICE, Integer.parseInt(adPriceTxt.getText().toString()));
                        }
                        catch (NumberFormatException e)
                        {
                            hideHUD();

                            Configurations.simpleAlert("Please insert a valid Price (a whole number).", ctx);
                            return;
                        }
                        // The currency is stored exactly as typed, with no check.
                        adObj.put(ADS_CURRENCY, adCurrencyTxt.getText().toString());
                        // chosenLocation is set by now (checked above), either by the location
                        // lookup, by MapScreen, or from the edited ad.
                        adObj.put(ADS_LOCATION, new ParseGeoPoint(chosenLocation.getLatitude(), chosenLocation.getLongitude()));
                        adObj.put(ADS_DESCRIPTION, descriptionTxt.getText().toString());
                        adObj.put(ADS_IS_NEGOTIABLE, isNegotiable);
                        adObj.put(ADS_IS_SOLD, isSold);

                        Log.i("CHOOSEOPTION==>", chooseOption+" ISSHIPPING==>"+isshipping);

                        // The switch's own state decides whether the ad ships; isshipping is only
                        // logged.
                        boolean checked = switchshipping.isChecked();

                        adObj.put(ADS_ISSHIPPING, checked);

                        // The price text is stored in prefHandler as typed, even if it was refused
                        // by the parse above.
                        prefHandler.setMainPrice(adPriceTxt.getText().toString());

                        Log.i("KKK==>","CHECK==>"+checked);

                        if (checked)
                        {
                            Log.i("KKK==>","CHECK==>"+checked+" ChooseOption=>"+chooseOption);

                            // Typed amount: "15" is stored as 15, while empty or non-numeric text
                            // such as "4.99" stores 0. An edited free-shipping ad keeps
                            // chooseOption 0 with the field hidden and empty, so it also parses to
                            // 0. When the switch is off, nothing is put under ADS_SHIPPING, so an
                            // updated ad keeps its earlier value there.
                            if (chooseOption == 0)
                            {
                                Log.i("KKK==>","CHECK==>IF=>"+checked+" ChooseOption=>"+chooseOption+" ISEDIT=>"+isEdit);
                                try
                                {
                                    adObj.put(ADS_SHIPPING, Integer.parseInt(edtShippingPrice.getText().toString()));
                                    prefHandler.setShippingPrice(edtShippingPrice.getText().toString());
                                }
                                catch (NumberFormatException e)
                                {
                                    adObj.put(ADS_SHIPPING, 0);
                                    prefHandler.setShippingPrice("0");
                                }
                            }
                            else
                            {
                                // Free option: the shipping price is stored as 0 whatever the
                                // amount field holds.
                                adObj.put(ADS_SHIPPING, 0);
                                prefHandler.setShippingPrice("0");
                            }
                        }


                        // KEYWORDS
                        String titleKeywords = adTitleTxt.getText().toString().toLowerCase().replace(",", " ");
                        String descriptionKeywords = descriptionTxt.getText().toString().toLowerCase().replace(",", " ");

                        List<String> keywords = new ArrayList<>();
                        String[] title = titleKeywords.split(" ");
                        String[] description = descriptionKeywords.split(" ");
                        String[] seller = currentUser.getString(USER_FULLNAME).toLowerCase().split(" ");

                        // MERGE EVERYTHING IN 1 SINGLE LIST
                        keywords.addAll(Arrays.asList(title));
                        keywords.addAll(Arrays.asList(description));
                        keywords.addAll(Arrays.asList(seller));
                        Log.d("KEYWORDS", "\n" + keywords + "\n");

                        adObj.put(ADS_KEYWORDS, keywords);

                        // SAVE ATTACHED PHOTOS
                        Log.i("PHOTOID==>", photoAttachedIDs.size()+"");
                        // Passes the first N slots, where N is the stored photo count, to
                        // saveParseImage under keys image1 to imageN. With a count of 3,
                        // photo1Butt to photo3Butt go under image1 to image3, and slots 4 and 5
                        // are not passed.
                        for(int i = 0; i < prefHandler.getDataUriSize(); i++)
                        {
                            ImageView imageView = photoButtons.get(i);
                            saveParseImage(imageView, adObj, "image" + (i+1));
                        }


                        // The anonymous callback needs an effectively final copy, because adAction
                        // is reassigned above for updates.
                        final String finalAdAction = adAction;
                        adObj.saveInBackground(new SaveCallback()
                        {
                            @Override
                            public void done(ParseException e)
                            {
                                // Runs only after the ad is stored. The follower work and the
                                // success alert both start from here.
                                if (e == null)
                                {
                                    // GET FOLLOWERS ARRAY FROM THE CURRENT USER
                                    ParseQuery<ParseObject> userQuery = ParseQuery.getQuery(FOLLOW_CLASS_NAME);
                                    // Finds Follow rows whose FOLLOW_IS_FOLLOWING is this seller.
                                    // The user in each row's FOLLOW_CURRENT_USER gets the id entry
                                    // and the push.
                                    userQuery.whereEqualTo(FOLLOW_IS_FOLLOWING, currentUser);
                                    userQuery.findInBackground(new FindCallback<ParseObject>()
                                    {
                                        @Override
                                        public void done(final List<ParseObject> objects, ParseException e)
                                        {
                                            if (e == null)
                                            {
                                                if (objects.size() != 0)
                                                {
                                                    // New follower ids are appended to the list already
                                                    // stored on the ad, unless it holds them already.
                                                    final List followedBy = adObj.getList(ADS_FOLLOWED_BY);
                                                    // The fetches finish in any order, so the finished ones
                                                    // are counted.
                                                    final int[] finished = {0};
                                                    for (int i = 0; i < objects.size(); i++)
                                                    {
                                                        // Each follower is fetched separately in the
                                                        // background, so the callbacks can finish in any
                                                        // order.
                                                        ParseUser userPointer = objects.get(i).getParseUser(FOLLOW_CURRENT_USER);
                                                        userPointer.fetchIfNeededInBackground(new GetCallback<ParseUser>()
                                                        {
                                                            @Override
                                                            public void done(ParseUser userPointer, ParseException e)
                                                            {
                                                                if (e == null)
                                                                {
                                                                    // The contains check keeps an id from being added
                                                                    // twice when the same ad is updated again.
                                                                    if (!followedBy.contains(userPointer.getObjectId()))
                                                                    {
                                                                        followedBy.add(userPointer.getObjectId());
                                                                    }

                                                                    // SEND PUSH NOTIFICATION TO USER's FOLLOWERS - NEW OR UPDATED AD
                                                                    String pushMessage = currentUser.getString(USER_FULLNAME) + finalAdAction + " '" + adObj.getString(ADS_TITLE) + "'";
                                                                    // Sent once per follower whose fetch succeeded,
                                                                    // using the title just saved on adObj.
                                                                    sendPushNotification(pushMessage, userPointer, ctx);
                                                                }
                                                                else
                                                                {
                                                                    // A failed fetch hides the HUD and shows an alert,
                                                                    // but it still counts toward the total below, so the
                                                                    // final save of the list still happens.
                                                                    hideHUD();

                                                                    Configurations.simpleAlert(e.getMessage(), ctx);
                                                                }

                                                                // The list is written back once, when the last
                                                                // fetch has finished.
                                                                if (++finished[0] == objects.size())
                                                                {
                                                                    // Example: with three followers, whichever callback
                                                                    // finishes third brings the count to 3, so hideHUD
                                                                    // and the write-back of followedBy run once.
                                                                    hideHUD();

                                                                    adObj.put(ADS_FOLLOWED_BY, followedBy);
                                                                    // A second save with no callback; only the
                                                                    // followed-by list has changed since the first one.
                                                                    adObj.saveInBackground();
                                                                    Log.i(TAG, "FOLLOWED BY: " + String.valueOf(followedBy));
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                else
                                                {
                                                    // No followers: nothing to add or notify, so only
                                                    // the HUD is hidden.
                                                    hideHUD();
                                                }
                                            }
                                            else
                                            {
                                                hideHUD();

                                                Configurations.simpleAlert(e.getMessage(), ctx);
                                            }
                                        }
                                    });

                                    // ALERT THE USER THE AD HAS BEEN CREATED
                                    AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                                    // Shown right after the follower query starts, not after it
                                    // ends. OK finishes the screen while the follower saves may
                                    // still be running.
                                    alert.setMessage("Congratulations, your stuff has been successfully posted!")
                                            .setTitle(R.string.app_name)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int id)
                                                {
                                                    finish();
                                                }
                                            })
                                            .setCancelable(false)
                                            .setIcon(R.drawable.logo);

                                    AlertDialog alertDialog = alert.create();
                                    alertDialog.show();
                                }
                                else
                                {
                                    hideHUD();

                                    Configurations.simpleAlert(e.getMessage(), ctx);
                                }
                            }
                        });
                    }
                }
                // NO INTERNET AVAILABLE
                else
                {
                    // Nothing is validated or saved while offline.
                    Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
                }
            }
        });

        // DISMISS
        dismissButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Leaves without saving. Earlier photo picks stay counted in prefHandler.
                finish();
            }
        });
    }

    // SHOW DIALOG FOR SHIPPING OPTION
    void selectDialog()
    {
        // Items are indexed in order: 0 is "Add Amount" and 1 is "Click for Free".
        AlertDialog.Builder selectDialog = new AlertDialog.Builder(ctx);
        selectDialog.setTitle("Select Option")
                .setIcon(R.drawable.logo)
                .setItems(new CharSequence[]{"Add Amount", "Click for Free"}, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                // The label takes the currency text at the moment of choosing, and
                                // the amount field is shown for typing.
                                txtShipping.setText("Shipping :"+adCurrencyTxt.getText().toString());
                                edtShippingPrice.setVisibility(View.VISIBLE);
                                chooseOption=0;
                                break;
                            case 1:
                                // Free only changes chooseOption; the amount field's visibility is
                                // left as it was.
                                chooseOption=1;
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // setChecked does not run the switch's click listener, so the amount field keeps
                // its current visibility.
                switchshipping.setChecked(false);
                isshipping=false;
            }
        });

        AlertDialog picdialog = selectDialog.create();
        picdialog.show();
    }

    void fireAlertForPhotos()
    {
        // Index 0 opens the camera with code CAMERA, and index 1 opens the gallery chooser with
        // code GALLERY.
        AlertDialog.Builder selectDialog = new AlertDialog.Builder(ctx);
        selectDialog.setTitle("Select source")
                .setIcon(R.drawable.logo)
                .setItems(new CharSequence[]{"Take a picture", "Pick from Gallery"}, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                               openCamera();
                                break;
                            case 1:

                                openGallery();
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("Cancel", null);

        AlertDialog picdialog = selectDialog.create();

        picdialog.show();
    }

    // SHOW AD's INFO IF UPDATING EXISTING AD
    void showItemDetails()
    {
        // The strip is shown because slot 1 is always loaded for an edited ad.
        sesPhotosScrollView.setVisibility(View.VISIBLE);
        // DEFAULT PHOTO - 1ST BTN
        Configurations.getParseImage(photo1Butt, adObj, ADS_IMAGE1); photoAttachedIDs.add(0); photoID = 0;
        showPhotosInButtons();

        // 2ND BTTN PHOTO - CHECK FIRST IF NEEDED
        ParseFile adImage2 = adObj.getParseFile(ADS_IMAGE2);
        if (adImage2 != null)
        {
            Configurations.getParseImage(photo2Butt, adObj, ADS_IMAGE2); photoAttachedIDs.add(1); photoID = 1;
            photo2Butt.setEnabled(true);
            showPhotosInButtons();
        }
        // 3RD BTTN PHOTO - CHECK FIRST IF NEEDED
        ParseFile adImage3 = adObj.getParseFile(ADS_IMAGE3);
        if (adImage3 != null)
        {
            Configurations.getParseImage(photo3Butt, adObj, ADS_IMAGE3); photoAttachedIDs.add(2); photoID = 2;
            photo3Butt.setEnabled(true);
            Log.i(TAG, "photoID: " +photoID);

            showPhotosInButtons();
        }
        // 4TH BTTN PHOTO - CHECK FIRST IF NEEDED
        ParseFile adImage4 = adObj.getParseFile(ADS_IMAGE4);
        if (adImage4 != null)
        {
            Configurations.getParseImage(photo4Butt, adObj, ADS_IMAGE4); photoAttachedIDs.add(3); photoID = 3;
            photo4Butt.setEnabled(true);
            showPhotosInButtons();
        }
        // 5TH BTTN PHOTO - CHECK FIRST IF NEEDED
        ParseFile adImage5 = adObj.getParseFile(ADS_IMAGE5);
        if (adImage5 != null)
        {
            Configurations.getParseImage(photo5Butt, adObj, ADS_IMAGE5); photoAttachedIDs.add(4); photoID = 4;
            photo5Butt.setEnabled(true);
            showPhotosInButtons();
        }
        Log.i(TAG, "PHOTO ATTACHED IDs - ON SHOW ITEM'S DETAILS: " + photoAttachedIDs);
        Log.e("PHOTODATA-->","IDSSIze-->"+photoAttachedIDs.size());


        // The count equals the number of stored photos, so new picks go to the slots after them
        // and the save uploads that many.
        prefHandler.setDataUriSize(photoAttachedIDs.size());

            // Slots up to the count are shown and the rest hidden. An ad with two stored photos
            // shows slots 1 and 2.
            if (photoAttachedIDs.size() == 1) {
                photo1Butt.setVisibility(View.VISIBLE);
                photo2Butt.setVisibility(View.INVISIBLE);
                photo3Butt.setVisibility(View.INVISIBLE);
                photo4Butt.setVisibility(View.INVISIBLE);
                photo5Butt.setVisibility(View.INVISIBLE);
            }
            if (photoAttachedIDs.size() == 2) {
                photo1Butt.setVisibility(View.VISIBLE);
                photo2Butt.setVisibility(View.VISIBLE);
                photo3Butt.setVisibility(View.INVISIBLE);
                photo4Butt.setVisibility(View.INVISIBLE);
                photo5Butt.setVisibility(View.INVISIBLE);
            }
            if (photoAttachedIDs.size() == 3) {
                photo1Butt.setVisibility(View.VISIBLE);
                photo2Butt.setVisibility(View.VISIBLE);
                photo3Butt.setVisibility(View.VISIBLE);
                photo4Butt.setVisibility(View.INVISIBLE);
                photo5Butt.setVisibility(View.INVISIBLE);
            }
            if (photoAttachedIDs.size() == 4) {
                photo1Butt.setVisibility(View.VISIBLE);
                photo2Butt.setVisibility(View.VISIBLE);
                photo3Butt.setVisibility(View.VISIBLE);
                photo4Butt.setVisibility(View.VISIBLE);
                photo5Butt.setVisibility(View.INVISIBLE);
            }
            if (photoAttachedIDs.size() == 5) {
                photo1Butt.setVisibility(View.VISIBLE);
                photo2Butt.setVisibility(View.VISIBLE);
                photo3Butt.setVisibility(View.VISIBLE);
                photo4Butt.setVisibility(View.VISIBLE);
                photo5Butt.setVisibility(View.VISIBLE);
            }


        adTitleTxt.setText(adObj.getString(ADS_TITLE));
        adPriceTxt.setText(String.valueOf(adObj.getInt(ADS_PRICE)));
        isNegotiable = adObj.getBoolean(ADS_IS_NEGOTIABLE);

        // The switch is set to the stored value loaded into isNegotiable above.
        if (isNegotiable)
        {
            negotiableSwitch.setChecked(true);
        }
        else
        {
            negotiableSwitch.setChecked(false);
        }

        adCurrencyTxt.setText(adObj.getString(ADS_CURRENCY));
        descriptionTxt.setText(adObj.getString(ADS_DESCRIPTION));

        ParseGeoPoint adLocationParse = adObj.getParseGeoPoint(ADS_LOCATION);

        // INITIALIZE ANY LOCATION INFO FROM AD
        chosenLocation = new Location("provider");
        chosenLocation.setLatitude(adLocationParse.getLatitude());
        chosenLocation.setLongitude(adLocationParse.getLongitude());

        Log.i(TAG, "CHOSEN LOCATION - ON SHOW AD INFO: " + chosenLocation.getLatitude());
        // Relabels the location button with the geocoded city and country of that point.
        setAdLocation(); // UPDATE LOCATION TXT

        // Restoring the category lets the sell check pass without choosing it again.
        category = adObj.getString(ADS_CATEGORY);
        categoryButt.setText(category);

        boolean isship = adObj.getBoolean(ADS_ISSHIPPING);
        Log.i("ISSHIPPING==>",isship+"");

        // A stored shipping of 0 means free, so the switch is turned on and the amount field
        // hidden. Any other amount is shown in the field. setChecked does not run the switch's
        // click listener, so selectDialog does not open here.
        if (isship==true)
        {
            edtShippingPrice.setVisibility(View.VISIBLE);

            int shippingPrice = adObj.getInt(ADS_SHIPPING);
            Log.i("SELLDATA==>","ISSHIP==>"+isship+" SHIPPING==>"+shippingPrice);
            Log.i("DEV-->",""+"SHOWDATA->"+shippingPrice);

            edtShippingPrice.setVisibility(View.VISIBLE);
            if (shippingPrice == 0)
            {
                switchshipping.setChecked(true);
                edtShippingPrice.setVisibility(View.GONE);
                isEdit=true;
            }
            else
            {
                switchshipping.setChecked(true);

                edtShippingPrice.setText(String.valueOf(shippingPrice));
            }
        }

        // CHECK IF AN AD IS ALREADY MARKED AS SOLD
        // Kept in the isSold field, so an update saves the ad's sold state again.
        isSold = adObj.getBoolean(ADS_IS_SOLD);
        // Hides the mark-as-sold button for an ad that is already sold.
        if (isSold)
        {
            markAsSoldButt.setVisibility(View.INVISIBLE);
        }
        else
        {
            markAsSoldButt.setVisibility(View.VISIBLE);
        }

        deleteItemButt.setVisibility(View.VISIBLE);
    }

    // SHOW PHOTOS IN BUTTS AND ENABLE BUTTONS ACCORDINGLY
    void showPhotosInButtons()
    {
        Log.i(TAG, "PHOTO ID: " + photoID);
        Log.i(TAG, "PHOTO ATTACHED ID's 1: " + photoAttachedIDs );

        // Prepares the slot after photoID as an add-photo slot. Case 0 depends on the attached
        // count: 0 resets slot 1 to the add icon and disables slot 2, while 1 makes slot 2 an
        // enabled add slot. Cases 1 to 3 act only if the next index is not attached yet, giving it
        // the add icon and enabling slots 2 through that one. For example, photoID 2 with [0,1,2]
        // readies slot 4, and with [0,1,2,3] nothing changes. Case 4 has no slot after it.
        switch(photoID)
        {
            // 1ST BTTN PHOTO
            case 0:
                if (photoAttachedIDs.size() == 0)
                {
                    photo1Butt.setImageResource(R.drawable.add_photo_butt);
                    photo1Butt.setBackgroundResource(R.drawable.rounded_photo_butt_white);
                    photo2Butt.setEnabled(false);
                }
                if(photoAttachedIDs.size() == 1)
                {
                    photo2Butt.setImageResource(R.drawable.add_photo_butt);
                    photo2Butt.setBackgroundResource(R.drawable.rounded_photo_butt_white);
                    photo2Butt.setEnabled(true);
                }
                break;

            // 2ND BTTN PHOTO
            case 1:
                if (!(photoAttachedIDs.contains(photoID+1)))
                {
                    photo3Butt.setImageResource(R.drawable.add_photo_butt);
                    photo3Butt.setBackgroundResource(R.drawable.rounded_photo_butt_white);
                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                }
                break;

            // 3RD BTTN PHOTO
            case 2:
                if (!(photoAttachedIDs.contains(photoID+1)))
                {
                    photo4Butt.setImageResource(R.drawable.add_photo_butt);
                    photo4Butt.setBackgroundResource(R.drawable.rounded_photo_butt_white);
                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                }
                break;

            // 4TH BTTN PHOTO
            case 3:
                if (!(photoAttachedIDs.contains(photoID+1)))
                {
                    photo5Butt.setImageResource(R.drawable.add_photo_butt);
                    photo5Butt.setBackgroundResource(R.drawable.rounded_photo_butt_white);
                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                    photo5Butt.setEnabled(true);
                }
                break;

            // 5TH BTTN PHOTO
            case 4:
                break;
        }
    }

    // GET AD's LOCATION
    protected void getCurrentLocation()
    {
        // DEFINE THE CRITERIA HOW TO SELECT THE LOCATION PROVIDER
        Criteria criteria = new Criteria();
        // Asks for a fine, low-power provider, with no altitude or bearing needed.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        // GET THE LOCATION MANAGER
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // GET THE BEST AVAILABLE PROVIDER
        String bestProviderName = locationManager.getBestProvider(criteria, true);

        // ACCESS LOCATION PERMISSION
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(SellEditStuff.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        // With location services off there is no enabled provider; chosenLocation then stays
        // null until a place is picked on the map, as without the permission.
        if (bestProviderName == null)
        {
            return;
        }

        // FETCH THE LAST KNOWN LOCATION FROM THE PROVIDER
        adLocation = locationManager.getLastKnownLocation(bestProviderName);

        if (adLocation != null)
        {
            setAdLocation();
        }
        else
        {
            // Asks for updates at most every 1000 ms with no minimum distance. onLocationChanged
            // removes them after the first fix, so only one fix is used; onStop removes them if
            // none came, and onStart asks again.
            locationManager.requestLocationUpdates(bestProviderName, 1000, 0, this);
        }
    }
    @Override
    public void onLocationChanged(Location location)
    {
        // ACCESS LOCATION PERMISSION
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(SellEditStuff.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        // REMOVE LOCATION UPDATES
        locationManager.removeUpdates(this);

        adLocation = location;

        if (adLocation != null)
        {
            setAdLocation();
        }
        else
        {
            // Falls back to the default point and explains why.
            setDefaultLocation();
            Configurations.simpleAlert("Cannot get your Location. Please go into " + "Settings, search this app and enable Location service, so you'll be able to see ads nearby you. " + "Otherwise the app will display ads from " + "New York, USA", ctx);
        }
    }
    @Override
    public void onProviderEnabled(String s)
    {
    }
    @Override
    public void onProviderDisabled(String s)
    {
    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    // SET DEFAULT LOCATION WHEN PROBLEMS OCCUR TO GET LOCATION
    void setDefaultLocation()
    {
        // Coordinates come from Configurations.DEFAULT_LOCATION. The button text is fixed rather
        // than geocoded.
        chosenLocation = new Location("provider");
        chosenLocation.setLatitude(DEFAULT_LOCATION.latitude);
        chosenLocation.setLongitude(DEFAULT_LOCATION.longitude);

        locationButt.setText("New York, USA");

        Log.i(TAG, "DEF LOCATION LATITUDE: " + chosenLocation.getLatitude());
    }

    // SET AD's LOCATION
    void setAdLocation()
    {
        // CHECK FIRST IF A LOCATION HAS BEEN CHOSEN
        if (chosenLocation == null)
        {
            chosenLocation = new Location("provider");
            chosenLocation.setLatitude(adLocation.getLatitude());
            chosenLocation.setLongitude(adLocation.getLongitude());
        }

        Log.i(TAG, "CHOSEN LOCATION - on set ad location: " + chosenLocation.getLatitude());

        // UPDATE LOCATION BUTTON TITLE WITH CITY AND COUNTRY
        try
        {
            // Uses the device locale, so names come in the user's language. getFromLocation asks
            // for at most one address and blocks until it returns.
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(chosenLocation.getLatitude(), chosenLocation.getLongitude(), 1);

            if (Geocoder.isPresent())
            {
                if (addresses != null && !addresses.isEmpty())
                {
                    Address returnedAddress = addresses.get(0);

                    // The label reads "locality, country" from the first address.
                    String locat = returnedAddress.getLocality() + ", " + returnedAddress.getCountryName();
                    locationButt.setText(locat);

                }
                else
                {
                    // Each of the three failure paths shows the same alert. chosenLocation is
                    // kept, so saving still works; only the label is not updated.
                    Configurations.simpleAlert("The geocoder for your selected location is not present. Try a new search in the Map screen.", ctx);
                }
            }
            else
            {
                Configurations.simpleAlert("The geocoder for your selected location is not present. Try a new search in the Map screen.", ctx);
            }
        }
        catch (IOException e)
        {
            Configurations.simpleAlert("The geocoder for your selected location is not present. Try a new search in the Map screen.", ctx);
        }
    }

    public void openCamera() {
        // Uses the system camera action; the result comes back with code CAMERA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }
    /**
     * Request codes for openCamera and openGallery.
     */
    int CAMERA = 0;
    int GALLERY = 1;
    public void openGallery() {
        Intent intent = new Intent();
        // Any image type is accepted, through a chooser titled "Select Image".
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), GALLERY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("CHECKBITMAP-->", Utils.imageselected+"");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Fresh lists for each result, so images from an earlier pick are not reused.
        dataT = new ArrayList<>();
        dataTUri = new ArrayList<>();

        // IMAGE FROM MULTIPLE IMAGES
        if (requestCode == 200 && resultCode == RESULT_OK)
        {


            // all_path holds the file paths of the picked images in pick order; each path becomes
            // a file Uri below.
            String[] all_path = data.getStringArrayExtra("all_path");

            Log.e("ALLPATH-->",all_path+"");

            // The count before this pick, read once. The branches below raise the stored count,
            // and because they test this local copy, no second branch can match after one has run.
            int sizeSet=prefHandler.getDataUriSize();

            // No photos yet: the picked images fill the slots from slot 1.
            if (sizeSet == 0)
            {
                for (String string : all_path)
                {
                    CustomGallery item = new CustomGallery();
                    item.sdcardPath = string;

                    dataT.add(item);
                }

                for (int i=0;i<dataT.size();i++)
                {
                    String path = dataT.get(i).sdcardPath;

                    Uri imageUri = Uri.fromFile(new File(path));

                    dataTUri.add(imageUri);
                }
                Log.e("DATA-->","SIZE-->"+dataT.size());

                // With nothing attached before, the count becomes the number of images picked. More
                // than five are ignored, as they are when added to earlier photos.
                if (dataTUri.size() <= 5) prefHandler.setDataUriSize(dataTUri.size());

                // For n picked images (1 to 5), slots 1 to n get the images and are shown, the
                // rest are hidden, and slots 2 to n+1 (at most 5) are enabled.
                if (dataTUri.size()==1)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo1Butt.setImageURI(dataTUri.get(0));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.INVISIBLE);
                    photo3Butt.setVisibility(View.INVISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (dataTUri.size()==2)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);

                    photo1Butt.setImageURI(dataTUri.get(0));
                    photo2Butt.setImageURI(dataTUri.get(1));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.INVISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (dataTUri.size()==3)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);

                    photo1Butt.setImageURI(dataTUri.get(0));
                    photo2Butt.setImageURI(dataTUri.get(1));
                    photo3Butt.setImageURI(dataTUri.get(2));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (dataTUri.size()==4)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                    photo5Butt.setEnabled(true);

                    photo1Butt.setImageURI(dataTUri.get(0));
                    photo2Butt.setImageURI(dataTUri.get(1));
                    photo3Butt.setImageURI(dataTUri.get(2));
                    photo4Butt.setImageURI(dataTUri.get(3));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (dataTUri.size()==5)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                    photo5Butt.setEnabled(true);

                    photo1Butt.setImageURI(dataTUri.get(0));
                    photo2Butt.setImageURI(dataTUri.get(1));
                    photo3Butt.setImageURI(dataTUri.get(2));
                    photo4Butt.setImageURI(dataTUri.get(3));
                    photo5Butt.setImageURI(dataTUri.get(4));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                Log.e("MULTIPLE-->","SIZE-->"+sizeSet);
                // The same path-to-Uri conversion as in the empty case.
                for (String string : all_path) {
                    CustomGallery item = new CustomGallery();
                    item.sdcardPath = string;

                    dataT.add(item);
                }
                for (int i=0;i<dataT.size();i++)
                {
                    String path = dataT.get(i).sdcardPath;

                    Uri imageUri = Uri.fromFile(new File(path));

                    dataTUri.add(imageUri);
                }

                // Some photos already exist, so the picked images go to the slots right after
                // them. Each branch handles one (attached, picked) pair whose sum is at most 5 and
                // stores that sum as the new count. For example, 2 attached and 2 picked fill
                // slots 3 and 4 and store 4. A pair over 5, such as 3 and 3, matches no branch, so
                // nothing changes.
                if (sizeSet == 1 && dataT.size()==1)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    // In this path every branch enables only slot 2; slots 3 to 5 keep the enabled
                    // state set earlier.
                    photo2Butt.setEnabled(true);
                    photo2Butt.setImageURI(dataTUri.get(0));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.INVISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);

                    prefHandler.setDataUriSize(2);
                }

                if (sizeSet == 1 && dataT.size()==2)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo2Butt.setImageURI(dataTUri.get(0));
                    photo3Butt.setImageURI(dataTUri.get(1));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);

                    prefHandler.setDataUriSize(3);
                }

                if (sizeSet == 1 && dataT.size()==3)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo2Butt.setImageURI(dataTUri.get(0));
                    photo3Butt.setImageURI(dataTUri.get(1));
                    photo4Butt.setImageURI(dataTUri.get(2));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);

                    prefHandler.setDataUriSize(4);
                }

                if (sizeSet == 1 && dataT.size()==4)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo2Butt.setImageURI(dataTUri.get(0));
                    photo3Butt.setImageURI(dataTUri.get(1));
                    photo4Butt.setImageURI(dataTUri.get(2));
                    photo5Butt.setImageURI(dataTUri.get(3));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.VISIBLE);

                    prefHandler.setDataUriSize(5);
                }


                // Two attached: the new images start at slot 3.
                if (sizeSet == 2 && dataT.size()==1)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setImageURI(dataTUri.get(0));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);

                    prefHandler.setDataUriSize(3);
                }

                if (sizeSet == 2 && dataT.size()==2)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setImageURI(dataTUri.get(0));
                    photo4Butt.setImageURI(dataTUri.get(1));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);

                    prefHandler.setDataUriSize(4);
                }

                if (sizeSet == 2 && dataT.size()==3)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setImageURI(dataTUri.get(0));
                    photo4Butt.setImageURI(dataTUri.get(1));
                    photo5Butt.setImageURI(dataTUri.get(2));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.VISIBLE);

                    prefHandler.setDataUriSize(5);
                }

                // Three attached: the new images start at slot 4.
                if (sizeSet == 3 && dataT.size()==1)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo4Butt.setImageURI(dataTUri.get(0));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);

                    prefHandler.setDataUriSize(4);
                }

                if (sizeSet == 3 && dataT.size()==2)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo4Butt.setImageURI(dataTUri.get(0));
                    photo5Butt.setImageURI(dataTUri.get(1));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.VISIBLE);

                    prefHandler.setDataUriSize(5);
                }


                // Four attached: the single new image fills slot 5, which makes the count 5.
                if (sizeSet == 4 && dataT.size()==1)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo5Butt.setImageURI(dataTUri.get(0));

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.VISIBLE);

                    prefHandler.setDataUriSize(5);
                }
            }

        }

        // SINGLE IMAGE FROM CAMERA
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK)
            {
                // The image comes back as a Uri under the "path" extra and is shown in a toast.
                Uri result = data.getParcelableExtra("path");
                Toast.makeText(getApplicationContext(),""+result,Toast.LENGTH_LONG).show();

                // The count goes up by one and the image goes to the slot numbered by the new
                // count. For example, a count of 2 becomes 3 and the image shows in photo3Butt,
                // with slots 1 to 3 visible. When started from linchoosephoto, the count is below
                // 5 before this step.
                int size = prefHandler.getDataUriSize()+1;
                prefHandler.setDataUriSize(size);

                Log.e("CAMERA-->","DATAT-->"+size);

                if (size==1)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo1Butt.setImageURI(result);

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.INVISIBLE);
                    photo3Butt.setVisibility(View.INVISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (size==2)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo2Butt.setImageURI(result);

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.INVISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (size==3)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                    photo3Butt.setImageURI(result);

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.INVISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (size==4)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                    photo5Butt.setEnabled(true);
                    photo4Butt.setImageURI(result);

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.INVISIBLE);
                }
                if (size==5)
                {
                    sesPhotosScrollView.setVisibility(View.VISIBLE);

                    photo2Butt.setEnabled(true);
                    photo3Butt.setEnabled(true);
                    photo4Butt.setEnabled(true);
                    photo5Butt.setEnabled(true);
                    photo5Butt.setImageURI(result);

                    photo1Butt.setVisibility(View.VISIBLE);
                    photo2Butt.setVisibility(View.VISIBLE);
                    photo3Butt.setVisibility(View.VISIBLE);
                    photo4Butt.setVisibility(View.VISIBLE);
                    photo5Butt.setVisibility(View.VISIBLE);
                }

                Log.e("URI-->","RURI->"+result+" DATAT->"+prefHandler.getDataUriSize());
            }
            else {
                // A cancelled or failed result leaves the count unchanged and lowers photoID by
                // one.
                photoID--;
            }
        }
    }

    /**
     * A method to hide keyboard.
     */
    void dismissKeyboard()
    {
        // Hides the keyboard from each of the three text fields. It is called before the map
        // screen, the category dialog and the save.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(adTitleTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(adPriceTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(descriptionTxt.getWindowToken(), 0);
    }

    public void profileImageclick()
    {
        // Dexter checks the camera and storage permissions together and reports them in one
        // MultiplePermissionsReport.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // The picker options appear only when every permission is granted.
                            showImagePickerOptions();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request so the system prompt is shown again, without
                        // showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).
                check();
    }

    private void showImagePickerOptions() {
        // The choice dialog comes from ImagePickerActivity. The camera route returns with
        // REQUEST_IMAGE, and the gallery route opens a multi-pick activity with code 200.
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                // MULTIPLE IMAGES PICKER
                Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivityForResult(intent, 200);
            }
        });
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title, message and button texts come from string resources.
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The dialog is closed before the settings screen opens.
                openSettings();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // NAVIGATING SINGLE IMAGE

    // CAMERA
    private void launchCameraIntent() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        // Option 0 selects the camera. The extras ask for a locked 1:1 aspect ratio and a bitmap
        // of at most 1000 by 1000.
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    // GALLERY
    private void launchGalleryIntent() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        // Option 1 selects the gallery with the same locked 1:1 aspect ratio, but with no size
        // limit. The result also arrives as REQUEST_IMAGE.
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    // SHOWING THE APP SETTINGS
    private void openSettings() {
        // Opens this app's details page in system settings, addressed by a "package:" Uri.
        // onActivityResult has no branch for code 101.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
    /**
     * Kept apart from 200 (multi-pick) and 101 (settings), so onActivityResult can tell the
     * results apart.
     */
    public static final int REQUEST_IMAGE = 100;

}
