/*
 * Shows the logged-in user's profile header (name, avatar, bio, email-verification status) above a
 * two-column grid of ads in one of three tabs: ads still for sale, ads sold, and ads the user
 * liked. onStart sends a user with no object id to Intro and otherwise fills the header. onResume
 * then reads the intent extra and, if a user is logged in, runs the ad query. Each tab button sets
 * isSelling and isLiked, moves the underline and reruns queryAds, whose background callback stores
 * the results in adsArray and rebuilds the grid adapter. Tapping a cell opens AdInfo with that
 * ad's object id.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also its own pull-to-refresh listener; onCreate registers it with the refresh
 * control.
 */
public class Account extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Button settingsButt;
    TextView fullnameTxt;
    CircleImageView avatarImg;
    TextView verifiedTxt;
    TextView bioTxt;

    Button sellingButt, soldButt, likedButt;
    TextView noResultsTxt;
    GridView adsGridView;

    /**
     * Holds the ads shown in the grid. queryAds swaps in an empty list before each server query,
     * then the result list. The adapter and the item-click listener read this field when called
     * and keep no copy of their own.
     */
    List<ParseObject> adsArray;

    SwipeRefreshLayout refreshControl;

    Context ctx = this;

    /**
     * Read from the intent on every resume; in this code it only decides whether the back button
     * is visible, not whose ads are queried.
     */
    boolean isCurrentUser = false;
    /**
     * Together with isLiked this picks the tab: Selling is (true, false), Sold is (false, false)
     * and Liked is (false, true). The tab buttons only ever set these three pairs, and queryAds
     * branches on them.
     */
    boolean isSelling = true;
    boolean isLiked = false;

    Button backButt;
    Button sellStuffButt;





    @Override
    protected void onStart() {
        super.onStart();

        //(0) Check if user is logged in or not
        ParseUser user_loggedIn = ParseUser.getCurrentUser();
        // A user whose object id is null counts as logged out and goes to Intro, so showUserInfo
        // is not called for them.
        if (user_loggedIn.getObjectId() == null)
        {
            Intent intent = new Intent(ctx, Intro.class);
            startActivity(intent);
        }
        else
        {
            //(1) Show User Info
            showUserInfo();
        }




    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //PORTRAIT MODE ONLY
        getSupportActionBar().hide(); //HIDE ACTION BAR


        //(0) Link UI items with their outlets
        settingsButt = findViewById(R.id.accSettingsButt);
        fullnameTxt = findViewById(R.id.accFullnameTxt); fullnameTxt.setTypeface(Configurations.osBold);
        avatarImg = findViewById(R.id.accAvatarImg);
        verifiedTxt = findViewById(R.id.accVerifiedtxt); verifiedTxt.setTypeface(Configurations.osRegular);
        bioTxt = findViewById(R.id.accBioTxt); bioTxt.setTypeface(Configurations.osRegular);
        sellingButt = findViewById(R.id.accSellingButt); sellingButt.setTypeface(Configurations.osRegular);
        soldButt = findViewById(R.id.accSoldButt); soldButt.setTypeface(Configurations.osRegular);
        likedButt = findViewById(R.id.accLikedButt); likedButt.setTypeface(Configurations.osRegular);
        noResultsTxt = findViewById(R.id.accNoResultsTxt);
        adsGridView = findViewById(R.id.accAdsGridView);
        backButt = findViewById(R.id.accBackButt);
        sellStuffButt = findViewById(R.id.accSellStuffButt); sellStuffButt.setTypeface(Configurations.osSemibold);
        // The listener is this activity, so pulling down the grid calls onRefresh.
        refreshControl = findViewById(R.id.refreshControl); refreshControl.setOnRefreshListener(this);

        // Each of the four tab buttons starts a new activity for its screen; none of them finishes
        // this one.
        Button tab1Butt = findViewById(R.id.tab1);
        Button tab2Butt = findViewById(R.id.tab2);
        Button tab3Butt = findViewById(R.id.tab3);
        Button tab4Butt = findViewById(R.id.tab4);


        // set touchlisteners for tabs
        tab1Butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ctx, Home.class);
                startActivity(intent);
            }
        });

        tab2Butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ctx, FollowingAds.class);
                startActivity(intent);
            }
        });

        tab3Butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ctx, NotificationsScreen.class);
                startActivity(intent);

            }
        });

        tab4Butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentHome = new Intent(ctx,Chats.class);
                startActivity(intentHome);

            }
        });







        //(1) Selling button
        sellingButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Selling pair (true, false) makes queryAds keep only unsold ads whose seller
                // is the current user.
                isSelling = true;
                isLiked = false;

                // Only the active tab gets the underline drawable; the other two are cleared so
                // exactly one tab looks selected.
                sellingButt.setBackgroundResource(R.drawable.underline);
                soldButt.setBackgroundResource(R.drawable.null_image);
                likedButt.setBackgroundResource(R.drawable.null_image);

                queryAds();
            }
        });


        //(2) Sold button
        soldButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Sold pair (false, false) selects the current user's ads that are marked as
                // sold.
                isSelling = false;
                isLiked = false;

                soldButt.setBackgroundResource(R.drawable.underline);
                sellingButt.setBackgroundResource(R.drawable.null_image);
                likedButt.setBackgroundResource(R.drawable.null_image);

                queryAds();
            }
        });


        //(3) Liked button
        likedButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Liked pair (false, true) selects ads whose liked-by column holds the current
                // user's id.
                isSelling = false;
                isLiked = true;

                likedButt.setBackgroundResource(R.drawable.underline);
                sellingButt.setBackgroundResource(R.drawable.null_image);
                soldButt.setBackgroundResource(R.drawable.null_image);

                queryAds();
            }
        });


        //Sell Stuff Butt
        sellStuffButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ctx, SellEditStuff.class);
                startActivity(intent);
            }
        });

        //Settings Butt
        settingsButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ctx, Settings.class);
                startActivity(intent);
            }
        });




        //(7) Back button listener
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

    }



    /**
     * Reads the isCurrentUser extra and, when a user is logged in, sets the back button and loads
     * the current tab's ads. onResume calls it, so the grid reloads each time the screen returns
     * to the front.
     */
    public void getData()
    {
        //(0) Get data from intent
        // A missing "isCurrentUser" extra reads as false.
        isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
        Log.i(Configurations.TAG, "IS CURRENT USER: " + isCurrentUser);


        //(1) Load ads if the user is logged in
        ParseUser user_loggedIn = ParseUser.getCurrentUser();
        // This repeats the logged-in test from onStart, so no ad query is sent for a user without
        // an object id.
        if (user_loggedIn.getObjectId() != null)
        {
            //(1) Show the back button only for the current user
            if (isCurrentUser == true)
            {
                // INVISIBLE rather than GONE keeps the button's space in the layout in both cases.
                backButt.setVisibility(View.VISIBLE);
            }
            else
            {
                backButt.setVisibility(View.INVISIBLE);
            }


            //(2) Load Ads
            queryAds();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onStart runs before onResume, so showUserInfo has filled the header before the ad query
        // starts.
        getData();
    }





    /**
     * Fills the header from ParseUser.getCurrentUser() with no fetch call here. The text reads
     * "Verified" only when the email-verified field exists and is true; a missing field and false
     * both give "Not Verified yet".
     */
    void showUserInfo()
    {
        ParseUser user_loggedIn = ParseUser.getCurrentUser();

        // EMAIL VERIFICATION STATUS
        if (user_loggedIn.get(Configurations.USER_EMAIL_VERIFIED) != null)
        {
            //(1) Email is verified
            if (user_loggedIn.getBoolean(Configurations.USER_EMAIL_VERIFIED))
            {
                verifiedTxt.setText("Verified");
            }
            else
            {
                verifiedTxt.setText("Not Verified yet");
            }
        }
        else
        {
            verifiedTxt.setText("Not Verified yet");
        }


        //(2) Set info
        fullnameTxt.setText(user_loggedIn.getString(Configurations.USER_FULLNAME));
        Configurations.getParseImage(avatarImg, user_loggedIn, Configurations.USER_AVATAR);
        // A null bio is set to empty text rather than skipped, so text from an earlier call on
        // this view does not linger.
        if (user_loggedIn.getString(Configurations.USER_BIO) != null)
        {
            bioTxt.setText(user_loggedIn.getString(Configurations.USER_BIO));
        }
        else
        {
            bioTxt.setText("");
        }

    }


    /**
     * Builds and sends the query for the tab chosen by isSelling and isLiked, then returns at
     * once. The results arrive in the callback, which hides the HUD, stores them and rebuilds the
     * grid. When offline it only shows an alert and leaves adsArray and the grid as they were.
     */
    void queryAds()
    {
        //(0) Check internet connection
        if (Configurations.isInternetConnectionAvailable(ctx) != true)
        {
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
        }
        else
        {

            //(1) User Object
            ParseUser user_loggedIn = ParseUser.getCurrentUser();

            // The Liked branch matches the liked-by column against this one-element list, using
            // the user's id as a string rather than a user pointer.
            List<String> lst = new ArrayList<String>();
            lst.add(user_loggedIn.getObjectId());

            //(1) Initialize array
            adsArray = new ArrayList<>();
            // Both branches of the callback hide the HUD shown here.
            Configurations.showHUD(ctx);


            //(2) Get Ads
            ParseQuery<ParseObject> adsQuery = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);

            //(X) Selling ads
            if (isSelling == true && isLiked == false)
            {
                // Both seller tabs filter on the current user pointer; the is-sold flag splits
                // them into for-sale and sold.
                adsQuery.whereEqualTo(Configurations.ADS_SELLER_POINTER, user_loggedIn);
                adsQuery.whereEqualTo(Configurations.ADS_IS_SOLD, false);
            }
            //(Y) Sold ads
            else if (isSelling == false && isLiked == false)
            {
                adsQuery.whereEqualTo(Configurations.ADS_SELLER_POINTER, user_loggedIn);
                adsQuery.whereEqualTo(Configurations.ADS_IS_SOLD, true);
            }
            //(Z) Liked ads
            else if (isSelling == false)
            {
                // The Liked tab drops reported ads but does not filter by seller or sold state, so
                // liked ads that have sold still appear and carry the sold badge.
                adsQuery.whereContainedIn(Configurations.ADS_LIKED_BY, lst);
                adsQuery.whereEqualTo(Configurations.ADS_IS_REPORTED, false);
            }


            //(XY) Order by date
            adsQuery.orderByDescending(Configurations.ADS_CREATED_AT);

            //(3) Query ads
            adsQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {

                    if (e == null)
                    {
                        // The field is replaced before showDataInGridView because the new adapter
                        // reads adsArray for its count and its cells.
                        adsArray = objects;
                        Configurations.hideHUD();


                        //(1) Show data in Grid view
                        showDataInGridView();


                        //(2) INFO
                        if (adsArray.size() == 0)
                        {
                            // An empty result shows the no-results text over the now empty grid;
                            // any results hide it.
                            noResultsTxt.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            noResultsTxt.setVisibility(View.INVISIBLE);
                        }

                    }
                    else
                    {
                        Configurations.hideHUD();
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }


                }
            });

        }
    }


    /**
     * Sets a new adapter and click listener on the grid each time results arrive. The adapter is a
     * local class that reads the activity's adsArray, so it always reflects whatever list the
     * field currently holds.
     */
    void showDataInGridView()
    {
        //(1) Adapter
        class GridAdapter extends BaseAdapter {

            /**
             * Used only to get the layout inflater when a new cell has to be created.
             */
            private Context context;

            GridAdapter(Context c)
            {
                this.context = c;
            }

            public int getCount()
            {
                return adsArray.size();
            }

            public Object getItem(int i)
            {
                return adsArray.get(i);
            }

            /**
             * Positions serve as item ids.
             */
            public long getItemId(int i)
            {
                return i;
            }

            public View getView(final int i, View view, ViewGroup viewgroup) {

                // The grid hands back old cells for reuse, so a cell is inflated only when none is
                // offered. Every field below is set on each call so that a reused cell shows
                // nothing of its earlier ad.
                if(view == null)
                {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.cell_ad, null);
                }


                //(0) Link UI items with their outlets
                RelativeLayout cellLayout = view.findViewById(R.id.cadCellLayout); cellLayout.setClipToOutline(true);
                ImageView adImage = view.findViewById(R.id.cadAdImage);
                ImageView soldImg = view.findViewById(R.id.cadSoldBadge);
                TextView titleTxt = view.findViewById(R.id.cadTitleTxt); titleTxt.setTypeface(Configurations.osSemibold);
                TextView priceTxt = view.findViewById(R.id.cadPriceTxt) ; priceTxt.setTypeface(Configurations.osRegular);
                TextView cadShipping_txt = view.findViewById(R.id.cadshippingprice);
                RelativeLayout ship_layout = view.findViewById(R.id.ships_layout);

                //ESTABLISH CELL SIZE
                DisplayMetrics metrics = new DisplayMetrics();
                // Each cell gets half the screen width to match the two columns set below; for
                // example, a 1080-pixel-wide screen gives 540-pixel cells.
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                cellLayout.getLayoutParams().width = screenWidth / 2;






                //(1) Get ad object
                ParseObject adObj = adsArray.get(i);
                Configurations.getParseImage(adImage, adObj, Configurations.ADS_IMAGE1);
                titleTxt.setText(adObj.getString(Configurations.ADS_TITLE));
                // The price is the currency string, a space and the integer price; for example,
                // "USD" and 25 give "USD 25".
                priceTxt.setText(adObj.getString(Configurations.ADS_CURRENCY) + " " + adObj.getInt(Configurations.ADS_PRICE));
                boolean isShipping = adObj.getBoolean(Configurations.ADS_ISSHIPPING);

                // A recycled cell needs each branch to set both the sold badge and the shipping
                // row. A sold ad removes the shipping row with GONE and shows the badge.
                if (adObj.getBoolean(Configurations.ADS_IS_SOLD)==true){
                    ship_layout.setVisibility(View.GONE);
                    soldImg.setVisibility(View.VISIBLE);

                }else {
                    soldImg.setVisibility(View.INVISIBLE);
                    ship_layout.setVisibility(View.VISIBLE);

                    if (isShipping){
                        // A shipping cost of 0 reads "Ships For FREE". Any other value gets a
                        // fixed "USD" label rather than the ad's currency field; for example, 5
                        // gives "Ships For USD 5".
                        if (adObj.getInt(Configurations.ADS_SHIPPING) == 0){
                            cadShipping_txt.setText("Ships For FREE");
                        }else {
                            cadShipping_txt.setText("Ships For USD "+String.valueOf(adObj.getInt(Configurations.ADS_SHIPPING)));
                        }

                    }else {
                        // For an ad without shipping the row is hidden but keeps its space, unlike
                        // a sold ad, whose row is removed with GONE.
                        ship_layout.setVisibility(View.INVISIBLE);

                    }

                }



                return view;

            } // end of getView method
        }//end of grid adapter class



        //(2) Setup Grid View
        adsGridView.setAdapter(new GridAdapter(ctx));
        // Two columns, matching the half-screen cell width set in getView.
        adsGridView.setNumColumns(2);


        //(3) On Item click listener
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                //(1) Ad object
                ParseObject adObj = adsArray.get(position);

                //(2) Open ad info
                Intent intent = new Intent(ctx, AdInfo.class);
                Bundle bundle = new Bundle();
                // Only the ad's object id is passed, under the key "objectID", not the ParseObject
                // itself.
                bundle.putString("objectID", adObj.getObjectId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });





    }




    @Override
    protected void onDestroy() {
        super.onDestroy();

        //RESET VARIABLES TO THEIR DEFAULT VALUES
        isCurrentUser  =false;
        // Puts the flags back to the Selling-tab values they start with.
        isSelling = true;
        isLiked = false;
    }


    /**
     * queryAds only starts a background query, so the spinner here is switched off right away
     * rather than when the results arrive. While the query runs, the HUD that queryAds shows takes
     * its place; when offline, only the alert appears.
     */
    @Override
    public void onRefresh()
    {
        //TRIGGER RELOAD DATA METHOD
        queryAds();

        if (refreshControl.isRefreshing() == true)
        {
            refreshControl.setRefreshing(false);
        }

    }
}
