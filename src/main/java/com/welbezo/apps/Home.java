/*
 * Runs the home screen of a classified-ads listing: it works out a search center, queries Parse
 * for ads near it with keyword, category, price and sort filters, and shows them in a two-column
 * grid whose cells open the ad details. onStart is the hub: it registers the device for push,
 * restores the search text and category label, and picks a location from the map choice, the
 * device fix or the default. Each location path ends in setCityState or setDefaultLocation, which
 * call queryAds, whose callback fills adsArray and calls showDataInGridView. Filter values, the
 * chosen location and the one-shot noReload skip live in static Configurations fields shared with
 * the filters and map screens.
 */
package com.welbezo.apps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity is its own refresh listener for the swipe-to-refresh control and its own location
 * listener for the single fix requested in getCurrentLocation.
 */
public class Home extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, LocationListener {
    /**
     * The activity itself, used for intents, alerts and the HUD, and cast back to Activity inside
     * the grid adapter to read the screen metrics.
     */
    Context ctx = this;

    //UI
    Button cityStateButt, filtersButt, cancelSearchButt, sellStuffButt;
    GridView adsGridView;
    EditText searchEditText;
    TextView categoryTxt;
    RelativeLayout noresultsLayout;
    SwipeRefreshLayout refreshControl;

