/*
 * Shows the ads the logged-in Parse user follows as a two-column grid, with tab buttons that open
 * the app's other main screens. onCreate links the views and, when the current user has an
 * objectId, runs queryFollowingAds. That query's callback stores the results in adsArray and calls
 * showDataInGridView, which installs an adapter and a click handler that both read adsArray.
 * Pull-to-refresh runs the same query again, and onStart sends a user without an objectId to
 * Intro.
 */
package com.welbezo.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("Convert2Lambda")
public class FollowingAds extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The activity itself, used as the Context for intents, alerts and the HUD, and cast back to
     * Activity in getView to read the window's display metrics.
     */
    Context ctx = this;
    /**
     * Null until the first successful query; the adapter and the grid click listener both index
     * into it, and showDataInGridView is only called after it has been set.
     */
    List<ParseObject> adsArray;

    // UI obj
    GridView adsGridView;
    TextView noResultTxt;
    SwipeRefreshLayout refreshControl;

    // Show the intro screen if no user is logged in
    @Override
    protected void onStart() {
        super.onStart();
        // A current user with no objectId counts as not logged in; Intro is started on top of this
        // activity without finishing it.
        if (ParseUser.getCurrentUser().getObjectId() == null){
            Intent intent = new Intent(ctx, Intro.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.following_ads);
        // The orientation is locked to portrait, so the half-screen cell width computed in getView
        // stays tied to one screen width.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Hide ActionBar
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Link UI objects
        adsGridView = findViewById(R.id.fadsAdsGridView);
        noResultTxt = findViewById(R.id.fadsNoResultsTxt);
        refreshControl=findViewById(R.id.refreshControl);
        refreshControl.setOnRefreshListener(this);

        Button tab1 = findViewById(R.id.tab1);
        Button tab3 = findViewById(R.id.tab3);
        Button tab4 = findViewById(R.id.tab4);
        Button tab5 = findViewById(R.id.tab5);

        // Each tab starts a new activity and leaves this one on the back stack.
        tab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent postIntent = new Intent(ctx, Home.class);
                startActivity(postIntent);
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent postIntent = new Intent(ctx, NotificationsScreen.class);
                startActivity(postIntent);
            }
        });
        tab4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent postIntent = new Intent(ctx, Chats.class);
                startActivity(postIntent);
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent AccountIntent = new Intent(ctx, Account.class);
                startActivity(AccountIntent);
            }
        });

        // Load ads
        if (ParseUser.getCurrentUser().getObjectId() != null) {
            // Same login check as onStart, so no query is sent without a user id and the grid
            // keeps no adapter.
            queryFollowingAds();
        }
    }

    // #1 - QUERY FOLLOWING ADS
    void queryFollowingAds() {

        // Network alert
        boolean network_ok = Configurations.isInternetConnectionAvailable(ctx);
        // When offline only an alert is shown; the HUD is not started and the grid and no-result
        // text keep their earlier state.
        if (!network_ok){
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
        } else{

            // Hidden before loading so a "no results" message from an earlier load is not shown
            // while the new query runs.
            noResultTxt.setVisibility(View.INVISIBLE);

            // List holding the current user's objectId
            ParseUser currentUser = ParseUser.getCurrentUser();
            List<String> followedAds = new ArrayList<>();
            // The match list holds exactly one value, the current user's objectId.
            followedAds.add(currentUser.getObjectId());

            // The HUD started here is hidden in both the success and the error branch of the
            // callback.
            Configurations.showHUD(ctx);

            // The query matches ads whose ADS_FOLLOWED_BY value is contained in the one-element
            // list above.
            ParseQuery query = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);

            // Find ads followed by the current user
            query.whereContainedIn(Configurations.ADS_FOLLOWED_BY, followedAds);

            //#2 - GET ADS
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> array, ParseException e) {
                    if (e == null) {
                        Configurations.hideHUD();

                        // This replaces the list reference; the adapter and the click listener
                        // read the field, so both see this result.
                        adsArray = array;                                 // this the ads array we show to the user
                        // An empty result shows the text and an empty grid.
                        if (adsArray.size() == 0) {                       // no ads found
                            noResultTxt.setVisibility(View.VISIBLE);      // show no result text
                            showDataInGridView();                         // empty grid view
                        } else {
                            noResultTxt.setVisibility(View.INVISIBLE);    // hide no result text
                            // Each load installs a new adapter and click listener.
                            showDataInGridView();                         // reload grid view
                        }
                    } else {
                        Configurations.hideHUD();
                        // On failure adsArray and the grid are left as they were and only the
                        // error message is shown.
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }
                }
            });
        }
    }

    // #3 - SHOW DATA IN GRIDVIEW
    void showDataInGridView() {

        // Init an adapter that inherit from BaseAdapter class
        class GridAdapter extends BaseAdapter {

            private Context context;

            GridAdapter(Context context) {
                this.context = context;
            }

            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                // A recycled cell is reused as is, so every view in it must be reset below, not
                // only set on first inflation.
                if (cell == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the cell's width comes from the layout params
                    // set below.
                    cell = inflater.inflate(R.layout.cell_ad, null);
                }

                // Cell object
                RelativeLayout cellLayout = cell.findViewById(R.id.cadCellLayout);
                cellLayout.setClipToOutline(true); // round corners
                ImageView adImage = cell.findViewById(R.id.cadAdImage);
                ImageView soldBadge = cell.findViewById(R.id.cadSoldBadge);

                TextView titleTxt = cell.findViewById(R.id.cadTitleTxt);
                titleTxt.setTypeface(Configurations.osSemibold);
                TextView priceTxt = cell.findViewById(R.id.cadPriceTxt);
                priceTxt.setTypeface(Configurations.osRegular);

                // resize cell to fit in screen
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth=displaymetrics.widthPixels;
                // Each cell takes half the screen width to match the two columns set on the grid;
                // a 1080-pixel-wide screen gives 540-pixel cells.
                cellLayout.getLayoutParams().width = screenWidth / 2;

                // get ad
                final ParseObject ad = adsArray.get(position);
                Configurations.getParseImage(adImage, ad, Configurations.ADS_IMAGE1);
                titleTxt.setText(ad.getString(Configurations.ADS_TITLE));
                // The currency string is joined directly to the integer price, so "$" and 25 give
                // "$25"; the price is read as an int, without decimals.
                priceTxt.setText(ad.getString(Configurations.ADS_CURRENCY) + ad.getInt(Configurations.ADS_PRICE));

                // Both branches set the badge, because a recycled cell may still show the badge
                // from a sold ad.
                if (ad.getBoolean(Configurations.ADS_IS_SOLD)) {
                    soldBadge.setVisibility(View.VISIBLE);
                } else {
                    soldBadge.setVisibility(View.INVISIBLE);
                }
                return cell;
            }

            @Override
            public int getCount() {
                // The grid size follows adsArray, so an empty result gives an empty grid.
                return adsArray.size();
            }

            @Override
            public Object getItem(int position) {
                return adsArray.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is just the position, since the ads have no numeric id.
                return position;
            }
        }

        // Init a gridview with extended adapter
        adsGridView.setAdapter(new GridAdapter(ctx));
        // Two columns pair with the half-screen cell width set in getView.
        adsGridView.setNumColumns(2); // columns
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentAdapter, View v, int position, long id) {

                // Show ad info
                ParseObject selectedAd = adsArray.get(position);
                Intent intent = new Intent(ctx, AdInfo.class);
                Bundle bundle = new Bundle();
                // AdInfo receives the ad's objectId under the key "objectID".
                bundle.putString("objectID", selectedAd.getObjectId()); // pass the ad's objectId to AdInfo Activity
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    // Pull to Refresh
    @Override
    public void onRefresh() {
        // The query runs in the background, so the refresh spinner is stopped right after the
        // request starts rather than when results arrive; the HUD covers the loading time.
        queryFollowingAds();
        if(refreshControl.isRefreshing()) {
            refreshControl.setRefreshing(false);
        }
    }
}
