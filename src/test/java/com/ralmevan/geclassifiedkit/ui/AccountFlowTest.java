/*
 * Walks the account screens end to end against the local servers. It covers email registration,
 * signing out and back in, sign-up and sign-in through the third-party login dialog, deactivation,
 * a refused password and a form refused before sending. The static helpers hold the shared steps:
 * picking a city, signing in through the login dialog, and checking sign-in across the account
 * store, the chat database and the chat login. Another helper leaves from settings and returns the
 * intent for the next account screen.
 */
package com.ralmevan.geclassifiedkit.ui;

import static com.ralmevan.geclassifiedkit.ui.Screens.clickRow;
import static com.ralmevan.geclassifiedkit.ui.Screens.confirm;
import static com.ralmevan.geclassifiedkit.ui.Screens.follow;
import static com.ralmevan.geclassifiedkit.ui.Screens.returnResult;
import static com.ralmevan.geclassifiedkit.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;
import app.banner.HomeFeedTest;
import app.chat.AuthManager;
import app.chat.db.ChatDao;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.ui.MainActivity;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Picks a city in CityActivity, which the register screens start for a result. */
    static void pickCity(Activity form, String search) {
        // Waits for cities to load, filters them by the search text and clicks the first row. The
        // picker must then finish so its result can be handed back to the form that started it.
        CityActivity city = follow(form, CityActivity.class);
        AppRule.await(() -> !city.displayItems.isEmpty());
        // Grouped by state: a state header comes first.
        assertEquals(1, city.cityRecyclerView.getAdapter().getItemViewType(0));
        city.searchEditText.setText(search);
        // Row 0 after the search is taken as the pick; with "mel" the form then shows Melbourne,
        // as the register test asserts.
        clickRow(city.cityRecyclerView, 0);
        assertTrue(city.isFinishing());
        returnResult(form, city);
    }

    /**
     * Searches the view tree depth-first and returns the first EditText found, or null when there
     * is none. It reaches the email field in the login dialog without naming the dialog's layout.
     */
    static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the login button, types the email into the dialog that opens and confirms it. Whether
     * this signs in directly or leads to the sign-up form depends on whether the server already
     * knows that email.
     */
    static void signInWithFacebook(AccountActivity account, String email) {
        account.findViewById(R.id.facebook_login_button).performClick();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(email);
        confirm();
    }

    /**
     * Checks every layer that sign-in must set up: the account store holding the expected
     * username, an open chat database and, once it completes, the chat login.
     */
    static void assertSignedIn(String username) {
        AccountStore store = AccountStore.getInstance();
        assertTrue(store.isLoggedIn());
        assertEquals(username, store.account.getUsername());
        assertTrue(ChatDao.getInstance().database.isOpen());
        AppRule.await(() -> AuthManager.getInstance().loggedIn);
    }

    /** Signs out from the settings screen (row 5 logs out, row 6 deactivates). */
    static Intent leaveFromSettings(int row) {
        // Row positions are fixed by the settings list. After the dialog is confirmed, the screen
        // must finish and both the account and the chat login must be cleared. The next started
        // activity must be AccountActivity, and its intent is returned so the caller can start it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings.recyclerView, row);
        confirm();
        AppRule.await(settings::isFinishing);
        assertFalse(AccountStore.getInstance().isLoggedIn());
        assertFalse(AuthManager.getInstance().loggedIn);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void registerSignOutAndSignBackIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountActivity account = follow(main, AccountActivity.class);

        account.findViewById(R.id.register_button).performClick();
        RegisterActivity register = follow(account, RegisterActivity.class);
        register.cityEdit.performClick();
        pickCity(register, "mel");
        assertEquals("Melbourne", register.cityEdit.getText().toString());
        type(register, R.id.email_edit_text, "dave@example.com");
        type(register, R.id.username_edit_text, "dave");
        type(register, R.id.password_edit_text, "dave-pass");
        type(register, R.id.confirm_password_edit_text, "dave-pass");
        register.signUpButton.performClick();
        AppRule.await(register::isFinishing);
        returnResult(account, register);

        assertSignedIn("dave");
        // Looks up the server record by the saved access token, so the check reads the user the
        // server actually created; city id 3 is the Melbourne picked above.
        ApiState.User dave = appRule.servers().api.state.userForToken(AccountStore.getInstance().accessToken);
        assertEquals(3, dave.cityId);
        assertTrue(account.isFinishing());
        returnResult(main, account);
        // After the account screen returns its result, MainActivity must be on the home fragment
        // under this tag.
        assertEquals("co.ralmevan.assistant.fragment_home", main.currentFragmentTag);
        // The city registered with is the home city, and its button opens the city picker.
        AppRule.await(() -> HomeFeedTest.home(main) != null && HomeFeedTest.home(main).cityButton != null);
        assertEquals("[Melbourne]", HomeFeedTest.home(main).cityButton.getText().toString());
        HomeFeedTest.home(main).cityButton.performClick();
        assertEquals(CityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Row 5 signs out, and the new AccountActivity is built from the intent that settings
        // started.
        account = Robolectric.buildActivity(AccountActivity.class, leaveFromSettings(5)).setup().get();
        account.findViewById(R.id.email_login_button).performClick();
        LoginActivity login = follow(account, LoginActivity.class);
        type(login, R.id.email_edit_text, "dave@example.com");
        type(login, R.id.password_edit_text, "dave-pass");
        login.signInButton.performClick();
        AppRule.await(login::isFinishing);
        returnResult(account, login);
        assertSignedIn("dave");
    }

    @Test
    public void facebookSignUpThenSignInAndDeactivate() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        signInWithFacebook(account, "erin@example.com");
        // The sign-up screen is started only after the server answers, so the test waits for a
        // started activity before following it.
        AppRule.await(() -> shadowOf(account).peekNextStartedActivity() != null);
        FacebookRegisterActivity register = follow(account, FacebookRegisterActivity.class);
        // The email typed in the dialog is carried over into the sign-up form.
        assertEquals("erin@example.com", register.emailEditText.getText().toString());
        register.cityEditText.performClick();
        pickCity(register, "syd");
        type(register, R.id.facebook_username_edit_text, "erin");
        register.signUpButton.performClick();
        AppRule.await(register::isFinishing);
        returnResult(account, register);
        assertSignedIn("erin");
        // Keeps this server record so the later deactivation can be checked on the same user.
        ApiState.User erin = appRule.servers().api.state.userForToken(AccountStore.getInstance().accessToken);

        // A known Facebook account signs straight in.
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class, leaveFromSettings(5)).setup().get();
        signInWithFacebook(again, "erin@example.com");
        AppRule.await(again::isFinishing);
        assertSignedIn("erin");

        // Row 6 deactivates the account; it must pass the same sign-out checks and also leave the
        // server record inactive.
        leaveFromSettings(6);
        assertFalse(erin.active);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email_edit_text, "alice@mail.example");
        type(login, R.id.password_edit_text, "not-alice-pass");
        login.signInButton.performClick();
        // The toast appears after the server answers, so the test waits for any toast text before
        // comparing it with the server's message.
        AppRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to log in with provided credentials.", ShadowToast.getTextOfLatestToast());
        // A failed sign-in keeps the screen open with its form visible and saves no account.
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.formView.getVisibility());
        assertFalse(AccountStore.getInstance().isLoggedIn());
    }

    @Test
    public void emptyUsernameIsRefusedBeforeAnyRequest() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.cityEdit.performClick();
        pickCity(register, "syd");
        type(register, R.id.email_edit_text, "frank@example.com");
        // The username is only spaces, so the check is expected to treat blank input as empty.
        type(register, R.id.username_edit_text, "  ");
        type(register, R.id.password_edit_text, "frank-pass");
        type(register, R.id.confirm_password_edit_text, "frank-pass");
        // Takes the user count before the click, so the test can show that no registration reached
        // the server.
        int users = appRule.servers().api.state.users.size();
        register.signUpButton.performClick();

        // Only the username field carries an error, while the button stays enabled and the form
        // visible, so the user can correct the field and resend.
        assertEquals(register.getString(R.string.account_error_username_is_empty), register.usernameEdit.getError());
        assertNull(register.emailEdit.getError());
        assertTrue(register.signUpButton.isEnabled());
        assertEquals(View.VISIBLE, register.formView.getVisibility());
        assertEquals(users, appRule.servers().api.state.users.size());
    }
}
