/*
 * Shows one user's profile: it fetches that user by the "userID" intent extra, fills the header
 * (name, avatar, verified label, bio, blocked banner, follow state) and lists their ads in a
 * two-column grid. Control starts in onCreate, whose fetch callback calls showUserInfo and
 * queryAds and only then attaches the tab, follow and options listeners, while the back button is
 * attached at once. The isSelling and isLiked flags are shared state: the three tab buttons set
 * them and queryAds reads them to pick its filter. queryAds replaces adsArray, which the grid
 * adapter and the item click handler read. The follow, block and report actions write Follow rows,
 * the current user's blocked list and fields on the seller's ads.
 */
package com.welbezo.apps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class UserProfile extends AppCompatActivity {

    /**
     * Holds the activity itself, so the anonymous listeners below can pass it as the Context for
     * alerts, dialogs and intents.
     */
    Context ctx = UserProfile.this;

    /**
     * Starts as a pointer carrying only an object id, so its fields can be read only after the
     * fetch in onCreate succeeds; that is why every reader runs from inside that callback.
     */
    ParseUser userObj;
    /**
     * Together with isLiked, this encodes the active tab: Selling is (true, false), Sold is
     * (false, false) and Liked is (false, true). The defaults make Selling the first tab queried.
     */
    boolean isSelling = true;
    boolean isLiked = false;

    TextView fullnameTxt;
    CircleImageView avatarImg;
    TextView verifiedTxt;
    TextView bioTxt;

    Button sellingButt;
    Button soldButt;
    Button likedButt;

    GridView adsGridView;

    Button backButt; // to return back

    Button followButt;
    Button optionsButt;
    RelativeLayout blockedLayout;

    /**
     * Null until the first query; queryAds swaps in an empty list and then the query results, and
     * the grid adapter reads this field directly on each call.
     */
    List<ParseObject> adsArray;

    TextView noResultsTxt; // no ads in grid view sign

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.user_profile);

        // lock orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // hide action bar
        Objects.requireNonNull(getSupportActionBar()).hide();

        // link interface elements to their IDs
        fullnameTxt = findViewById(R.id.upFullnameTxt);
        fullnameTxt.setTypeface(Configurations.osBold);
        avatarImg = findViewById(R.id.upAvatarImg);
        verifiedTxt = findViewById(R.id.upVerifiedTxt);
        verifiedTxt.setTypeface(Configurations.osRegular);
        bioTxt = findViewById(R.id.upBioTxt);
        bioTxt.setTypeface(Configurations.osRegular);
        sellingButt = findViewById(R.id.upSellingButt);
        sellingButt.setTypeface(Configurations.osRegular);
        soldButt = findViewById(R.id.upSoldButt);
        soldButt.setTypeface(Configurations.osRegular);
        likedButt = findViewById(R.id.upLikedButt);
        likedButt.setTypeface(Configurations.osRegular);
        noResultsTxt = findViewById(R.id.upNoResultsTxt);
        adsGridView = findViewById(R.id.upAdsGridView);
        backButt = findViewById(R.id.upBackButt);
        followButt = findViewById(R.id.upFollowButt);
        followButt.setTypeface(Configurations.osRegular);
        blockedLayout = findViewById(R.id.upBlockedLayout);
        optionsButt = findViewById(R.id.upOptionsButt);


        // get UserObject Pointer
        final String userID = getIntent().getExtras().getString("userID");
        // The object built here holds only the id, so the fetch below loads its fields before any
        // getter is used on it.
        userObj = (ParseUser) ParseObject.createWithoutData(Configurations.USER_CLASS_NAME, userID);
        // The user loads in the background, so a slow network does not hold the screen.
        userObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
          @Override
          public void done(ParseObject object, ParseException e) {
            // The listeners are attached only when the fetch succeeds, so on failure the tabs,
            // follow and options buttons stay inert and only the back button works.
            if (e == null) {

            // call function to show User information
            showUserInfo();
            // Runs with the default flags, so the first grid shows this user's unsold ads.
            queryAds();

            // Selling button clicked/touched !!!!
            sellingButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tab sets both flags so a value left over from the previous tab cannot
                    // combine with the new one; for example, moving from Liked to Sold clears
                    // isLiked, which puts the seller filter back on. The underline drawable then
                    // moves to the tapped tab.
                    isSelling = true;
                    isLiked = false;
                    sellingButt.setBackgroundResource(R.drawable.underline);
                    soldButt.setBackgroundResource(R.drawable.null_image);
                    likedButt.setBackgroundResource(R.drawable.null_image);
                    queryAds();
                }
            });

            // Sold button clicked/touched !!!!
            soldButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSelling = false;
                    isLiked = false;
                    soldButt.setBackgroundResource(R.drawable.underline);
                    sellingButt.setBackgroundResource(R.drawable.null_image);
                    likedButt.setBackgroundResource(R.drawable.null_image);
                    queryAds();
                }
            });

            // Liked button clicked/touched !!!!
            likedButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSelling = false;
                    isLiked = true;
                    likedButt.setBackgroundResource(R.drawable.underline);
                    sellingButt.setBackgroundResource(R.drawable.null_image);
                    soldButt.setBackgroundResource(R.drawable.null_image);
                    queryAds();
                }
            });

            // Follow button clicked/touched !!!!
            followButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    // The button label doubles as the follow state: "Follow" means not yet
                    // following, set either by the follow-state query in showUserInfo or by the
                    // last successful tap. The pattern has no regex symbols, so it matches only
                    // the exact text "Follow" and not "Following".
                    if (followButt.getText().toString().matches("Follow")) {
                        // A Follow row links the current user (follower) to userObj (followed);
                        // the unfollow branch later looks up the row by both pointers.
                        ParseObject add2follow = new ParseObject(Configurations.FOLLOW_CLASS_NAME);
                        add2follow.put(Configurations.FOLLOW_CURRENT_USER, currentUser);
                        add2follow.put(Configurations.FOLLOW_IS_FOLLOWING, userObj);
                        add2follow.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // The button is restyled only after the save succeeds, so a
                                    // failed save leaves it showing "Follow".
                                    followButt.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                                    followButt.setText("Following");
                                    followButt.setTextColor(Color.parseColor(Configurations.MAIN_COLOR));

                                    // send Push Notification to followed user [userObj]
                                    String pushMessage = currentUser.getString(Configurations.USER_FULLNAME) + " started following you";
                                    Configurations.sendPushNotification(pushMessage, userObj, ctx);

                                    // register current user to FOLLOWED_BY array of user's Ads
                                    ParseQuery queryAds = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);
                                    queryAds.whereEqualTo(Configurations.ADS_SELLER_POINTER, userObj);
                                    queryAds.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(List<ParseObject> objects, ParseException e) {
                                            if (e == null) {
                                                for (int i = 0; i < objects.size(); i++) {
                                                    ParseObject ad = objects.get(i);
                                                    List followedArray = ad.getList(Configurations.ADS_FOLLOWED_BY);
                                                    followedArray.add(currentUser.getObjectId());
                                                    ad.put(Configurations.ADS_FOLLOWED_BY, followedArray);
                                                    ad.saveInBackground();
                                                }
                                            } else {
                                                Configurations.simpleAlert(e.getMessage(), ctx);
                                            }
                                        }
                                    });
                                } else {
                                    Configurations.simpleAlert(e.getMessage(), ctx);
                                }
                            }
                        });
                    } else {
                        // Unfollow finds the Follow rows that match both pointers and deletes only
                        // the first one returned.
                        ParseQuery query = ParseQuery.getQuery(Configurations.FOLLOW_CLASS_NAME);
                        query.whereEqualTo(Configurations.FOLLOW_IS_FOLLOWING, userObj);
                        query.whereEqualTo(Configurations.FOLLOW_CURRENT_USER, currentUser);
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> objects, ParseException e) {
                                if (e == null) {
                                    ParseObject objectToDelete = objects.get(0);
                                    objectToDelete.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                // Restores the "Follow" look (main-color background,
                                                // white text) only after the delete succeeds.
                                                followButt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Configurations.MAIN_COLOR)));
                                                followButt.setText("Follow");
                                                followButt.setTextColor(Color.WHITE);

                                                // unregister current user from FOLLOWED_BY array of user's Ads
                                                ParseQuery queryAds = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);
                                                queryAds.whereEqualTo(Configurations.ADS_SELLER_POINTER, userObj);
                                                queryAds.findInBackground(new FindCallback<ParseObject>() {
                                                    @Override
                                                    public void done(List<ParseObject> objects, ParseException e) {
                                                        if (e == null) {
                                                            for (int i = 0; i < objects.size(); i++) {
                                                                ParseObject ad = objects.get(i);
                                                                List followedArray = ad.getList(Configurations.ADS_FOLLOWED_BY);
                                                                followedArray.remove(currentUser.getObjectId());
                                                                ad.put(Configurations.ADS_FOLLOWED_BY, followedArray);
                                                                ad.saveInBackground();
                                                            }
                                                        } else {
                                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                                        }
                                                    }
                                                });
                                            } else {
                                                Configurations.simpleAlert(e.getMessage(), ctx);
                                            }
                                        }
                                    });
                                } else {
                                    Configurations.simpleAlert(e.getMessage(), ctx);
                                }
                            }
                        });
                    }
                }
            });

            // Options button clicked/touched !!!!
            optionsButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A current user whose objectId is null is treated as a guest and sent to
                    // Intro instead of the options dialog.
                    if (ParseUser.getCurrentUser().getObjectId() != null) { // registered user
                        // organise Array of Blocked stuff
                        final ParseUser currentUser = ParseUser.getCurrentUser();
                        // Ids the current user has blocked; whether userObj's id is in the list
                        // decides if the first dialog item reads "Block User" or "Unblock User".
                        final List hasBlocked = currentUser.getList(Configurations.USER_HAS_BLOCKED);
                        final String blockTitle = hasBlocked.contains(userObj.getObjectId()) ? "Unblock User" : "Block User";

                        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                        alert.setTitle("Select option")
                                .setIcon(R.drawable.logo)
                                .setItems(new CharSequence[]{blockTitle, "Report User"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int index) {
                                        switch (index) {
                                            case 0:
                                                // BLOCK the User
                                                if (blockTitle.matches("Block User")) {
                                                    // The id is added to the local list before the save.
                                                    // If the save fails, it is removed again in the
                                                    // callback so the list matches the server.
                                                    hasBlocked.add(userObj.getObjectId());
                                                    currentUser.put(Configurations.USER_HAS_BLOCKED, hasBlocked);
                                                    currentUser.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                Configurations.simpleAlert("You've blocked " + userObj.getString(Configurations.USER_FULLNAME), ctx);
                                                                blockedLayout.setVisibility(View.VISIBLE);
                                                            } else {
                                                                // Undoes the optimistic add above.
                                                                hasBlocked.remove(userObj.getObjectId());
                                                                Configurations.simpleAlert(e.getMessage(), ctx);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // UNBLOCK the User
                                                    hasBlocked.remove(userObj.getObjectId());
                                                    // Removal has already happened on the line above; a
                                                    // failed save re-adds the id in the callback.
                                                    currentUser.put(Configurations.USER_HAS_BLOCKED, hasBlocked);
                                                    currentUser.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                Configurations.simpleAlert("You've unblocked " + userObj.getString(Configurations.USER_FULLNAME), ctx);
                                                                blockedLayout.setVisibility(View.INVISIBLE);
                                                            } else {
                                                                // Undoes the optimistic removal, so the next dialog
                                                                // still offers "Unblock User".
                                                                hasBlocked.add(userObj.getObjectId());
                                                                Configurations.simpleAlert(e.getMessage(), ctx);
                                                            }
                                                        }
                                                    });
                                                }
                                                break;

                                            case 1:
                                                // REPORT the User
                                                // first call REPORT function with cloud code
                                                Configurations.showHUD(ctx);
                                                // Parameters for the "reportUser" cloud function:
                                                // the reported user's id and a fixed reason text.
                                                HashMap<String, Object> reportMap = new HashMap<>();
                                                reportMap.put("userId", userObj.getObjectId());
                                                reportMap.put("reportMessage", "Inappropriate user");
                                                // Only after the cloud call succeeds are the HUD
                                                // hidden, the thanks alert shown and every ad by
                                                // this seller flagged as reported. Each flagged ad
                                                // is saved without a callback.
                                                ParseCloud.callFunctionInBackground("reportUser", reportMap, new FunctionCallback<Object>() {
                                                    public void done(Object returnMap, ParseException e) {
                                                        if (e == null) {
                                                            // user reported with success
                                                            Configurations.hideHUD();
                                                            Configurations.simpleAlert("Thanks for reporting this User, we will take action for it within 24h.", ctx);

                                                            // Update all his Ads's REPORT property
                                                            ParseQuery queryReportedUser = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);
                                                            queryReportedUser.whereEqualTo(Configurations.ADS_SELLER_POINTER, userObj);
                                                            queryReportedUser.findInBackground(new FindCallback<ParseObject>() {
                                                                @Override
                                                                public void done(List<ParseObject> objectsList, ParseException e) {
                                                                    if (e == null) {
                                                                        for (int i = 0; i < objectsList.size(); i++) {
                                                                            ParseObject record = objectsList.get(i);
                                                                            record.put(Configurations.ADS_IS_REPORTED, true);
                                                                            record.saveInBackground();
                                                                        }
                                                                    } else {
                                                                        // Only the alert changes anything here, because the
                                                                        // success path above has already hidden the HUD.
                                                                        Configurations.hideHUD();
                                                                        Configurations.simpleAlert(e.getMessage(), ctx);
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            Configurations.hideHUD();
                                                            Configurations.simpleAlert(e.getMessage(), ctx);
                                                        }
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }).setNegativeButton("Cancel", null);
                        // Built only after Cancel is added, so the dialog has the two items plus a
                        // Cancel button that just dismisses it.
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    } else { // guest, call Intro
                        // register user
                        startActivity(new Intent(ctx, Intro.class));
                    }

                }
            });

            } else {
                // A failed fetch shows the error and leaves the user-dependent listeners
                // unattached.
                e.printStackTrace();
                Configurations.simpleAlert(e.getMessage(), ctx);
            }
          }
        });


        // return button clicked/touched !!!!
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });

    }

    /*  ------------------------------------------------------------------
        SHOW USER INFORMATION
        ------------------------------------------------------------------
    */
    void showUserInfo() {
        // show Verified Text Sign
        if (userObj.getBoolean(Configurations.USER_EMAIL_VERIFIED)) {
            // The label follows the user's email-verified boolean; a missing value reads as false
            // and gives "Not Verified yet".
            verifiedTxt.setText("Verified");
        } else {
            verifiedTxt.setText("Not Verified yet");
        }

        // show Fullname
        fullnameTxt.setText(userObj.getString(Configurations.USER_FULLNAME));

        // show Avatar Image
        Configurations.getParseImage(avatarImg, userObj, Configurations.USER_AVATAR);

        // Bio text
        if (userObj.getString(Configurations.USER_BIO) != null) {
            // A null bio sets an empty string, so the field never keeps placeholder text from the
            // layout.
            bioTxt.setText(userObj.getString(Configurations.USER_BIO));
        } else {
            bioTxt.setText("");
        }

        // check if current user has BLOCKED the active user ["userObj"]
        if (ParseUser.getCurrentUser().getObjectId() != null) { // registered user
            // The list holds blocked user ids; the banner shows when userObj's id is among them.
            List blockList = ParseUser.getCurrentUser().getList(Configurations.USER_HAS_BLOCKED);
            if (blockList.contains(userObj.getObjectId())) {
                blockedLayout.setVisibility(View.VISIBLE);
            } else {
                blockedLayout.setVisibility(View.INVISIBLE);
            }
        }


        // Check if current user Follows this User (userObj pointer object)
        if (ParseUser.getCurrentUser().getObjectId() != null) { // registered user
            // Checks whether any Follow row links the current user to userObj, and styles the
            // button from the result.
            final ParseUser currentUser = ParseUser.getCurrentUser();
            ParseQuery query = ParseQuery.getQuery(Configurations.FOLLOW_CLASS_NAME);
            query.whereEqualTo(Configurations.FOLLOW_IS_FOLLOWING, userObj);
            query.whereEqualTo(Configurations.FOLLOW_CURRENT_USER, currentUser);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        // One or more matching rows count as following; the follow listener relies
                        // on the label set here.
                        if (objects.size() != 0) { // currentUser follows userObj
                            followButt.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                            followButt.setText("Following");
                            followButt.setTextColor(Color.parseColor(Configurations.MAIN_COLOR));
                        } else { // currentUser does NOT follow userObj
                            followButt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Configurations.MAIN_COLOR)));
                            followButt.setText("Follow");
                            followButt.setTextColor(Color.WHITE);
                        }
                    } else {
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }
                }
            });
        } else { // guest, hide Follow button
            // Guests cannot follow anyone, so the button is hidden instead of styled.
            followButt.setVisibility(View.INVISIBLE);
        }

    }

    /*  ------------------------------------------------------------------
        QUERY ADS
        ------------------------------------------------------------------
    */
    void queryAds() {
        // When offline, no query runs and the grid keeps whatever it showed before.
        if (Configurations.isInternetConnectionAvailable(ctx)) {

            // reset Grid
            adsArray = new ArrayList<>();
            // The adapter reads adsArray live, so redrawing after the reset shows zero cells while
            // the new query runs.
            adsGridView.invalidateViews();
            adsGridView.refreshDrawableState();

            // Init Query Arrays
            List usersQueryArray = new ArrayList();
            // Holds the profile user's id as the one value that the likedBy filter below looks
            // for.
            usersQueryArray.add(userObj.getObjectId());

            // start Query
            Configurations.showHUD(ctx);
            ParseQuery query = ParseQuery.getQuery(Configurations.ADS_CLASS_NAME);
            // Filter trace: Selling (true, false) gives seller == userObj and isSold false; Sold
            // (false, false) gives seller == userObj and isSold true; Liked (false, true) drops
            // the seller filter and keeps ads from any seller whose likedBy list contains this
            // user's id.
            if (!isLiked) query.whereEqualTo(Configurations.ADS_SELLER_POINTER, userObj);
            if (isSelling && !isLiked) {
                query.whereEqualTo(Configurations.ADS_IS_SOLD, false);
            } else if (!isSelling && !isLiked) {
                query.whereEqualTo(Configurations.ADS_IS_SOLD, true);
            }
            if (isLiked && !isSelling) {
                query.whereContainedIn(Configurations.ADS_LIKED_BY, usersQueryArray);
            }
            // Newest ads come first, so grid index 0 is the most recent match.
            query.orderByDescending(Configurations.ADS_CREATED_AT);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        // The results replace the list. On an empty result, no adapter is set, and
                        // the grid keeps the empty state from the reset above while the no-results
                        // label shows.
                        adsArray = objects;

                        Configurations.hideHUD();
                        Log.i("ADSARRAY-->", "" + adsArray);

                        if (adsArray.size() == 0) {
                            noResultsTxt.setVisibility(View.VISIBLE);
                        } else {
                            noResultsTxt.setVisibility(View.INVISIBLE);
                            showDataInGridView();
                        }
                    } else {
                        Configurations.hideHUD();
                        Configurations.simpleAlert(e.getMessage(), ctx);
                    }
                }
            });

        } else {
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
        }
    }

    /*  ------------------------------------------------------------------
        SHOW DATA IN GRID VIEW
        ------------------------------------------------------------------
    */
    void showDataInGridView() {
        // A local adapter that reads the activity's adsArray field rather than a copy, so its
        // count and items always follow the current list.
        class GridAdapter extends BaseAdapter {
            /**
             * Hides the activity's ctx field; it holds the context passed in, which is used for
             * the inflater and cast to Activity for the display metrics.
             */
            private Context ctx;
            public GridAdapter(Context c){
                ctx = c;
            }
            public int getCount() {
                return adsArray.size();
            }
            public Object getItem(int i) {
                return adsArray.get(i);
            }
            public long getItemId(int i) {
                // The row position serves as the id, since ads have no numeric key.
                return i;
            }
            public View getView(int index, View view, ViewGroup viewGroup) {
                // Inflates cell_ad only when there is no recycled view; a recycled cell gets every
                // field reset below, so stale values from an earlier ad are overwritten.
                if (view == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.cell_ad, null);
                }
                RelativeLayout cellLayout = view.findViewById(R.id.cadCellLayout);
                // Clips children to the cell's outline, so the photo follows the background's
                // shape.
                cellLayout.setClipToOutline(true);
                ImageView adPhoto = view.findViewById(R.id.cadAdImage);
                ImageView soldBadge = view.findViewById(R.id.cadSoldBadge);
                TextView adTitle = view.findViewById(R.id.cadTitleTxt);
                adTitle.setTypeface(Configurations.osSemibold);
                TextView adPrice = view.findViewById(R.id.cadPriceTxt);
                adPrice.setTypeface(Configurations.osRegular);

                TextView shippingTxt = view.findViewById(R.id.cadshippingprice);

                // fit image to Grid CELL size
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                // Each cell takes half the screen width to match the two columns set below; for
                // example, a 1080 px screen gives 540 px cells.
                cellLayout.getLayoutParams().width = (screenWidth / 2);

                // bind values to Cell elements
                final ParseObject adObj = adsArray.get(index);
                Configurations.getParseImage(adPhoto, adObj, Configurations.ADS_IMAGE1);
                adTitle.setText(adObj.getString(Configurations.ADS_TITLE));

                Log.i("ADSTITLE==>", adObj.getString(Configurations.ADS_TITLE));

                // Currency text and integer price are joined with no space; for example "€" and 25
                // give "€25".
                adPrice.setText(adObj.getString(Configurations.ADS_CURRENCY) + adObj.getInt(Configurations.ADS_PRICE));
                // Shipping text appears only when the shipping flag is true. A cost of 0 gives
                // "Ships For FREE" and 5 gives "Ships For $5"; otherwise the text is cleared so a
                // recycled cell shows none.
                if (adObj.getBoolean(Configurations.ADS_ISSHIPPING)) {
                    if (adObj.getInt(Configurations.ADS_SHIPPING) == 0) {
                        shippingTxt.setText("Ships For FREE");
                    }else {
                        shippingTxt.setText("Ships For $"+adObj.getInt(Configurations.ADS_SHIPPING));
                    }
                } else {
                    shippingTxt.setText("");
                }


                // show Sold Badge [Image View] in case is sold
                if (adObj.getBoolean(Configurations.ADS_IS_SOLD)) {
                    // The badge visibility is set both ways, because recycled cells would
                    // otherwise keep the previous ad's badge.
                    soldBadge.setVisibility(View.VISIBLE);
                } else {
                    soldBadge.setVisibility(View.INVISIBLE);
                }

                return view;
            }
        }
        // A new adapter is built on each call, so the grid starts from the list that queryAds has
        // just stored.
        adsGridView.setAdapter(new GridAdapter(ctx));
        adsGridView.setNumColumns(2);

        // Opens AdInfo for the tapped ad, passing its objectId under the "objectID" key; the
        // position indexes the same adsArray the adapter displays.
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // open selected ad
                ParseObject adObj = adsArray.get(index);
                Intent intent = new Intent(ctx, AdInfo.class);
                Bundle bundle = new Bundle();
                bundle.putString("objectID", adObj.getObjectId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}
