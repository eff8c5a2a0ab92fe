/*
 * Checks the message screen's header banner through a duplicate-login cycle. An account built from
 * the API server's view of users.get(1) is saved through AccountActivity, and the main screen
 * shows the message fragment with its header hidden. A second socket then logs in with the same
 * token, and the header must show the reconnect text until its button logs in again. Each step
 * polls AuthManager flags or view visibility through AppRule.await, because login and logout
 * complete asynchronously.
 */
package app.banner;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;

import app.chat.AuthManager;
import app.core.ServiceLocator;
import app.model.AccountModel;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.ui.MainActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import proto.ChatModels;
import stubs.api.ApiState;
import stubs.api.Views;
import stubs.chat.ChatServer;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    @Test
    public void signedInElsewhereShowsReconnectAndRetryLogsInAgain() {
        ApiState state = appRule.servers().api.state;
        // The JSON comes from the server's own view of the user, so the saved model matches what
        // the API holds for that user.
        AccountModel account = ServiceLocator.getGson().fromJson(Views.account(state, state.users.get(1)), AccountModel.class);
        Robolectric.buildActivity(AccountActivity.class).setup().get().saveAccount(account, "alice-token");
        // The chat login runs after the account is saved; waiting here keeps the first header
        // check from racing it.
        AppRule.await(() -> AuthManager.getInstance().loggedIn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment("co.ralmevan.assistant.fragment_message");
        // The fragment is shown by tag and inflated later, so the header is looked up only once
        // await sees it.
        AppRule.await(() -> main.findViewById(R.id.message_header_layout) != null);
        View header = main.findViewById(R.id.message_header_layout);
        // While logged in, the header is expected to stay hidden.
        assertEquals(View.GONE, header.getVisibility());

        // The same account signs in on another device: this one is logged out for good.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(System.getProperty("auassistant.chat.url")).build(), new WebSocketListener() {
                });
        // The second device sends command 256 with a LoginRequest for alice's token, the same pair
        // ChatRule.connect uses to log in.
        ChatServer.send(other, 256, ChatModels.LoginRequest.newBuilder().setAccount("alice-token").build());
        AppRule.await(() -> AuthManager.getInstance().loggedOutDuplicated);
        AppRule.await(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_error_reconnect),
                ((TextView) main.findViewById(R.id.message_header_text_view)).getText().toString());

        // The header button is the retry path; the test expects it alone to log in again and hide
        // the header.
        main.findViewById(R.id.message_header_button).performClick();
        AppRule.await(() -> AuthManager.getInstance().loggedIn);
        AppRule.await(() -> header.getVisibility() == View.GONE);
        // Closes the second device's socket once the retry has been checked.
        other.cancel();
    }
}
