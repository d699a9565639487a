/*
 * Shows the notifications that point to the signed-in user as a pull-to-refresh list, newest
 * first, with a tab bar to other screens. onStart sends a user without an object id to Intro, and
 * onCreate queries only when an id exists. queryNotifications fills notificationsArray, then
 * showDataInListView builds an adapter over it and installs tap and long-tap handlers. A tap
 * fetches the notification's sender and opens either the user's own Account or that sender's
 * UserProfile. A long tap deletes the notification on the server and then from the list. The
 * adapter and both handlers index straight into the shared notificationsArray, so it must be set
 * before showDataInListView runs.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

public class NotificationsScreen extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    // COMPONENT variables

    Context ctx = this;

    SwipeRefreshLayout refreshControl;
    ListView notificationsListView;

    /**
     * Null until the first successful query and replaced by each later one. getCount reads this
     * field on every call, so an in-place removal shows up once the adapter is notified.
     */
    List<ParseObject> notificationsArray;

    @Override
    protected void onStart() {
        super.onStart();
        // If user is not logged in (meaning objectID is null) -> go to Intro
        if (ParseUser.getCurrentUser().getObjectId() == null) {
            Intent intent = new Intent(ctx, Intro.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_screen);
        // Lock screen orientation to Portrait
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Hide ActionBar
        Objects.requireNonNull(getSupportActionBar()).hide();

        notificationsListView = findViewById(R.id.notNotificationslistView);

        refreshControl = findViewById(R.id.refreshControl); refreshControl.setOnRefreshListener(this);

        // TAB BAR buttons
        Button tab1 = findViewById(R.id.tab1);
        Button tab2 = findViewById(R.id.tab2);
        Button tab4 = findViewById(R.id.tab4);
        Button tab5 = findViewById(R.id.tab5);

        // TAB BAR clicks manager
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Home.class);
                startActivity(intent);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, FollowingAds.class);
                startActivity(intent);
            }
        });
        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Chats.class);
                startActivity(intent);
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Account.class);
                startActivity(intent);
            }
        });

        // Repeats the onStart test, so no query is made without a signed-in user. The list then
        // stays empty.
        if (ParseUser.getCurrentUser().getObjectId() != null) {
            queryNotifications();
        }

    }

    // QUERY NOTIFICATIONS

    void queryNotifications() {
        // Check internet connection
        if (!Configurations.isInternetConnectionAvailable(ctx)) {
            Configurations.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx);
        } else {

            ParseUser currentUser = ParseUser.getCurrentUser();

            // The HUD is hidden in both branches of the callback, on error and on success.
            Configurations.showHUD(ctx);

            ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.NOTIFICATIONS_CLASS_NAME);
            // Keeps rows whose NOTIFICATIONS_OTHER_USER field points to the current user. The
            // other pointer, NOTIFICATIONS_CURRENT_USER, is the user shown in each row and opened
            // on tap.
            query.whereEqualTo(Configurations.NOTIFICATIONS_OTHER_USER, currentUser);
            query.orderByDescending(Configurations.NOTIFICATIONS_CREATED_AT);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // Only an error is alerted. An empty result shows an empty list.
                    if (e != null) {
                        // A NullPointerException while hiding the HUD or showing the alert is
                        // caught and printed, so the callback does not crash.
                        try {
                            Configurations.hideHUD();
                            Configurations.simpleAlert(e.getMessage(), ctx);
                        }
                        catch (NullPointerException exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        // Received Notifications
                        Configurations.hideHUD();
                        // A fresh adapter is built over the new list each time, so a refresh
                        // replaces rows instead of appending to them.
                        notificationsArray = objects;
                        showDataInListView();
                    }
                }
            });
        }
    }

    // SHOW DATA IN LISTVIEW

    void showDataInListView() {

        // SHOW NOTIFICATIONS
        class ListAdapter extends BaseAdapter {
            /**
             * This local adapter class, and a new instance of it, is created on every call to
             * showDataInListView.
             */
            private Context context;
            ListAdapter (Context context) {
                this.context = context;
            }
            @Override public int getCount() { return notificationsArray.size();}
            @Override public Object getItem(int pos) { return notificationsArray.get(pos);}
            @Override public long getItemId(int pos) { return pos; }

            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                if (cell == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Reused cells keep their previous texts and avatar until the fetch below
                    // completes. The tag names the notification the cell shows now, so a late
                    // fetch for an earlier one leaves the cell alone.
                    cell = inflater.inflate(R.layout.cell_notification, null);
                }
                // A final copy of the cell, so the asynchronous fetch callback can check its tag.
                final View row = cell;

                CircleImageView avatarImg = cell.findViewById(R.id.cnotAvatarimg);
                TextView fullnameTxt = cell.findViewById(R.id.cnotFullnameTxt); fullnameTxt.setTypeface(Configurations.osBold);
                TextView dateTxt = cell.findViewById(R.id.cnotDateTxt); dateTxt.setTypeface(Configurations.osRegular);
                TextView notificationTxt = cell.findViewById(R.id.cnotNotificationTxt);notificationTxt.setTypeface(Configurations.osRegular);

                final ParseObject nObj = notificationsArray.get(position);
                // The tag is set before the fetch starts and is compared by identity at 563.
                row.setTag(nObj);

                ParseObject currUserPointer = nObj.getParseObject(Configurations.NOTIFICATIONS_CURRENT_USER);
                // A notification without a user pointer throws here, inside getView.
                Objects.requireNonNull(currUserPointer);
                // Skips the network when the pointer is already fetched, so a user who sent
                // several notifications is usually loaded once.
                currUserPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject userPointer, ParseException e) {
                        // Example: a cell shows row 0, is scrolled off and reused for row 8. Its
                        // tag is now row 8's object, so row 0's late fetch fails the identity test
                        // and leaves the cell alone. A fetch error also leaves the cell unchanged.
                        if (e == null && row.getTag() == nObj) {

                            Configurations.getParseImage(avatarImg, userPointer, Configurations.USER_AVATAR);
                            fullnameTxt.setText(userPointer.getString(Configurations.USER_FULLNAME));
                            dateTxt.setText(Configurations.timeAgoSinceDate(nObj.getCreatedAt()));
                            notificationTxt.setText(nObj.getString(Configurations.NOTIFICATIONS_TEXT));


                        }
                    }
                });

                return cell;
            }
        }
        notificationsListView.setAdapter(new ListAdapter(ctx));

        // LISTVIEW item manager
        notificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at index i is the notification itself, not a user. Its user pointer is
                // resolved below.
                ParseObject pUser = notificationsArray.get(i);
                final ParseUser currentUser = ParseUser.getCurrentUser();
                ParseObject currUserPointer = pUser.getParseObject(Configurations.NOTIFICATIONS_CURRENT_USER);
                Objects.requireNonNull(currUserPointer);
                currUserPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject userPointer, ParseException e) {
                        if (e == null) {
                            // Open Profile of who created the notification
                            // Check if its Current User
                            if (userPointer.getObjectId().matches(currentUser.getObjectId())) {
                                Intent intent = new Intent(ctx, Account.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isCurrentUser", true);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ctx, UserProfile.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("userID", userPointer.getObjectId());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else { Configurations.simpleAlert(e.getMessage(), ctx);}
                    }
                });
            }
        });

        // LISTVIEW item longtap manager
        notificationsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                // pos is final, so the delete callback removes the same index the user
                // long-pressed.
                ParseObject nObj = notificationsArray.get(pos);
                Configurations.showHUD(ctx);
                nObj.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Configurations.hideHUD();
                            // The row is removed locally only after the server confirms the
                            // delete. notifyDataSetChanged then lets getCount and getView see the
                            // shorter list. On failure the list is left unchanged and the error is
                            // alerted.
                            notificationsArray.remove(pos);
                            ((BaseAdapter) notificationsListView.getAdapter()).notifyDataSetChanged();
                            notificationsListView.invalidateViews();
                            notificationsListView.refreshDrawableState();

                        } else { Configurations.hideHUD(); Configurations.simpleAlert(e.getMessage(),ctx); }
                    }
                });

                // Returning true consumes the long press, so the tap handler does not also open a
                // profile.
                return true;
            }
        });

    }

    // REFRESH DATA MANAGER
    @Override
    public void onRefresh() {
        // The query runs asynchronously and shows its own HUD. The swipe spinner is therefore
        // stopped straight away rather than when the data arrives.
        queryNotifications();
        if (refreshControl.isRefreshing()) { refreshControl.setRefreshing(false); }
    }

}
