/*
 * Drives the notifications screen against the backend and checks what it lists, what a tap opens
 * and what a long press removes. Three rows are saved with note, and only two of them are
 * addressed to the receiver, so the count shows the screen filters by recipient. The row made last
 * must sit first, and tapping each row is checked for the screen it starts and the extra it
 * passes. opened stores the intent it returns in started, so the assertions after each waitUntil
 * can read what the lambda fetched.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My notifications, newest first; tap opens the sender's profile (Account if me); long press deletes. */
public class NotificationsScreenTest extends AppTest {

    /**
     * Puts the sender in CURRENT_USER and the recipient in OTHER_USER, then saves synchronously so
     * the row exists before the screen queries for it.
     */
    static ParseObject note(ParseUser from, ParseUser to, String text) throws Exception {
        ParseObject n = new ParseObject(Configurations.NOTIFICATIONS_CLASS_NAME);
        n.put(Configurations.NOTIFICATIONS_CURRENT_USER, from);
        n.put(Configurations.NOTIFICATIONS_OTHER_USER, to);
        n.put(Configurations.NOTIFICATIONS_TEXT, text);
        n.save();
        return n;
    }

    @Test
    public void listsOpensAndDeletesMyNotifications() throws Exception {
        ParseUser other = signUp("Eve Sender");
        // Addressed to another user, so it must not appear in the receiver's list.
        note(other, other, "not for me");
        ParseUser me = signUp("Joe Receiver");
        // A notification from the receiver to itself, which must still be listed; it is older than
        // fromOther, so it lands at position 1.
        note(me, me, "I liked my own ad");
        ParseObject fromOther = note(other, me, "Eve Sender started following you");

        NotificationsScreen s = Robolectric.buildActivity(NotificationsScreen.class).setup().get();
        ListView list = s.notificationsListView;
        waitUntil("notifications", () -> list.getAdapter() != null);
        // Two rows: the self-notification and fromOther, with the row addressed to other left out.
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh cell; its text can fill in later,
        // hence the wait on the next line.
        android.view.View cell = list.getAdapter().getView(0, null, list);
        waitUntil("cell", () -> ((TextView) cell.findViewById(R.id.cnotFullnameTxt)).getText().length() > 0);
        assertEquals("Eve Sender", ((TextView) cell.findViewById(R.id.cnotFullnameTxt)).getText().toString());
        assertEquals("Eve Sender started following you", ((TextView) cell.findViewById(R.id.cnotNotificationTxt)).getText().toString());

        // Position 0 is fromOther, the newest row, so the sender's profile should open.
        list.performItemClick(null, 0, 0);
        waitUntil("profile", () -> opened(s) != null);
        assertEquals(UserProfile.class.getName(), started.getComponent().getClassName());
        assertEquals(other.getObjectId(), started.getStringExtra("userID"));
        // Position 1 is the self-notification, so Account opens with isCurrentUser set instead of
        // a profile.
        list.performItemClick(null, 1, 1);
        waitUntil("account", () -> opened(s) != null);
        assertEquals(Account.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isCurrentUser", false));

        // Calls the listener directly on position 0, which removes fromOther.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitUntil("deleted", () -> list.getAdapter().getCount() == 1);
        // A count of 0 shows the delete reached the backend and not only the adapter.
        assertEquals(0, ParseQuery.getQuery(Configurations.NOTIFICATIONS_CLASS_NAME)
                .whereEqualTo("objectId", fromOther.getObjectId()).count());
    }

    /**
     * Last intent captured by opened; a field, because the waitUntil lambdas can't assign a local.
     */
    Intent started;

    Intent opened(NotificationsScreen s) {
        return started = nextStarted(s);
    }
}
