/*
 * Drives the chat feature through the app's screens and checks what lands in the backend. A buyer
 * opens a chat from an ad, sends messages and deletes the chat; a blocked buyer is refused. The
 * chats list shows only rows not deleted by me, newest first, and it survives a blocking or
 * deleted partner. The helpers add a wait for the next started screen, a backend lookup by chat
 * id, and direct creation of chat rows. Switching users relies on saving a session token and
 * calling ParseUser.become, since each signUp makes the new user current.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Chat about an ad (AdInfo -> Messages), the chats list. */
public class ChatTest extends AppTest {

    /**
     * Returns the next intent started from a, waiting until nextStarted reports one; the one-slot
     * array lets the lambda hand its result back to this method.
     */
    static Intent started(android.app.Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a screen to open", () -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    /**
     * Fetches every row of class cls whose chat-id field equals chatId; checked exceptions are
     * rethrown unchecked so the call can sit inside waitUntil lambdas.
     */
    static List<ParseObject> rows(String cls, String chatId) {
        try {
            return ParseQuery.getQuery(cls).whereEqualTo(Configurations.CHATS_ID, chatId).find();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves a chat row straight to the backend, bypassing the screens; its id joins the ad, sender
     * and receiver ids, e.g. "A1"+"S1"+"R1" gives "A1S1R1". With no deletedBy arguments the
     * deleted-by list is saved empty.
     */
    static ParseObject chat(ParseObject ad, ParseUser sender, ParseUser receiver, String... deletedBy) throws Exception {
        ParseObject c = new ParseObject(Configurations.CHATS_CLASS_NAME);
        c.put(Configurations.CHATS_ID, ad.getObjectId() + sender.getObjectId() + receiver.getObjectId());
        c.put(Configurations.CHATS_SENDER, sender);
        c.put(Configurations.CHATS_RECEIVER, receiver);
        c.put(Configurations.CHATS_AD_POINTER, ad);
        c.put(Configurations.CHATS_DELETED_BY, Arrays.asList(deletedBy));
        c.save();
        return c;
    }

    @Test
    public void buyerChatsAboutAnAdSendsMessagesAndDeletesTheChat() throws Exception {
        ParseUser seller = signUp("Sal Seller");
        // The latitude varies with seq, e.g. seq 3 gives -43; the ad is created while the seller
        // is current, so the chat opened below has the seller as partner.
        ParseObject ad = newAd("Red kayak", 400, "Sports", -40 - seq % 20, 50);
        ParseUser buyer = signUp("Ben Buyer");

        AdInfo info = AdInfoTest.open(ad);
        info.chatButt.performClick();
        Intent open = started(info);
        assertEquals(Messages.class.getName(), open.getComponent().getClassName());
        assertEquals(ad.getObjectId(), open.getStringExtra("objectID"));
        // The intent carries the ad id as "objectID" and the partner (the seller) as "userID".
        assertEquals(seller.getObjectId(), open.getStringExtra("userID"));

        Messages m = Robolectric.buildActivity(Messages.class, open).setup().get();
        // The header is ready only once the hud is gone and both the partner's full name and the
        // ad title are shown.
        waitUntil("names", () -> Configurations.hud == null && text(m, R.id.mesFullnameTxt).equals("Sal Seller") && text(m, R.id.mesAdTitleTxt).equals("Red kayak"));

        // A message of only spaces is not sent: right after the click Configurations.hud is still
        // null.
        m.messageTxt.setText("   ");
        m.sendButt.performClick();
        assertNull(Configurations.hud);

        m.messageTxt.setText("Is it still available?");
        m.sendButt.performClick();
        // The first real message appears as the list's only row and empties the input.
        waitUntil("message shown", () -> m.messagesListView.getAdapter().getCount() == 1);
        TextView shown = m.messagesListView.getAdapter().getView(0, null, m.messagesListView).findViewById(R.id.cmesMessageTxt);
        assertEquals("Is it still available?", shown.getText().toString());
        assertEquals("", m.messageTxt.getText().toString());
        List<ParseObject> saved = rows(Configurations.MESSAGES_CLASS_NAME, m.chatId);
        assertEquals(1, saved.size());
        assertEquals(buyer.getObjectId(), saved.get(0).getParseUser(Configurations.MESSAGES_SENDER).getObjectId());
        assertEquals(seller.getObjectId(), saved.get(0).getParseUser(Configurations.MESSAGES_RECEIVER).getObjectId());
        // Sending also creates a single chat row for this chat id, with an empty deleted-by list
        // and a pointer to the ad.
        waitUntil("chat row", () -> rows(Configurations.CHATS_CLASS_NAME, m.chatId).size() == 1);
        ParseObject chat = rows(Configurations.CHATS_CLASS_NAME, m.chatId).get(0);
        assertTrue(chat.getList(Configurations.CHATS_DELETED_BY).isEmpty());
        assertEquals(ad.getObjectId(), chat.getParseObject(Configurations.CHATS_AD_POINTER).getObjectId());

        m.messageTxt.setText("Cash is fine");
        m.sendButt.performClick();
        // A second message updates the existing chat row's updatedAt instead of adding a row, as
        // the row count of 1 below confirms.
        waitUntil("chat row touched", () -> rows(Configurations.CHATS_CLASS_NAME, m.chatId).get(0).getUpdatedAt().after(chat.getUpdatedAt()));
        waitUntil("both messages shown", () -> m.messagesListView.getAdapter().getCount() == 2);
        assertEquals(1, rows(Configurations.CHATS_CLASS_NAME, m.chatId).size());

        // Deleting closes the screen but keeps the row, recording only the buyer's id in its
        // deleted-by list.
        m.deleteButt.performClick();
        waitUntil("chat closed", m::isFinishing);
        assertEquals(Arrays.asList(buyer.getObjectId()), rows(Configurations.CHATS_CLASS_NAME, m.chatId).get(0).getList(Configurations.CHATS_DELETED_BY));
    }

    @Test
    public void aSellerWhoBlockedMeRefusesTheChat() throws Exception {
        ParseUser me = signUp("Mia Blocked");
        String mine = me.getSessionToken();
        ParseUser seller = signUp("Gus Grumpy");
        // The seller's blocked list holds my id, which is what makes the chat button refuse.
        seller.put(Configurations.USER_HAS_BLOCKED, Arrays.asList(me.getObjectId()));
        seller.save();
        ParseObject ad = newAd("Grey tent", 60, "Sports", -40 - seq % 20, 52);
        ParseUser.become(mine);

        AdInfo info = AdInfoTest.open(ad);
        info.chatButt.performClick();
        waitUntil("alert", () -> alertMessage().equals("Gus Grumpy has blocked you, you can no longer chat with this User."));
        // After the refusal no screen was started.
        assertNull(nextStarted(info));
    }

    @Test
    public void listsMyChatsNewestFirstAndOpensOne() throws Exception {
        ParseUser me = signUp("Cara Chats");
        String mine = me.getSessionToken();
        ParseUser other = signUp("Otto Other");
        // All three ads share one point so the same seq-derived latitude is used once.
        double lat = -40 - seq % 20;
        ParseObject ad1 = newAd("Ad one", 1, "Other", lat, 54), ad2 = newAd("Ad two", 2, "Other", lat, 54), ad3 = newAd("Ad three", 3, "Other", lat, 54);
        ParseUser.become(mine);
        ParseObject first = chat(ad1, me, other);
        chat(ad2, other, me);
        chat(ad3, me, other, me.getObjectId());
        // Re-saving the first chat with its unchanged id bumps its updatedAt, so it becomes the
        // newest row.
        first.put(Configurations.CHATS_ID, first.getString(Configurations.CHATS_ID));
        first.save();

        Chats chats = Robolectric.buildActivity(Chats.class).setup().get();
        ListView list = chats.chatsListView;
        waitUntil("chats", () -> list.getAdapter() != null);
        // The chat listing my id in deleted-by is hidden, leaving two rows; row 1 is the older
        // ad-two chat.
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.cchatAdTitleTxt);
        waitUntil("row filled", () -> title.getText().toString().equals("Ad two"));

        // Tapping row 0, the re-saved chat, opens Messages for ad one with the other user as
        // partner.
        list.performItemClick(null, 0, 0);
        Intent open = started(chats);
        assertEquals(Messages.class.getName(), open.getComponent().getClassName());
        assertEquals(ad1.getObjectId(), open.getStringExtra("objectID"));
        assertEquals(other.getObjectId(), open.getStringExtra("userID"));
    }

    @Test
    public void aPartnerWhoBlockedMeOrIsGoneOpensNoChatAndCrashesNothing() throws Exception {
        ParseUser me = signUp("Rae Receiver");
        String mine = me.getSessionToken();
        ParseObject ad = newAd("My bike", 80, "Sports", -40 - seq % 20, 56);
        ParseUser blocker = signUp("Bo Blocker");
        // The blocker started the chat and has my id in the blocked list.
        blocker.put(Configurations.USER_HAS_BLOCKED, Arrays.asList(me.getObjectId()));
        blocker.save();
        chat(ad, blocker, me);
        ParseUser.become(mine);

        ActivityController<Chats> shown = Robolectric.buildActivity(Chats.class).setup();
        ListView list = shown.get().chatsListView;
        waitUntil("chats", () -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // Opening a chat with a partner who blocked me shows an alert with the partner's username
        // and starts no screen.
        waitUntil("alert", () -> alertMessage().equals("Ouch, " + blocker.getUsername() + " has blocked you!"));
        assertNull(nextStarted(shown.get()));

        ParseUser gone = signUp("Gil Gone");
        chat(ad, gone, me);
        // The partner of the second chat is deleted from the backend after the chat is saved.
        gone.delete();
        ParseUser.become(mine);
        // Running the activity back through stop, restart and resume makes the list load again,
        // now with both chats.
        shown.pause().stop().restart().resume();
        waitUntil("both chats", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Building row 0's view must end in a "not found" alert rather than an exception.
        list.getAdapter().getView(0, null, list);
        waitUntil("alert", () -> alertMessage().contains("not found"));
    }
}
