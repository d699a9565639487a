/*
 * Shows and sends messages for one conversation, identified by a chatID string built from the ad
 * id and both user ids. onCreate builds pointer objects from the extras, fetches the other user's
 * name and the ad title, and loads the messages ordered by creation time into the list. Sending
 * saves a Messages row, then reloads the list, creates or updates the matching Chats row with
 * updateChat, and records a notification. Deleting only adds the current user's id to the chat's
 * deletedBy array; no messages are removed. The adapter reads messagesArray, which queryMessages
 * replaces after each reload.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Chat between the current user and the user in the "userID" extra about the ad in the
 * "objectID" extra.
 */
public class Messages extends AppCompatActivity {

    Context ctx = this;

    //UI
    TextView fullnameTxt, adTitleTxt;
    ListView messagesListView;
    EditText messageTxt;
    Button sendButt, deleteButt, backButt;

    // VARS
    ParseObject adObj;
    /**
     * Pointer built from the "userID" extra; only its object id is known until the fetch below
     * fills it.
     */
    ParseUser otherUser;
    /**
     * Shared key for this chat's Messages and Chats rows. It is set in onCreate before any query
     * uses it.
     */
    String chatId;
    /**
     * Replaced as a whole by queryMessages; the adapter reads it on every getCount and getView.
     */
    List<ParseObject> messagesArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Objects.requireNonNull(getSupportActionBar()).hide();

        fullnameTxt = findViewById(R.id.mesFullnameTxt); fullnameTxt.setTypeface(Configurations.osBold);
        adTitleTxt = findViewById(R.id.mesAdTitleTxt); adTitleTxt.setTypeface(Configurations.osRegular);
        messagesListView = findViewById(R.id.mesListView);
        messageTxt = findViewById(R.id.mesMessageTxt); messageTxt.setTypeface(Configurations.osRegular);
        sendButt = findViewById(R.id.mesSendButt); sendButt.setTypeface(Configurations.osBold);
        deleteButt = findViewById(R.id.mesDeleteButt); deleteButt.setTypeface(Configurations.osRegular);
        backButt = findViewById(R.id.mesBackButt);

        // GET EXTRAS
        Bundle extras = getIntent().getExtras();
        String objectID = extras.getString("objectID");
        String userID = extras.getString("userID");
        // createWithoutData gives pointers holding only an id, enough to put on new rows or to
        // fetch.
        adObj = ParseObject.createWithoutData(Configurations.ADS_CLASS_NAME, objectID);
        otherUser = ParseObject.createWithoutData(ParseUser.class, userID);

        // CHAT ID: ad id + both user ids in sorted order, the same on either side
        String myId = ParseUser.getCurrentUser().getObjectId();
        // Sorting the two user ids makes both sides build the same string. Example: ad "A1" with
        // users "u1" and "u2" gives "A1u1u2" whichever user opens the chat.
        chatId = myId.compareTo(userID) < 0 ? objectID + myId + userID : objectID + userID + myId;