    //VARS
    List<ParseObject> adsArray;
    /**
     * An empty string means no keyword filter. The field outlives onStart, so text typed before
     * leaving for another screen is put back into the search box on return.
     */
    String searchTxt = "";
    /**
     * Center of the distance filter. It stays null until the map choice, a device fix or
     * setDefaultLocation sets it, and queryAds falls back to the default while it is null.
     */
    Location currentLocation;
    GpsTracker gpsTracker;
    /**
     * Set only on the GPS-enabled path of getCurrentLocation, so onDestroy and onLocationChanged
     * depend on that path having run first.
     */
    LocationManager locationManager;
    PrefHandler prefHandler;
    boolean flag = false;
    @Override
    protected void onStart() {
        super.onStart();

        //REGISTER DEVICE FOR PUSH
        if (ParseUser.getCurrentUser().getObjectId() != null) {
            //save the current installation with the user's data
            final ParseInstallation inst = ParseInstallation.getCurrentInstallation();
            // These fields are stored on the installation so the backend can link this device to
            // the user's id and username.
            inst.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
            inst.put("userID", ParseUser.getCurrentUser().getObjectId());
            inst.put("username", ParseUser.getCurrentUser().getUsername());
            inst.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The token is fetched inside the save callback, so inst.getObjectId() holds
                    // the id that the save assigned. A failed save registers nothing.
                    if (e != null) { Log.i(Configurations.TAG, String.valueOf(e.getMessage())); return; }
                    // The token is passed together with the saved installation id to the cloud
                    // function setDeviceToken, which receives both in one two-entry map.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    HashMap<String, Object> params = new HashMap<>(2);
                    params.put("installationId", inst.getObjectId());
                    params.put("deviceToken", token);
                    ParseCloud.callFunctionInBackground("setDeviceToken", params, new FunctionCallback<Boolean>() {
                        @Override
                        public void done(Boolean success, ParseException e) {
                            if (e == null) {
                                Log.i(Configurations.TAG, "REGISTERED FOR PUSH NOTIFICATIONS!");
                            } else {
                                Log.i(Configurations.TAG, Objects.requireNonNull(e.getMessage()));
                            }
                        }
                    });
                }
            });

            //GET PUSH PREFERENCES
            Configurations.allowPush = Configurations.prefs.getBoolean("allowPush", false);
            Log.i(Configurations.TAG, "ALLOW PUSH: " + Configurations.allowPush);
        }

        // Asks only once: a second request while one is pending comes back cancelled.
        boolean permissionsGranted = checkPermissions();
        //CHECK IF SEAERCH TXT EXISTS
        if (!searchTxt.matches("")) {
            searchEditText.setText(searchTxt);
        }

        //UPDATE SELECTED CATEGORY
        if (Configurations.selectedCategory.matches("")) {
            categoryTxt.setText("All");
        }
        if (Configurations.selectedCategory.matches("All")) {
            Configurations.selectedCategory = "";
            categoryTxt.setText("All");
        }
        if (!Configurations.selectedCategory.matches("")) {
            categoryTxt.setText(Configurations.selectedCategory);
        }

        //location check based on map/current location
        if (Configurations.chosenLocation != null) {
            Log.i(Configurations.TAG, "CHOSEN LOCATION: " + Configurations.chosenLocation.getLatitude());
            // The map choice is copied into a fresh Location, so the rest of the class reads only
            // currentLocation, whatever the source.
            currentLocation = new Location("provider");
            currentLocation.setLatitude(Configurations.chosenLocation.getLatitude());
            currentLocation.setLongitude(Configurations.chosenLocation.getLongitude());

            //SET CITY AND STATE TEXT
            setCityState();
        } else {
            // Without the permissions, onRequestPermissionsResult gets the location once answered.
            if (permissionsGranted) {
                getCurrentLocation();
            }

        }

    }

    /**
     * onCreate only builds the UI and wires listeners. Location lookup and the ad query start in
     * onStart, which runs after it and again each time the screen comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A skip left by an ad opened from another tab is not meant for a new Home.
        Configurations.noReload = false;

        //hide the action bar
        Objects.requireNonNull(getSupportActionBar()).hide();

        // GPS handler
        gpsTracker = new GpsTracker(this);

        //initializing the prefrence handler
        prefHandler = new PrefHandler(getApplicationContext());
        //UI
        searchEditText = findViewById(R.id.hSearchEditText);
        searchEditText.setTypeface(Configurations.osRegular);
        noresultsLayout = findViewById(R.id.hNoResultsLayout);
        cityStateButt = findViewById(R.id.hCityStateButt);
        cityStateButt.setTypeface(Configurations.osRegular);
        adsGridView = findViewById(R.id.hAdsGridView);
        sellStuffButt = findViewById(R.id.hSellStuffButt);
        sellStuffButt.setTypeface(Configurations.osSemibold);
        categoryTxt = findViewById(R.id.hCategorytxt);
        categoryTxt.setTypeface(Configurations.osSemibold);
        filtersButt = findViewById(R.id.hFiltersButt);
        cancelSearchButt = findViewById(R.id.hCancelSearchButt);
        refreshControl = findViewById(R.id.refreshControl);
        refreshControl.setOnRefreshListener(this);


        // The hint is built from the app name resource, so it follows any change to that string.
        searchEditText.setHint("Search on " + getString(R.string.app_name));

        //TABS UI
        Button tab2 = findViewById(R.id.tab2);
        Button tab3 = findViewById(R.id.tab3);
        Button tab4 = findViewById(R.id.tab4);
        Button tab5 = findViewById(R.id.tab5);

        //TABS EVENTS
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, FollowingAds.class));
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, NotificationsScreen.class));
            }
        });

        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, Chats.class));
            }
        });

        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, Account.class));
            }
        });

        //MAIN EVENTS
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel button appears on any text change, including the setText that onStart
                // does when it restores a saved search.
                cancelSearchButt.setVisibility(View.VISIBLE);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled and consumed; other actions return
                // false, so the system handles them by default.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchEditText.getText().toString().matches("")) {
                        searchTxt = searchEditText.getText().toString();

                        //QUERY ADS BY KEYWORDS
                        queryAds();

                        //DIMISS KEYBOARD
                        dismissKeyboard();
                    } else {
                        Configurations.simpleAlert("You must type something.", ctx);
                    }
                    return true;
                }
                return false;
            }
        });

        cancelSearchButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling clears the keyword, category and price filters, but sortBy, the
                // distance and the chosen location stay as they were for the new query.
                searchTxt = "";
                searchEditText.setText("");
                searchEditText.clearFocus();

                //HIDE KEYBOARD
                dismissKeyboard();

                //RESET FILTERS
                Configurations.selectedCategory = "";
                Configurations.priceFrom = 0;
                Configurations.priceTo = 0;

                //HIDE THE CANCEL SEARCH BUTT
                cancelSearchButt.setVisibility(View.INVISIBLE);

                //QYERY ADS
                queryAds();
            }
        });

        filtersButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ctx, Filters.class));
            }
        });

        cityStateButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermissions()) {
                    Utils.isLocation = true;
                    startActivity(new Intent(ctx, MapScreen.class));
                } else {
                    checkPermissions();
                }
            }
        });
        sellStuffButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user with no objectId is sent to Intro instead of the sell screen.
                if (ParseUser.getCurrentUser().getObjectId() != null) {
                    // The stored data-URI size is reset to 0 each time the sell screen is opened
                    // from here.
                    prefHandler.setDataUriSize(0);
                    Intent sellIntent = new Intent(ctx, SellEditStuff.class);
                    startActivity(sellIntent);
                } else {
                    startActivity(new Intent(ctx, Intro.class));
                }
            }
        });
    }


    /**
     * Nothing runs here beyond the superclass. The refresh logic sits in onStart, which also runs
     * when returning from the filters or map screens, so their new values are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any location updates that getCurrentLocation requested and that no fix has yet
        // ended.
        if (locationManager != null) { locationManager.removeUpdates(this); }
    }

    //QUERY ADS BY KEYWORDS, CATEGORY, PRICE, SORTING, AND DISTANCE
    @SuppressLint("LongLogTag")
    void queryAds() {
        // With no location yet (GPS off or permissions pending) the default one is set, which
        // queries the ads.
        if (currentLocation == null) { setDefaultLocation(); return; }
        // check internet connection
        if (Configurations.isInternetConnectionAvailable(ctx) == false) {

            // When offline the old list and grid stay as they were and no request is sent.
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it " + "out and get connected to either WiFi or Mobile data.", ctx);

        } else {

            // The list is replaced with an empty one before the request, so a stale list is not
            // kept while the query runs, and a bound grid is told so.
            adsArray = new ArrayList<>();
            if (adsGridView.getAdapter() != null) { ((BaseAdapter) adsGridView.getAdapter()).notifyDataSetChanged(); }
            noresultsLayout.setVisibility(View.INVISIBLE);

            //SHOW THE HUD
            Configurations.showHUD(ctx);

            //SPLIT THE SEARCH TEXT BY " " IN KEYWORDS ARRAY
            String[] keywords = searchTxt.toLowerCase().split(" ");
            ArrayList<String> keywordsArray = new ArrayList<String>(Arrays.asList(keywords));

            //LOGS
            Log.i(Configurations.TAG, "KEYWORDS: " + keywordsArray + " -- SELECTED CATEGORY: " + Configurations.selectedCategory);
            Log.i(Configurations.TAG, "PRICE FROM: " + Configurations.priceFrom + " -- PRICE TO: " + Configurations.priceTo);
            Log.i(Configurations.TAG, "SORT BY: " + Configurations.sortBy);
            // currentLocation is set by now, from the chosen map location, the device fix or
            // setDefaultLocation, which the start of this method calls when none was set yet.
            Log.i(Configurations.TAG, "CURRENT LOCATION: " + currentLocation.getLatitude());
            if (Configurations.chosenLocation != null) {
                Log.i(Configurations.TAG, "CHOSEN LOCATION: " + Configurations.chosenLocation.getLatitude());
            }

            //PARSE QUERY
            ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);
            query.whereEqualTo(Configurations.ADS_IS_REPORTED, false);
            // The keyword clause matches ads whose keywords field holds one of the words in the
            // list.
            if (!searchTxt.matches("")) query.whereContainedIn(Configurations.ADS_KEYWORDS, keywordsArray);
            if (!Configurations.selectedCategory.matches("")) query.whereEqualTo(Configurations.ADS_CATEGORY, Configurations.selectedCategory);
            // A price bound of 0 means no bound. For example priceFrom 50 with priceTo 0 keeps ads
            // priced 50 or more with no upper limit.
            if (Configurations.priceFrom != 0)
                query.whereGreaterThanOrEqualTo(Configurations.ADS_PRICE, Configurations.priceFrom);
            if (Configurations.priceTo != 0) query.whereLessThanOrEqualTo(Configurations.ADS_PRICE, Configurations.priceTo);
            ParseGeoPoint point = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            // The radius comes from Configurations.distanceInKm around the current center, so ads
            // outside it never appear, whatever the sort.
            query.whereWithinKilometers(Configurations.ADS_LOCATION, point, Configurations.distanceInKm);
            // A sortBy value that matches no case adds no ordering, and the server's default order
            // is used.
            switch (Configurations.sortBy) {
                case "Newest":
                    query.orderByDescending(Configurations.ADS_CREATED_AT);
                    break;
                case "Closest":
                    // whereWithinKilometers already returns the nearest ads first.
                    break;
                case "MostLiked":
                    query.orderByDescending(Configurations.ADS_LIKES);
                    break;
                case "Price:lowtohigh":
                    query.orderByAscending(Configurations.ADS_PRICE);
                    break;
                case "Price:hightolow":
                    query.orderByDescending(Configurations.ADS_PRICE);
                    break;
            }

            // Execute the find asynchronously
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {

                        //STORE DATA
                        adsArray = objects;
                        Log.e("OBJECTS-->", objects.toString());
                        //REMOVE THE HUD
                        Configurations.hideHUD();

                        //SHOW DATA IN GRID VIEW
                        showDataInGridView();

                        // The no-results panel is set after the grid is rebuilt, so an empty
                        // result shows an empty grid with the panel over it.
                        if (adsArray.size() == 0) {
                            noresultsLayout.setVisibility(View.VISIBLE);
                        } else {
                            noresultsLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Configurations.hideHUD();
                        // On a query error the HUD is hidden and the message is shown, and the
                        // grid stays empty.
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }
                }
            });
        }
    }

    @SuppressLint("LongLogTag")
    void showDataInGridView() {
        //ADAPTER CLASS
        class GridAdapter extends BaseAdapter {
            private Context context;

            public GridAdapter(Context context, List<ParseObject> adsArray) {
                super();
                this.context = context;
            }

            @Override
            public int getCount() {
                return adsArray.size();
            }

            @Override
            public Object getItem(int index) {
                return adsArray.get(index);
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(final int index, View cellView, ViewGroup parentView) {
                // A recycled cell is reused as is. Every view in it is set again below, so nothing
                // from a previous ad is left over.
                if (cellView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    cellView = inflater.inflate(R.layout.cell_ad, null);
                }

                //CELL UI
                RelativeLayout cellLayout = cellView.findViewById(R.id.cadCellLayout);
                cellLayout.setClipToOutline(true);
                ImageView adImage = cellView.findViewById(R.id.cadAdImage);
                ImageView soldBadge = cellView.findViewById(R.id.cadSoldBadge);
                TextView titleTxt = cellView.findViewById(R.id.cadTitleTxt);
                titleTxt.setTypeface(Configurations.osSemibold);
                TextView priceTxt = cellView.findViewById(R.id.cadPriceTxt);
                TextView shippingPriceTxt = cellView.findViewById(R.id.cadshippingprice);
                RelativeLayout ships_layout = cellView.findViewById(R.id.ships_layout);
                priceTxt.setTypeface(Configurations.osRegular);
                shippingPriceTxt.setTypeface(Configurations.osRegular);

                //GET THE SCREEN WIDTH
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                // Each cell is half the screen wide to fit the two columns; for example a
                // 1080-pixel-wide screen gives 540-pixel cells.
                cellLayout.getLayoutParams().width = screenWidth / 2;

                //GET AD OBJECT AT INDEX
                final ParseObject adObject = adsArray.get(index);
                Log.e("  --->", adObject.getString(Configurations.ADS_CATEGORY));

                //SET IMAGE
                Configurations.getParseImage(adImage, adObject, Configurations.ADS_IMAGE1);

                //SET TITLE
                titleTxt.setText(adObject.getString(Configurations.ADS_TITLE));

                //SET PRICE
                priceTxt.setText(adObject.getString(Configurations.ADS_CURRENCY) + " " + String.valueOf(adObject.getInt(Configurations.ADS_PRICE)));


                //SHOW SOLD BADGE
                boolean isSold = adObject.getBoolean(Configurations.ADS_IS_SOLD);
                // Shipping is shown only for unsold ads. A sold ad shows the badge and hides the
                // shipping row, whatever its shipping flag.
                boolean shipping = adObject.getBoolean(Configurations.ADS_ISSHIPPING);
                Log.i("CHECK-->","ISSOLD==>"+isSold+" ISSHIPPING==>"+shipping+"TITLE==>"+adObject.getString(Configurations.ADS_TITLE));

                if (isSold) {
                    soldBadge.setVisibility(View.VISIBLE);
                    ships_layout.setVisibility(View.INVISIBLE);
                } else {
                    soldBadge.setVisibility(View.INVISIBLE);
                    //SHOw SHIPPING

                    ships_layout.setVisibility(View.VISIBLE);
                    // For a shipping ad a shipping price of 0 reads "Ships For FREE"; for example
                    // 5 in a currency stored as "$" reads "Ships for $ 5". Ads without shipping
                    // hide the row.
                    if(shipping == true){
                        int priceValue = adObject.getInt(Configurations.ADS_SHIPPING);
                        if(priceValue == 0){
                            shippingPriceTxt.setText("Ships For FREE");
                        }else{
                            shippingPriceTxt.setText("Ships for " + adObject.getString(Configurations.ADS_CURRENCY) + " " + String.valueOf(adObject.getInt(Configurations.ADS_SHIPPING)));
                        }

                    }else{
                        ships_layout.setVisibility(View.INVISIBLE);
                    }
                }

                return cellView;
            }
        }

        // SET ADAPTER
        adsGridView.setAdapter(new GridAdapter(ctx, adsArray));

        //GRID COLUMNS
        adsGridView.setNumColumns(2);

        //OPEN AD DETAILS
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes adsArray directly, because the adapter serves items in
                // that same order.
                ParseObject adObject = adsArray.get(position);
                Intent ainfo = new Intent(ctx, AdInfo.class);
                Bundle extras = new Bundle();
                // Only the object id is passed, under the "objectID" key, so the details screen
                // has to load the ad by that id.
                extras.putString("objectID", adObject.getObjectId());
                ainfo.putExtras(extras);
                startActivity(ainfo);
            }
        });
    }


    //CURRENT LOCATION
    protected void getCurrentLocation() {
        //CHECK WHETHER GPS IS ENABLED OR NOT
        boolean isGPSEnable = false;
        // The provider checks use the application context's location service; the separate
        // locationManager field is fetched from the activity below.
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // getting GPS status
            isGPSEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            try {
                Log.e("CHECK-->", "GPSENABLE-->" + isGPSEnable);
            } catch (Exception e) {
            }
        } catch (Exception ignored) {
        }
        // getting network status
        try {
            boolean isNetworkEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.e("CHECK-->", "Network-->" + isNetworkEnable);
        } catch (Exception ignored){}
        // Only the GPS setting decides the path. The network provider's state is only logged, so
        // with GPS off the settings dialog appears even if network location is on.
        if (isGPSEnable) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);

            //GPS is open
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Passing true limits the choice to enabled providers that best meet a fine-accuracy,
            // low-power request.
            String locationProvider = locationManager.getBestProvider(criteria, true);

            // Without either location permission the method returns with no location, no query and
            // no alert; the permission result handler calls it again once access is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                currentLocation = locationManager.getLastKnownLocation(locationProvider);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.getMessage();
            }
            // A cached fix goes straight to reverse geocoding and the query. With none, the
            // default location is queried first and a live fix replaces it later through
            // onLocationChanged.
            if (currentLocation != null) {
                setCityState();
            } else {
                setDefaultLocation();
                Configurations.simpleAlert("Failed to get your Location.\nGo into Settings and make sure Location Service is enabled", ctx);
                // This asks for updates every 1000 ms with a 0 m minimum distance.
                // onLocationChanged removes them after the first fix, so it acts as a single
                // location request; onDestroy removes them if no fix came.
                locationManager.requestLocationUpdates(locationProvider, 1000, 0, this);
            }
        } else {
            //GPS is not open
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Pressing OK hands off to GpsTracker's settings alert. No location or query is
            // started here; the default location is not set on this path.
            builder.setMessage("Currently your gps is disable please enable your gps").setTitle(R.string.app_name).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    gpsTracker.showSettingsAlert();
                }
            }).setIcon(R.drawable.logo);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // When both permissions are missing the update is ignored, and the updates stay registered
        // until onDestroy.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are removed before the fix is stored, so only the first fix is handled and the
        // ads are not requeried every second.
        locationManager.removeUpdates(this);
        currentLocation = location;
        if (location != null) {

            //SET CITY AND STATE BY REV GEOCODING
            setCityState();
        } else {
            setDefaultLocation();
            Configurations.simpleAlert("Cannot get your Location. Please go into Settings, search this app " + "and enable Location service, so you'll be able to see ads nearby you." + " Otherwise the app will display ads from New York, USA", ctx);
        }
    }

    /**
     * Provider changes are ignored; only the first fix from onLocationChanged is used.
     */
    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    //SET DEFAULT LOCATION
    void setDefaultLocation() {
        // The default center comes from Configurations.DEFAULT_LOCATION, while the button text is
        // fixed, so the two must be changed together.
        currentLocation = new Location("provider");
        currentLocation.setLatitude(Configurations.DEFAULT_LOCATION.latitude);
        currentLocation.setLongitude(Configurations.DEFAULT_LOCATION.longitude);

        //SET CITY AND STATE
        cityStateButt.setText("New York, USA");

        //CHECK
        Log.i(Configurations.TAG, "DEFAULT LOCATION: " + currentLocation.getLatitude() + " -- " + "" + currentLocation.getLongitude());
        Log.e("DATA-->", "RELAOD->" + Configurations.noReload);
        // This uses the same one-shot noReload rule as setCityState. A pending skip is consumed
        // here instead of querying.
        if (!Configurations.noReload) {
            Log.e("DATA-->", "RELAOD->IF-->" + Configurations.noReload);
            Configurations.hideHUD();
            queryAds();
        } else {
            Configurations.noReload = false;
            Log.e("DATA-->", "RELAOD->ELSE->" + Configurations.noReload);
        }
    }



    //SET CITY, STATE + REV GEOCODING
    void setCityState() {
        try {
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            // Only one result is asked for, and the first address supplies the locality and
            // country name for the button text, as "locality, country".
            List<Address> addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);

            //CHECK FOR ADDRESS
            if (Geocoder.isPresent()) {
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);

                    String cityState = address.getLocality() + ", " + address.getCountryName();
                    cityStateButt.setText(cityState);

                    //QUERY THE ADS IF NOTRELOAD == FALSE
                    if (!Configurations.noReload) {
                        //dismiss the HUD
                        Configurations.hideHUD();

                        //QUERY ADS
                        queryAds();
                    } else {
                        Configurations.noReload = false;
                    }
                } else {
                    Configurations.simpleAlert("The geocoder for your selected location is not present. Try a " + "new search in the Map screen.", ctx);
                }
            } else {
                Configurations.simpleAlert("The geocoder for your selected location is not present. Try a " + "new search in the Map screen.", ctx);
            }
        } catch (IOException e) {
            Configurations.simpleAlert("The geocoder for your selected location is not present. Try a " + "new search in the Map screen.", ctx);
        }
    }


    ///////////////////////////////////////////PERMISSIONS //////////////////////////////////////////////////////////////


    private boolean checkPermissions() {
        // Each permission in Configurations.permissions that is not yet granted is collected, and
        // all of them are asked for in a single request.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : Configurations.permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 10 ties this request to the check in onRequestPermissionsResult.
            // Returning false makes callers wait for that callback instead of reading the location
            // now.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 10);
            return false;
        }
        return true;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10) {
            // The decision rests on the first result alone. A denial, or an empty result array
            // when the request is cancelled, falls back to the default location, which still
            // queries ads.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(Configurations.TAG, "ALL PERMISSIONS GRANTED!");
                Log.e("DATA-->", "Permission=>IF->");
                getCurrentLocation();

            } else {
                Log.e("DATA-->", "Permission=>ELSE->");
                setDefaultLocation();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the device-location path, which requeries through setCityState
        // or setDefaultLocation. The spinner is stopped at once rather than when the query ends.
        getCurrentLocation();
        if(refreshControl.isRefreshing()){
            refreshControl.setRefreshing(false);
        }
    }

    //dismiss keyboard
    void dismissKeyboard() {
        // The keyboard is hidden through the search field's window token, which works whether or
        // not the field still has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

}
