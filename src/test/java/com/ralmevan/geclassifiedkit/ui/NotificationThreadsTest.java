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
import app.chat.data.ChatListingCache;
import app.chat2.ChatStore;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.service.AppFirebaseMessagingServiceTest;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationThreadsTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    void post(String token, String path, FormBody form) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(appRule.servers().api.url() + path)
                .header("Authorization", "Token " + token).post(form).build()).execute().close();
    }

    /** Lays the list out as the screen would, so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void systemThreadListsTheNotificationsAndMirrorsTheNewestInTheChatList() throws Exception {
        post("carol-token", "/api/v2/followships/", new FormBody.Builder().add("user_id", "1").build());
        AppFirebaseMessagingServiceTest.signIn(appRule);
        ChatStore.getInstance().initForUser(RuntimeEnvironment.getApplication(), 1);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        AppRule.await(() -> activity.notifications.size() == 1);
        TextView text = laidOut(activity.recyclerView).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.notification_title_text_view);
        assertEquals("carol started following you", text.getText().toString());
        assertEquals("carol started following you", ChatListingCache.getInstance().find(1000, 0).lastMessage);
        assertEquals(0, AccountStore.getInstance().account.getNotificationCount());
    }

    @Test
    public void forumThreadListsTheReplyAndOpensItsTopic() throws Exception {
        post("bob-token", "/api/v3/topic/1/replies/", new FormBody.Builder().add("content", "Try Glebe").build());
        AppFirebaseMessagingServiceTest.signIn(appRule);
        ChatStore.getInstance().initForUser(RuntimeEnvironment.getApplication(), 1);
        CommunityNotificationActivity activity = Robolectric.buildActivity(CommunityNotificationActivity.class).setup().get();
        AppRule.await(() -> activity.notifications.size() == 1);
        assertEquals("bob replied to Best weekend markets in Sydney?",
                ChatListingCache.getInstance().find(1001, 0).lastMessage);

        laidOut(activity.recyclerView).getLayoutManager().findViewByPosition(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("co.ralmevan.assistant.simple_topic").contains("\"id\":1,"));
    }
}