        // SHOW OTHER USER AND AD
        otherUser.fetchIfNeededInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) fullnameTxt.setText(user.getString(Configurations.USER_FULLNAME));
                else Configurations.simpleAlert(e.getMessage(), ctx);
            }
        });
        // The title is filled in asynchronously; until then the label keeps its layout text.
        adObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject ad, ParseException e) {
                if (e == null) adTitleTxt.setText(ad.getString(Configurations.ADS_TITLE));
                else Configurations.simpleAlert(e.getMessage(), ctx);
            }
        });

        // The adapter is set before the first query so the callback can call notifyDataSetChanged
        // on it.
        messagesListView.setAdapter(new ListAdapter(ctx));
        queryMessages();

        // SEND BUTTON
        sendButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String text = messageTxt.getText().toString().trim();
                // Blank or whitespace-only input is ignored silently after trim.
                if (text.matches("")) return;

                final ParseUser currentUser = ParseUser.getCurrentUser();
                ParseObject mObj = new ParseObject(Configurations.MESSAGES_CLASS_NAME);
                mObj.put(Configurations.MESSAGES_SENDER, currentUser);
                mObj.put(Configurations.MESSAGES_RECEIVER, otherUser);
                mObj.put(Configurations.MESSAGES_AD_POINTER, adObj);
                mObj.put(Configurations.MESSAGES_CHAT_ID, chatId);
                mObj.put(Configurations.MESSAGES_MESSAGE, text);

                Configurations.showHUD(ctx);
                mObj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        Configurations.hideHUD();
                        if (e != null) {
                            Configurations.simpleAlert(e.getMessage(), ctx);
                            return;
                        }
                        // These steps run only after the message is saved, so the reload includes
                        // it. The Chats update and the notification run in the background with no
                        // wait.
                        messageTxt.setText("");
                        queryMessages();
                        updateChat();
                        // The notification text is the sender's username followed by the message.
                        Configurations.sendPushNotification(currentUser.getUsername() + ": " + text, otherUser, ctx);
                    }
                });
            }
        });

        // DELETE CHAT BUTTON
        deleteButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configurations.showHUD(ctx);
                ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.CHATS_CLASS_NAME);
                query.whereEqualTo(Configurations.CHATS_ID, chatId);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e != null) {
                            Configurations.hideHUD();
                            Configurations.simpleAlert(e.getMessage(), ctx);
                        } else if (objects.size() == 0) {
                            Configurations.hideHUD();
                            finish();
                        } else {
                            ParseObject chatObj = objects.get(0);
                            // addUnique keeps the id from appearing twice if the user deletes the
                            // chat again.
                            chatObj.addUnique(Configurations.CHATS_DELETED_BY, ParseUser.getCurrentUser().getObjectId());
                            chatObj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    Configurations.hideHUD();
                                    if (e == null) finish();
                                    else Configurations.simpleAlert(e.getMessage(), ctx);
                                }
                            });
                        }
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

    /**
     * Reloads the whole conversation every time, not just new rows.
     */
    void queryMessages() {
        // This HUD replaces the one from sending, because showHUD closes the previous dialog
        // first.
        Configurations.showHUD(ctx);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.MESSAGES_CLASS_NAME);
        query.whereEqualTo(Configurations.MESSAGES_CHAT_ID, chatId);
        query.orderByAscending(Configurations.MESSAGES_CREATED_AT);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                Configurations.hideHUD();
                if (e == null) {
                    // Replacing the list reference is enough, because the adapter reads
                    // messagesArray directly.
                    messagesArray = objects;
                    ((BaseAdapter) messagesListView.getAdapter()).notifyDataSetChanged();
                    // Scrolls to the newest message, which is last because of the ascending order.
                    if (messagesArray.size() > 0) messagesListView.setSelection(messagesArray.size() - 1);
                } else {
                    Configurations.simpleAlert(e.getMessage(), ctx);
                }
            }
        });
    }

    // Creates the Chats row for this chat, or saves it again so its updatedAt moves it on top
    void updateChat() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configurations.CHATS_CLASS_NAME);
        query.whereEqualTo(Configurations.CHATS_ID, chatId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Errors are dropped here, so a failed Chats update leaves the message saved but
                // the chat row unchanged.
                if (e != null) return;
                ParseObject chatObj;
                // The first message between these users about this ad creates the row, and whoever
                // sends first is recorded as sender. A new row starts with an empty deletedBy.
                if (objects.size() == 0) {
                    chatObj = new ParseObject(Configurations.CHATS_CLASS_NAME);
                    chatObj.put(Configurations.CHATS_SENDER, ParseUser.getCurrentUser());
                    chatObj.put(Configurations.CHATS_RECEIVER, otherUser);
                    chatObj.put(Configurations.CHATS_AD_POINTER, adObj);
                    chatObj.put(Configurations.CHATS_DELETED_BY, new ArrayList<String>());
                } else {
                    chatObj = objects.get(0);
                }
                // Setting the (same) id marks the row dirty, so an existing row is really saved
                chatObj.put(Configurations.CHATS_ID, chatId);
                chatObj.saveInBackground();
            }
        });
    }

    /**
     * Inner class, so it reads the activity's current messagesArray instead of keeping its own
     * copy.
     */
    class ListAdapter extends BaseAdapter {
        private Context context;

        ListAdapter(Context context) { this.context = context; }

        @Override
        public int getCount() { return messagesArray.size(); }

        @Override
        public Object getItem(int position) { return messagesArray.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            // Recycled cells are reused; the views below are re-bound every time, so a reused cell
            // shows no stale data.
            if (cell == null) {
                cell = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_message, null);
            }
            TextView messTxt = cell.findViewById(R.id.cmesMessageTxt); messTxt.setTypeface(Configurations.osRegular);
            TextView dateTxt = cell.findViewById(R.id.cmesDateTxt); dateTxt.setTypeface(Configurations.osRegular);

            ParseObject mObj = messagesArray.get(position);
            ParseObject sender = mObj.getParseObject(Configurations.MESSAGES_SENDER);
            // Ownership is decided by comparing object ids; a missing sender counts as the other
            // user's message.
            boolean isMine = sender != null && sender.getObjectId().equals(ParseUser.getCurrentUser().getObjectId());

            messTxt.setText(mObj.getString(Configurations.MESSAGES_MESSAGE));
            dateTxt.setText(Configurations.timeAgoSinceDate(mObj.getCreatedAt()));

            // Current user's messages on the right in the main color, the other's on the left
            int gravity = isMine ? Gravity.END : Gravity.START;
            messTxt.setGravity(gravity);
            dateTxt.setGravity(gravity);
            // Mine uses the main color and the other user's messages are black, set on every bind
            // so reused cells never keep the wrong color.
            messTxt.setTextColor(isMine ? Color.parseColor(Configurations.MAIN_COLOR) : Color.BLACK);
            return cell;
        }
    }
}
