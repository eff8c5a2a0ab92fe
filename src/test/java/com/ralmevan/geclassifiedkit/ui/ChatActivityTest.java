/*
 * Drives the chat screens under Robolectric against the servers that AppRule.withServers() starts,
 * and checks both the views and the servers' recorded state. Each test signs a seeded user in
 * through the account screen's save path. It then acts through views, menus and dialogs, and polls
 * with AppRule.await until asynchronous round trips show up. Tests that need an offer put it into
 * ApiState before any screen opens. Switching users within a test goes through signOut and then
 * signIn. Helpers that open screens for a result feed that result back into the chat by hand.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.ChatOffer;

import app.broadcast.ReceiverRegistry;
import app.chat.AuthManager;
import app.data.ImageCache;
import app.chat.data.ChatListingCache;
import app.chat.ui.MessageViewHolder;
import app.core.ServiceLocator;
import app.model.AccountModel;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.ui.MainActivity;
import stubs.api.ApiState;
import stubs.api.Views;
import stubs.chat.ChatServer;
import proto.ChatModels;
import t4.ChatListing;
import t4.ChatMessage;
import t4.ChatUser;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRule and
     * its own servers.
     */
    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Signs the seeded user in as the account screen does once the server has answered. */
    private void signIn(int userId) {
        ApiState state = appRule.servers().api.state;
        ApiState.User user = state.users.get(userId);
        // Builds the account from the same JSON view the API server would return for this user, so
        // the saved model has the server's shape.
        AccountModel account = ServiceLocator.getGson().fromJson(Views.account(state, user), AccountModel.class);
        // Saving goes through a set-up AccountActivity, so the screen's own save path runs with
        // the user's seeded token.
        Robolectric.buildActivity(AccountActivity.class).setup().get().saveAccount(account, user.token);
        // Blocks until AuthManager reports a logged-in state, so the next screen opens as the
        // signed-in user.
        AppRule.await(() -> AuthManager.getInstance().loggedIn);
    }

    private void signOut() {
        // Logs out through SettingActivity's static logout, passing a set-up instance of that
        // screen.
        SettingActivity.logout(Robolectric.buildActivity(SettingActivity.class).setup().get());
    }

    /** Opens the chat with the seller of the listing as the listing screen's message button does. */
    private ChatActivity openChat(int userId, String name, int listingId) {
        // Title, price and owner come from the seeded listing, while the creation time is the
        // current time.
        ApiState.Listing l = appRule.servers().api.state.listings.get(listingId);
        ChatUser seller = new ChatUser();
        seller.setId(userId);
        seller.setName(name);
        ChatListing listing = new ChatListing();
        listing.setId(l.id);
        listing.setUserId(l.userId);
        listing.setTitle(l.title);
        listing.setPrice(l.price);
        listing.setCreatedAt(new Date());
        Intent intent = ChatActivity.createIntent(appRule.application, seller, listingId, 0, listing);
        // Robolectric's setup() runs create, start and resume, so the chat screen is live before
        // the caller types or taps.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static void send(ChatActivity activity, String text) {
        MessageInput input = activity.findViewById(R.id.message_input);
        // Text goes into the MessageInput's own edit field and the send goes through its own
        // button, so the input's enablement and send handling both run.
        input.messageInput.setText(text);
        input.sendButton.performClick();
    }

    /** Enters a price on the offer screen that the chat's offer button opened, and confirms it. */
    private static void enterOffer(ChatActivity chat, String price) {
        // The offer button starts the offer screen for a result, and that screen is built from the
        // captured intent.
        Intent entry = shadowOf(chat).getNextStartedActivityForResult().intent;
        ListingOfferActivity offerScreen = Robolectric.buildActivity(ListingOfferActivity.class, entry).setup().get();
        offerScreen.priceEdit.setText(price);
        offerScreen.findViewById(R.id.offer_submit_button).performClick();
        // Robolectric does not deliver the offer screen's result on its own, so the result code
        // and intent are handed back to the chat here.
        shadowOf(chat).receiveResult(entry, shadowOf(offerScreen).getResultCode(), shadowOf(offerScreen).getResultIntent());
        // The chat then asks for confirmation in a dialog, which must be the latest dialog for
        // confirm() to reach it.
        confirm();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean shows(ChatActivity activity, String text) {
        // Scans the adapter's wrapped items, skips any item that is not a ChatMessage, and matches
        // by exact text.
        for (MessagesListAdapter.Wrapper wrapper : activity.messagesAdapter.items) {
            if (wrapper.item instanceof ChatMessage && text.equals(((ChatMessage) wrapper.item).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void buyerAsksSellerSeesItUnreadAndReplies() {
        // Alice (user 1) writes to bob (user 2) about listing 3.
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        send(alice, "Is it available?");
        // The send reaches the chat server asynchronously; once one message is stored, its sender,
        // recipient and listing are checked.
        AppRule.await(() -> appRule.servers().chat.messages.size() == 1);
        assertEquals(1, appRule.servers().chat.messages.get(0).getFromUserId());
        assertEquals(2, appRule.servers().chat.messages.get(0).getToUserId());
        assertEquals(3, appRule.servers().chat.messages.get(0).getListingId());
        signOut();

        signIn(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the conversation with user 1 on listing 3 is in the cache before the
        // messages tab is shown.
        AppRule.await(() -> ChatListingCache.getInstance().findItem(1, 3) != null);
        main.showFragment("co.ralmevan.assistant.fragment_message");
        // findViewById returns null until the fragment's views exist, so the list is polled for.
        AppRule.await(() -> ((RecyclerView) main.findViewById(R.id.message_recycler_view)) != null);
        RecyclerView list = main.findViewById(R.id.message_recycler_view);
        // Robolectric does not lay views out by itself; measuring and laying out at 480 by 800
        // binds the rows so that view holders can be looked up.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        MessageViewHolder row = (MessageViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Is it available?", row.messageText.getText().toString());
        // An unread row shows its background view, and the cache and the tab badge both carry the
        // unread count of 1.
        assertEquals(View.VISIBLE, row.backgroundView.getVisibility());
        assertEquals(1, ChatListingCache.getInstance().findItem(1, 3).unreadCount);
        assertEquals("1", main.notificationBadgeText.getText().toString());

        // Tapping the row starts a chat with alice, and bob's chat screen is built from that
        // started intent.
        row.itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ChatActivity bob = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        send(bob, "Yes, it is.");
        AppRule.await(() -> appRule.servers().chat.messages.size() == 2);
        signOut();

        signIn(1);
        // Back as alice, the test waits for bob's reply to reach the cache as one unread message.
        AppRule.await(() -> ChatListingCache.getInstance().findItem(2, 3) != null
                && ChatListingCache.getInstance().findItem(2, 3).unreadCount == 1);
        ChatActivity again = openChat(2, "bob", 3);
        assertTrue(shows(again, "Yes, it is."));
        // Opening the chat shows the reply and resets the conversation's unread count to 0.
        assertEquals(0, ChatListingCache.getInstance().findItem(2, 3).unreadCount);

        // Tapping the delivered reply sends nothing again; the next message sent is the third.
        again.messagesList.measure(0, 0);
        again.messagesList.layout(0, 0, 480, 800);
        again.messagesList.findViewHolderForAdapterPosition(0).itemView.performClick();
        send(again, "Thanks");
        AppRule.await(() -> appRule.servers().chat.messages.size() >= 3);
        // If the tap had resent the reply, index 2 would hold that reply instead of "Thanks".
        assertEquals("Thanks", appRule.servers().chat.messages.get(2).getContent());
    }

    @Test
    public void emptyMessageIsRefused() {
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        MessageInput input = alice.findViewById(R.id.message_input);
        // Whitespace-only text counts as empty: with two spaces the send button stays disabled,
        // and it turns on once real text is entered.
        input.messageInput.setText("  ");
        assertFalse(input.sendButton.isEnabled());
        input.messageInput.setText("Hi");
        assertTrue(input.sendButton.isEnabled());
    }

    @Test
    public void buyerOffersAndSellerAccepts() {
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        // The offer button's visibility changes asynchronously, so it is polled rather than
        // asserted at once.
        AppRule.await(() -> alice.makeOfferButton.getVisibility() == View.VISIBLE);
        alice.makeOfferButton.performClick();
        enterOffer(alice, "700");
        ApiState state = appRule.servers().api.state;
        AppRule.await(() -> appRule.servers().chat.messages.size() == 1);
        // The test takes the first offer in the server's map as the one just entered for 700.
        ApiState.Offer offer = state.offers.values().iterator().next();
        assertEquals(700, offer.price, 0);
        // The chat message's content parses back into a ChatOffer whose id matches the server's
        // offer and whose currency is "$".
        ChatOffer sent = ChatOffer.parse(appRule.servers().chat.messages.get(0).getContent());
        assertEquals(offer.id, sent.getId());
        assertEquals("$", sent.getCurrency());
        signOut();

        signIn(2);
        AppRule.await(() -> ChatListingCache.getInstance().findItem(1, 3) != null);
        ChatUser buyer = new ChatUser();
        buyer.setId(1);
        buyer.setName("alice");
        // Bob opens the chat with alice through createIntent with a null listing, so only the
        // listing id 3 identifies it.
        ChatActivity bob = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(appRule.application, buyer, 3, 0, null)).setup().get();
        AppRule.await(() -> bob.acceptOfferButton.getVisibility() == View.VISIBLE);
        bob.acceptOfferButton.performClick();
        confirm();
        // The test holds the server's offer object, so acceptance is seen as its status changing
        // in place.
        AppRule.await(() -> offer.status == ApiState.OFFER_ACCEPTED);
        // The answer goes to the buyer as an offer message, and the seller's buttons leave the answer.
        AppRule.await(() -> appRule.servers().chat.messages.size() == 2);
        assertEquals(ApiState.OFFER_ACCEPTED,
                ChatOffer.parse(appRule.servers().chat.messages.get(1).getContent()).getStatus());
        assertEquals(View.INVISIBLE, bob.acceptOfferButton.getVisibility());
    }

    @Test
    public void buyerEditsADeclinedOfferIntoANewPendingOne() {
        // The offer is seeded as declined before anyone signs in, so alice's chat opens with the
        // edit button.
        ApiState.Offer offer = aliceOffer(ApiState.OFFER_DECLINED);
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        AppRule.await(() -> alice.editOfferButton.getVisibility() == View.VISIBLE);
        alice.editOfferButton.performClick();
        enterOffer(alice, "205");
        // Editing changes the same seeded offer object: its price becomes 205 and its status
        // becomes pending.
        AppRule.await(() -> offer.price == 205 && offer.status == ApiState.OFFER_PENDING);
    }

    @Test
    public void chatLinkOpensTheChatWithItsListing() {
        signIn(1);
        // A view link that carries user_id=2 and listing_id=3 is handed to MainActivity as its
        // launch intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://assistant.example/chats?user_id=2&listing_id=3"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // MainActivity hands the link on by starting ChatActivity, which is checked by class name.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        // The listing title appears once the chat has fetched it by id, and the screen title is
        // the other user's name.
        AppRule.await(() -> "Laptop 14 inch, 16 GB RAM".equals(chat.listingTitleText.getText().toString()));
        assertEquals("bob", chat.getTitle().toString());
    }

    @Test
    public void deletedConversationLeavesTheTabAndStaysGone() {
        ChatServer chat = appRule.servers().chat;
        // Seeds one message from alice to bob on listing 3 straight into the chat server, with the
        // next id and a creation time in whole seconds.
        chat.messages.add(ChatModels.ChatMessage.newBuilder().setId(++chat.lastId).setFromUserId(1).setToUserId(2)
                .setListingId(3).setContent("Is it available?").setCreatedAt((int) (System.currentTimeMillis() / 1000)).build());
        signIn(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRule.await(() -> ChatListingCache.getInstance().findItem(1, 3) != null);
        main.showFragment("co.ralmevan.assistant.fragment_message");
        AppRule.await(() -> main.findViewById(R.id.message_recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.message_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // A long press on the only row opens a confirmation dialog before the conversation is
        // deleted.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirm();

        // The deletion is recorded on the chat server as a delete mark under the key built from
        // (2, 1, 3).
        AppRule.await(() -> chat.deleteMarks.containsKey(ChatServer.key(2, 1, 3)));
        // The row leaves the list, and the unread badge text becomes empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", main.notificationBadgeText.getText().toString());
        signOut();
        // A one-element array lets the anonymous receiver change a count that lives in this
        // method.
        int[] syncs = {0};
        // Counts sync-finished broadcasts, so the cache check below runs only after a sync that
        // follows the new sign-in.
        ReceiverRegistry.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncs[0]++;
            }
        }, new IntentFilter("kSyncCenterDidSyncedNotification"));
        signIn(2);
        AppRule.await(() -> syncs[0] > 0);
        // That sync does not bring the deleted conversation back into the cache.
        assertEquals(null, ChatListingCache.getInstance().findItem(1, 3));
    }

    /** Bob has accepted Alice's offer on his laptop (listing 3). */
    private ApiState acceptedOffer() {
        // Returns the whole state because callers read listings and reviews from it rather than
        // the offer.
        aliceOffer(ApiState.OFFER_ACCEPTED);
        return appRule.servers().api.state;
    }

    /** Alice's offer of 700 on Bob's laptop (listing 3), with Bob's answer. */
    private ApiState.Offer aliceOffer(int status) {
        ApiState state = appRule.servers().api.state;
        ApiState.Offer offer = new ApiState.Offer();
        // The new id is also the offer's key in the offers map.
        offer.id = state.newId();
        offer.listingId = 3;
        offer.buyerId = 1;
        offer.sellerId = 2;
        offer.price = 700;
        offer.status = status;
        state.offers.put(offer.id, offer);
        return offer;
    }

    @Test
    public void buyerReviewsTheSellerAfterAnAcceptedOffer() {
        ApiState state = acceptedOffer();
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        AppRule.await(() -> alice.reviewButton.getVisibility() == View.VISIBLE);
        alice.reviewButton.performClick();
        // The review button starts the editor for a result, and the editor screen is built from
        // that intent.
        Intent editor = shadowOf(alice).getNextStartedActivityForResult().intent;
        PublishReviewActivity publish = Robolectric.buildActivity(PublishReviewActivity.class, editor).setup().get();
        publish.ratingBar.setRating(4);
        publish.contentEditText.setText("Quick and friendly.");
        shadowOf(publish).clickMenuItem(R.id.menu_item_submit);
        // The editor finishing is taken as the sign that the review was submitted.
        AppRule.await(publish::isFinishing);
        // The review written by alice (authorId 1) must be about bob (userId 2) on listing 3 with
        // rating 4; get() fails the test if there is none.
        ApiState.Review review = state.reviews.values().stream().filter(r -> r.authorId == 1).findFirst().get();
        assertEquals(2, review.userId);
        assertEquals(3, review.listingId);
        assertEquals(4, review.rating, 0);

        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class,
                ReviewActivity.createIntent(appRule.application, 2)).setup().get();
        // Bob's review list loads asynchronously and is expected to hold just this one review with
        // its text.
        AppRule.await(() -> reviews.reviews.size() == 1);
        assertEquals("Quick and friendly.", reviews.reviews.get(0).getContent());
    }

    @Test
    public void sellerArchivesTheSoldListingFromTheChat() {
        ApiState state = acceptedOffer();
        signIn(2);
        ChatUser buyer = new ChatUser();
        buyer.setId(1);
        buyer.setName("alice");
        ChatActivity bob = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(appRule.application, buyer, 3, 0, null)).setup().get();
        AppRule.await(() -> bob.archiveButton.getVisibility() == View.VISIBLE);
        bob.archiveButton.performClick();
        confirm();
        AppRule.await(() -> state.listings.get(3).status == ApiState.ARCHIVED);
        // After the server marks listing 3 archived, the archive button stops being visible.
        AppRule.await(() -> bob.archiveButton.getVisibility() != View.VISIBLE);
    }

    @Test
    public void blockingFromTheChatTurnsTheMenuToUnblock() {
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        // Blocking is picked from the options menu and confirmed in a dialog.
        shadowOf(alice).clickMenuItem(R.id.menu_item_block);
        confirm();
        AppRule.await(() -> appRule.servers().api.state.blocked(1, 2));
        AppRule.await(() -> alice.chatUser.isBlocked());
        // A fresh RoboMenu filled by onCreateOptionsMenu shows the menu now offers unblock once
        // the chat user is blocked.
        RoboMenu menu = new RoboMenu(alice);
        alice.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_item_unblock));
    }

    @Test
    public void pickedImageIsUploadedAndSentAsAnImageMessage() throws Exception {
        signIn(1);
        ChatActivity alice = openChat(2, "bob", 3);
        File picked = new File(alice.getCacheDir(), "picked.png");
        // A 40 by 30 blue PNG is written into the activity's cache dir as the file the picker
        // returns.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent selection = new Intent();
        // The picker result carries a list of URIs under "extra_result_selection", here holding a
        // single file URI.
        selection.putParcelableArrayListExtra("extra_result_selection", new ArrayList<>(List.of(Uri.fromFile(picked))));
        // onActivityResult is called directly, as if the picker had returned successfully.
        alice.onActivityResult(0, Activity.RESULT_OK, selection);

        AppRule.await(() -> appRule.servers().chat.messages.size() == 1);
        ApiState state = appRule.servers().api.state;
        // Exactly one chat image is uploaded, addressed to bob, and the sent message's content
        // contains that image's id.
        assertEquals(1, state.chatImages.size());
        ApiState.ChatImage image = state.chatImages.values().iterator().next();
        assertEquals(2, image.toUserId);
        assertEquals(1, appRule.servers().chat.messages.get(0).getType());
        assertTrue(appRule.servers().chat.messages.get(0).getContent().contains(Integer.toString(image.id)));
        signOut();

        // The seller's chat fetches the full image of the message and keeps it.
        signIn(2);
        ChatUser buyer = new ChatUser();
        buyer.setId(1);
        buyer.setName("alice");
        AppRule.await(() -> ChatListingCache.getInstance().findItem(1, 3) != null);
        // Building bob's chat screen is what starts the fetch of the image for the message.
        Robolectric.buildActivity(ChatActivity.class, ChatActivity.createIntent(appRule.application, buyer, 3, 0, null)).setup();
        int messageId = appRule.servers().chat.messages.get(0).getId();
        AppRule.await(() -> ImageCache.getInstance().hasImage(messageId));
        // The image is cached by message id, and a width of 40 matches the picked bitmap.
        assertEquals(40, ImageCache.getInstance().loadBitmap(messageId).getWidth());
        // Storing again from a source that is gone keeps the image already there.
        assertFalse(ImageCache.getInstance().storeImage(new File(appRule.application.getCacheDir(), "gone.jpg"), messageId));
        assertEquals(40, ImageCache.getInstance().loadBitmap(messageId).getWidth());
    }
}
