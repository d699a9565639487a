/*
 * Shows the current user's chats from the Parse server and opens a conversation when one is
 * tapped. onStart calls queryChats, which clears chatsArray, runs a background query and stores
 * the result back in chatsArray. If there is at least one chat, showDataInListView then binds a
 * new ListAdapter and a tap listener. Both read the shared chatsArray field at the moment they
 * run. Each row and each tap resolves the chat's pointers through nested background fetches, so
 * views are filled and screens opened only after those fetches succeed. The tab buttons start the
 * other main screens.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Chats extends AppCompatActivity {

    /**
     * Kept so anonymous listeners and callbacks can pass the activity as a Context, since their
     * own this is the listener object.
     */
    Context ctx = this;

    ListView chatsListView;
    /**
     * Replaced, never edited in place, by queryChats; ListAdapter and the tap listener read
     * whichever list is assigned when they run.
     */
    List<ParseObject> chatsArray;
    TextView noChatsTxt;

    @Override
    protected void onStart() {
        // onStart runs each time the screen becomes visible again, so returning from Messages or a
        // tab reloads the list.
        super.onStart();

        // Checking if we actually have a User stored in our Global Parse Object...
        if (ParseUser.getCurrentUser().getObjectId() != null) {
            queryChats();

        } else {
            // This activity is not finished here, so it stays under Intro on the back stack.
            startActivity(new Intent(ctx, Intro.class));
        }
    } // Ending onStart...

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chats);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // requireNonNull throws if the theme gives no action bar, instead of failing later on
        // hide.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Connecting our UI Elements with our objects...
        chatsListView = findViewById(R.id.chatsChatsListView);
        noChatsTxt = findViewById(R.id.chatsNoChatsTxt);
        noChatsTxt.setTypeface(Configurations.osSemibold);

        // Connecting our UI Elements with our objects...
        Button tab1Button = findViewById(R.id.tab1);
        Button tab2Button = findViewById(R.id.tab2);
        Button tab3Button = findViewById(R.id.tab3);
        Button tab5Button = findViewById(R.id.tab5);

        // Assigning custom Actions to our tab buttons...
        tab1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, Home.class));
            }
        });

        tab2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, FollowingAds.class));
            }
        });

        tab3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, NotificationsScreen.class));
            }
        });

        tab5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, Account.class));
            }
        });

    } // Ending onCreate...

    /**
     * Reloads the list; the server's answer arrives later in the callback, which decides between
     * the empty text and binding the adapter.
     */
    void queryChats() {
        // Making sure that we have Internet connection available...
        if (!Configurations.isInternetConnectionAvailable(ctx)) {
            // When offline no query is sent, so the list and chatsArray keep their previous
            // contents.
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);

        } else {
            // The adapter reads this field directly, so a bound adapter is told that it changed.
            chatsArray = new ArrayList<>();
            if (chatsListView.getAdapter() != null) { ((BaseAdapter) chatsListView.getAdapter()).notifyDataSetChanged(); }
            chatsListView.invalidateViews();
            chatsListView.refreshDrawableState();

            // Sending query...
            Configurations.showHUD(ctx);
            ParseUser currentUser = ParseUser.getCurrentUser();
            ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.CHATS_CLASS_NAME);

            // Including user details with Query...
            query.include(Configurations.USER_CLASS_NAME);
            // whereContains is a substring match, so this keeps chats whose CHATS_ID string
            // includes the current user's object id.
            query.whereContains(Configurations.CHATS_ID, currentUser.getObjectId());

            List<String> objectsIds = new ArrayList<>();
            // Most recently updated chats come first.
            query.orderByDescending("updatedAt");
            objectsIds.add(currentUser.getObjectId());
            // Skips chats whose CHATS_DELETED_BY holds the current user's id, so a chat the user
            // removed stays hidden for them only.
            query.whereNotContainedIn(Configurations.CHATS_DELETED_BY, objectsIds);

            // Sending query
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {

                    // Handling response according to a potential error or success...
                    if (e != null) {
                        Configurations.hideHUD();
                        Configurations.simpleAlert(e.getMessage(), ctx);

                    } else {
                        // Storing the fetched records to display in our ListView
                        chatsArray = objects;
                        Log.e("DATA-->", "" + chatsArray.size());
                        Configurations.hideHUD();

                        // The adapter is bound only when there is at least one chat.
                        if (chatsArray.size() == 0) {
                            // The empty text is shown and no new adapter is bound for an empty
                            // result.
                            noChatsTxt.setVisibility(View.VISIBLE);

                        } else {
                            noChatsTxt.setVisibility(View.INVISIBLE);
                            showDataInListView();
                        }
                    }
                }
            });

        } // Ending querying server...
    }

    // Custom adapter class used to display our data...
    class ListAdapter extends BaseAdapter {
        private Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() { return chatsArray.size(); }

        @Override
        public Object getItem(int position) { return chatsArray.get(position); }

        /**
         * The row position serves as the id because the rows have no numeric key.
         */
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View cell, ViewGroup parent) {

            // A recycled cell is reused as is; only a missing one is inflated from cell_chat.
            if (cell == null) {
                cell = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_chat, null);
            }

            // Holding reference to our UI Elements...
            ImageView adImg = cell.findViewById(R.id.cchatAdImg);
            // Clips the ad image to the view's outline shape.
            adImg.setClipToOutline(true);

            CircleImageView avatarImg = cell.findViewById(R.id.cchatAvatarimg);
            TextView fullnameTxt = cell.findViewById(R.id.cchatFullnameTxt);
            fullnameTxt.setTypeface(Configurations.osBold);
            TextView adTitletxt = cell.findViewById(R.id.cchatAdTitleTxt);
            adTitletxt.setTypeface(Configurations.osRegular);
            TextView dateTxt = cell.findViewById(R.id.cchatDateTxt);
            dateTxt.setTypeface(Configurations.osRegular);

            // Holding data...
            ParseObject cObj = chatsArray.get(position);
            ParseUser currentUser = ParseUser.getCurrentUser();
            Log.e("DATARECORD-->", "" + chatsArray.get(position).getUpdatedAt());

            // Getting Ad object
            ParseObject adPointerObj = cObj.getParseObject(Configurations.CHATS_AD_POINTER);
            Objects.requireNonNull(adPointerObj).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject adPointer, ParseException e) {

                    if (e == null) {
                        Configurations.getParseImage(adImg, adPointer, Configurations.ADS_IMAGE1);
                        adTitletxt.setText(adPointer.getString(Configurations.ADS_TITLE));
                        // The date comes from the chat's creation time, although the list is
                        // ordered by update time.
                        dateTxt.setText(Configurations.timeAgoSinceDate(cObj.getCreatedAt()));

                        ParseObject adUserPointerObj = adPointer.getParseObject(Configurations.ADS_SELLER_POINTER);
                        Objects.requireNonNull(adUserPointerObj).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(final ParseObject adUserPointer, ParseException e) {

                                if (e == null) {

                                    Log.e("DATA-->", "-->" + adUserPointer.getString("receiver"));

                                    // matches treats the id as a regular expression; for an id
                                    // made only of letters and digits it works as an exact
                                    // whole-string comparison.
                                    if (adUserPointer.getObjectId().matches(currentUser.getObjectId())) {
                                        // When the seller is the current user the name reads "You"
                                        // in the main color. Otherwise it shows the seller's full
                                        // name in black. Both branches set the color because a
                                        // recycled cell may still carry the other one.
                                        fullnameTxt.setText("You");
                                        fullnameTxt.setTextColor(Color.parseColor(Configurations.MAIN_COLOR));

                                    } else {
                                        fullnameTxt.setText(adUserPointer.getString(Configurations.USER_FULLNAME));
                                        fullnameTxt.setTextColor(Color.BLACK);
                                    }

                                    Log.e("DATA-->", "FULLNAME-->" + adUserPointer.getString(Configurations.USER_FULLNAME));

                                    ParseObject senderPointer = cObj.getParseObject(Configurations.CHATS_SENDER);

                                    Objects.requireNonNull(senderPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(final ParseObject senderUser, ParseException e) {
                                            // On failure the avatar is left unset and the receiver
                                            // is never fetched.
                                            if (e != null) { Configurations.simpleAlert(e.getMessage(), ctx); return; }

                                            ParseObject receiverPointer = cObj.getParseObject(Configurations.CHATS_RECEIVER);
                                            Objects.requireNonNull(receiverPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject receiverUser, ParseException e) {
                                                    if (e != null) { Configurations.simpleAlert(e.getMessage(), ctx); return; }

                                                    // The avatar is always the other participant's. If
                                                    // the current user A sent the chat to B, B's avatar
                                                    // is shown; if B sent it to A, B's is shown too.
                                                    if (senderUser.getObjectId().matches(currentUser.getObjectId())) {
                                                        Configurations.getParseImage(avatarImg, receiverUser, Configurations.USER_AVATAR);
                                                    } else {
                                                        Configurations.getParseImage(avatarImg, senderUser, Configurations.USER_AVATAR);
                                                    }
                                                }
                                            });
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

            // Returned at once with recycled or empty content; text and images arrive later from
            // the callbacks.
            return cell;
        }
    }

    /**
     * Called after each non-empty load; a new adapter and listener replace the earlier ones each
     * time.
     */
    void showDataInListView() {

        // Assigning our Custom Adapter...
        chatsListView.setAdapter(new ListAdapter(ctx));

        // Assigning click listener for our ListView...
        chatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Holding data...
                ParseObject cObj = chatsArray.get(position);
                ParseUser currentUser = ParseUser.getCurrentUser();

                // Holding data...
                ParseObject adPointerObj = cObj.getParseObject(Configurations.CHATS_AD_POINTER);
                // Three fetches run in a chain: ad, then sender, then receiver. The Messages
                // screen opens only when all three succeed; any failure shows the server's message
                // instead.
                Objects.requireNonNull(adPointerObj).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject adPointer, ParseException e) {

                        if (e == null) {

                            ParseObject senderPointer = cObj.getParseObject(Configurations.CHATS_SENDER);
                            Objects.requireNonNull(senderPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(final ParseObject senderUser, ParseException e) {

                                    if (e == null) {

                                        ParseObject receiverPointer = cObj.getParseObject(Configurations.CHATS_RECEIVER);
                                        Objects.requireNonNull(receiverPointer).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                            @Override
                                            public void done(ParseObject receiverUser, ParseException e) {

                                                if (e == null) {

                                                    // Opening is refused when the other participant's
                                                    // blocked list holds the current user's id.
                                                    ParseObject otherUser = senderUser.getObjectId().matches(currentUser.getObjectId()) ? receiverUser : senderUser;
                                                    if (otherUser.getList(Configurations.USER_HAS_BLOCKED).contains(currentUser.getObjectId())) {
                                                        Configurations.simpleAlert("Ouch, "+otherUser.getString(Configurations.USER_USERNAME)+" has blocked you!", ctx);

                                                    } else {

                                                        // Opening new activity...
                                                        Intent intent = new Intent(ctx, Messages.class);
                                                        Bundle bundle = new Bundle();

                                                        if (senderUser.getObjectId().matches(currentUser.getObjectId())) {
                                                            bundle.putString("userID", receiverUser.getObjectId());

                                                        } else {
                                                            bundle.putString("userID", senderUser.getObjectId());
                                                        }

                                                        bundle.putString("objectID", adPointer.getObjectId());
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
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
        });
    }
}
