/*
 * Tests the two notification threads, for system notifications and forum replies: their lists, and
 * the entries they mirror into the chat list cache under ids 1000 and 1001. Each test first has
 * another user act through the server's HTTP API with post(), then signs in user 1, prepares the
 * chat store and opens the screen. The tests wait for the data to arrive, then lay out the list
 * with laidOut() so that rows can be read and clicked. The third test goes through the main
 * screen's messages tab, to show that a reply arriving while the app runs creates the community
 * thread there.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountStore;
import app.chat.AuthManager;
import app.chat.ui.MessageViewHolder;
import app.core.ServiceLocator;
import app.model.AccountModel;
import app.chat.data.ChatListingCache;
import app.chat2.ChatStore;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.service.AppFirebaseMessagingServiceTest;
import co.ralmevan.auassistant.ui.MainActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.api.ApiState;
import stubs.api.Views;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationThreadsTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /**
     * Sends a synchronous form POST with token authorization to the API server and closes the
     * response without checking its status, so a refused request only shows up through later
     * assertions.
     */
    void post(String token, String path, FormBody form) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(appRule.servers().api.url() + path)
                .header("Authorization", "Token " + token).post(form).build()).execute().close();
    }

    /** Lays the list out as the screen would, so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // Gives the list a size so that its rows are created; findViewByPosition and
        // findViewHolderForAdapterPosition return null without it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void systemThreadListsTheNotificationsAndMirrorsTheNewestInTheChatList() throws Exception {
        // Another user's token follows user 1, which creates the one notification that user 1 then
        // sees.
        post("carol-token", "/api/v2/followships/", new FormBody.Builder().add("user_id", "1").build());
        AppFirebaseMessagingServiceTest.signIn(appRule);
        // The chat store is initialised for user 1 before the screen opens, so the screen can
        // mirror its newest notification into the chat list cache.
        ChatStore.getInstance().initForUser(RuntimeEnvironment.getApplication(), 1);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The list loads asynchronously; one entry is expected, for the single follow.
        AppRule.await(() -> activity.notifications.size() == 1);
        TextView text = laidOut(activity.recyclerView).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.notification_title_text_view);
        assertEquals("carol started following you", text.getText().toString());
        // The system thread's chat list entry, with id 1000, carries the same text as the newest
        // notification.
        assertEquals("carol started following you", ChatListingCache.getInstance().find(1000, 0).lastMessage);
        // Opening the notification list brings the account's notification count to zero.
        assertEquals(0, AccountStore.getInstance().account.getNotificationCount());
    }

    @Test
    public void forumThreadListsTheReplyAndOpensItsTopic() throws Exception {
        // The reply to topic 1 creates a forum notification for user 1.
        post("bob-token", "/api/v3/topic/1/replies/", new FormBody.Builder().add("content", "Try Glebe").build());
        AppFirebaseMessagingServiceTest.signIn(appRule);
        ChatStore.getInstance().initForUser(RuntimeEnvironment.getApplication(), 1);
        CommunityNotificationActivity activity = Robolectric.buildActivity(CommunityNotificationActivity.class).setup().get();
        AppRule.await(() -> activity.notifications.size() == 1);
        // The forum thread's chat list entry, with id 1001, shows the reply as its last message.
        assertEquals("bob replied to Best weekend markets in Sydney?",
                ChatListingCache.getInstance().find(1001, 0).lastMessage);

        // Tapping the reply row starts TopicActivity; the topic travels as JSON in the extra, and
        // the check for "id":1 ties it to the replied topic.
        laidOut(activity.recyclerView).getLayoutManager().findViewByPosition(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("co.ralmevan.assistant.simple_topic").contains("\"id\":1,"));
    }

    @Test
    public void aForumReplyBringsTheCommunityThreadToTheMessagesTab() throws Exception {
        ApiState state = appRule.servers().api.state;
        // The account is built from the server's own account view of user 1 through the app's
        // Gson, then saved through AccountActivity so that AuthManager sees the sign-in.
        AccountModel account = ServiceLocator.getGson().fromJson(Views.account(state, state.users.get(1)), AccountModel.class);
        Robolectric.buildActivity(AccountActivity.class).setup().get().saveAccount(account, "alice-token");
        AppRule.await(() -> AuthManager.getInstance().loggedIn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reply is posted only after the main screen is running, so the thread must be created
        // from an event that arrives while the app is open.
        post("bob-token", "/api/v3/topic/1/replies/", new FormBody.Builder().add("content", "Try Glebe").build());
        AppRule.await(() -> ChatListingCache.getInstance().findItem(1001, 0) != null);

        // The messages tab is shown by its fragment tag; its view exists only after the fragment
        // is created, hence the wait on the next line.
        main.showFragment("co.ralmevan.assistant.fragment_message");
        AppRule.await(() -> main.findViewById(R.id.message_recycler_view) != null);
        MessageViewHolder row = (MessageViewHolder) laidOut(main.findViewById(R.id.message_recycler_view))
                .findViewHolderForAdapterPosition(0);
        // Row 0 is the community thread, labelled with the community notification string rather
        // than a user name.
        assertEquals(main.getString(R.string.webchatkit_community_notification), row.usernameText.getText().toString());
        // One reply makes an unread count of 1 on the forum entry.
        assertEquals(1, ChatListingCache.getInstance().findItem(1001, 0).unreadCount);
        row.itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityNotificationActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the intent the row started, so it opens as it would from the
        // chat list.
        CommunityNotificationActivity activity = Robolectric.buildActivity(CommunityNotificationActivity.class, started).setup().get();
        AppRule.await(() -> activity.notifications.size() == 1);
    }
}
