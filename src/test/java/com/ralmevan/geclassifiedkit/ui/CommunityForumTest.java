/*
 * Walks the community forum under Robolectric against the servers that AppRule starts. It covers
 * posting a topic in a board, replying, liking, listing one's own topics, and refusing an empty
 * reply. signIn fetches the profile from the server's /api/v2/me/ endpoint with OkHttp, saves it
 * with the token and hands the token to ApiClient, so switching users within a test is just
 * another signIn. Screens are chained through two helpers: tap lays a list out and clicks a row or
 * a view inside it, and next checks which activity was started and builds it from that intent.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;
import api.callbacks.ApiClient;
import app.model.AccountModel;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.ui.MainActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class CommunityForumTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own AppRule and servers.
     */
    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Saves the account and hands its token to the API client as sign-in does, from the stand-in's profile answer. */
    void signIn(String token) throws Exception {
        // The request sends the token in the Authorization header with the "Token " prefix.
        Request request = new Request.Builder().url(appRule.servers().api.url() + "/api/v2/me/")
                .header("Authorization", "Token " + token).build();
        // try-with-resources closes the response after its body has been read whole and parsed
        // into AccountModel.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            AccountStore.getInstance().saveAccount(new Gson().fromJson(response.body().string(), AccountModel.class), token);
        }
        // Re-initialising the API client with the token makes later requests go out as this user.
        ApiClient.getInstance().initClient(token);
    }

    /** Builds the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call yields the next
        // activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // assertNotNull fails with a clear message when nothing was started, instead of a
        // NullPointerException on the next line.
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out and taps the row at the position (or the view with the id inside it). */
    static void tap(RecyclerView list, int position, int viewId) {
        // Laying the list out at 1080 by 4000 binds its rows, so the holder at the position can be
        // found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
    }

    @Test
    public void topicIsPostedInItsBoardRepliedToLikedAndListedInMyTopics() throws Exception {
        signIn("alice-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_item_community);
        NodesActivity nodes = next(main, NodesActivity.class);

        // Rows: the header, then General and Help.
        tap(nodes.recyclerView, 2, R.id.node_title_text_view);
        NodeActivity board = next(nodes, NodeActivity.class);
        // The board's refresh must finish before its menu is used to create a topic.
        AppRule.await(() -> !board.swipeRefresh.isRefreshing());
        shadowOf(board).clickMenuItem(R.id.menu_item_create_topic);
        PublishTopicActivity publish = next(board, PublishTopicActivity.class);
        publish.titleEdit.setText("Lost a parcel");
        publish.contentEdit.setText("Where do I ask?");
        shadowOf(publish).clickMenuItem(R.id.menu_item_submit);

        ApiState state = appRule.servers().api.state;
        AppRule.await(publish::isFinishing);
        ApiState.Topic topic = state.topics.values().stream()
                .filter(t -> t.title.equals("Lost a parcel")).findFirst().get();
        // The topic is found by title and must sit in board 2, the row that was tapped.
        assertEquals(2, topic.nodeId);

        signIn("bob-token");
        // Bob reopens the same board from its intent, and the new topic is first in the list.
        NodeActivity help = Robolectric.buildActivity(NodeActivity.class, board.getIntent()).setup().get();
        AppRule.await(() -> !help.swipeRefresh.isRefreshing());
        assertEquals("Lost a parcel", help.topics.get(0).getTitle());
        tap(help.recyclerView, 0, 0);
        TopicActivity topicScreen = next(help, TopicActivity.class);
        // The topic screen's notice is set asynchronously, so it is polled before the menu is
        // used.
        AppRule.await(() -> topicScreen.notice != null);
        shadowOf(topicScreen).clickMenuItem(R.id.menu_item_reply);
        PublishReplyActivity reply = next(topicScreen, PublishReplyActivity.class);
        reply.editText.setText("At the post office.");
        shadowOf(reply).clickMenuItem(R.id.menu_item_submit);
        // The test waits for a reply by user 2 on this topic to reach the server.
        AppRule.await(() -> state.replies.values().stream().anyMatch(r -> r.topicId == topic.id && r.userId == 2));

        shadowOf(topicScreen).clickMenuItem(R.id.menu_item_like);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Liking asks for confirmation, after which the screen's count is 1 and user 2 is in the
        // topic's likes.
        AppRule.await(() -> topicScreen.notice.getLikeCount() == 1);
        assertTrue(topic.likes.contains(2));
        // A like only adds: a second one is declined and the count stays.
        shadowOf(topicScreen).clickMenuItem(R.id.menu_item_like);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.await(() -> topicScreen.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, topicScreen.notice.getLikeCount());
        assertEquals(1, topic.likes.size());

        signIn("alice-token");
        NodesActivity forum = Robolectric.buildActivity(NodesActivity.class).setup().get();
        shadowOf(forum).clickMenuItem(R.id.menu_item_community_profile);
        CommunityProfileActivity profile = next(forum, CommunityProfileActivity.class);
        // The row at position 1 of alice's profile opens her topics, where the new topic comes
        // first with one reply.
        tap(profile.recyclerView, 1, 0);
        TopicsActivity mine = next(profile, TopicsActivity.class);
        AppRule.await(() -> !mine.topics.isEmpty());
        assertEquals(topic.id, mine.topics.get(0).getId());
        assertEquals(1, mine.topics.get(0).getReplyCount());
    }

    @Test
    public void emptyReplyIsRefusedAndNothingIsSent() throws Exception {
        signIn("bob-token");
        // A topic that holds only id 1 is enough to build the reply screen's intent.
        model.Topic topic = new Gson().fromJson("{\"id\":1}", model.Topic.class);
        PublishReplyActivity reply = Robolectric.buildActivity(PublishReplyActivity.class,
                PublishReplyActivity.createReplyIntent(appRule.application, topic)).setup().get();
        // The reply count is read before submitting, so the check below shows that nothing was
        // added.
        int replies = appRule.servers().api.state.replies.size();

        shadowOf(reply).clickMenuItem(R.id.menu_item_submit);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(reply.getString(R.string.community_error_empty_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(replies, appRule.servers().api.state.replies.size());
    }
}
