/*
 * Runs the email and phone verification screens against the stub servers, with alice signed in as
 * unverified before each test. The codes that the server records on alice's seed user are typed
 * back, so the tests can check success, a wrong code, and the resend countdown. The phone tests
 * also check how the number is formatted, the result handed back to the number screen, and that a
 * bad number is refused with no request.
 */
package com.ralmevan.geclassifiedkit.ui;

import static com.ralmevan.geclassifiedkit.ui.Screens.follow;
import static com.ralmevan.geclassifiedkit.ui.Screens.returnResult;
import static com.ralmevan.geclassifiedkit.ui.Screens.signIn;
import static com.ralmevan.geclassifiedkit.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;
import co.ralmevan.auassistant.R;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class VerifyFlowTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /**
     * This is the seed user object in the server's state, so the codes it issues can be read here
     * and its flags checked.
     */
    private ApiState.User alice;

    @Before
    public void signInAlice() {
        alice = appRule.servers().api.state.users.get(1);
        // The flag is cleared before signIn, because the stored account is built from this state.
        alice.emailVerified = false;
        signIn(appRule.servers().api.state, 1, "alice-token");
    }

    @Test
    public void emailVerifiedWithTheMailedCode() {
        ActivityController<EmailVerifyActivity> controller = Robolectric.buildActivity(EmailVerifyActivity.class).setup();
        EmailVerifyActivity screen = controller.get();
        // The screen requests a code when it opens, so the test waits for both the mailed code and
        // the form.
        AppRule.await(() -> alice.emailCode != null && screen.formView.getVisibility() == View.VISIBLE);
        assertFalse(screen.resendButton.isEnabled());
        // Once the countdown has run out, resend mails a new code and counts down again.
        screen.countdownTimer.cancel();
        screen.resendButton.setEnabled(true);
        // The code is cleared so the await below can only pass once a new code has been mailed.
        alice.emailCode = null;
        screen.resendButton.performClick();
        AppRule.await(() -> alice.emailCode != null && !screen.resendButton.isEnabled());
        // Leaving the screen and coming back keeps the countdown going until resend unlocks.
        controller.pause().resume();
        // Setting the countdown down to 2 lets resend unlock within the wait.
        screen.resendCountdown = 2;
        AppRule.await(screen.resendButton::isEnabled);
        type(screen, R.id.verification_code_edit_text, alice.emailCode);
        screen.findViewById(R.id.verify_button).performClick();
        AppRule.await(screen::isFinishing);
        assertTrue(alice.emailVerified);
        // A successful verify also updates the signed-in account that is stored on the device.
        assertTrue(AccountStore.getInstance().account.isEmailVerified());
    }

    @Test
    public void wrongEmailCodeShowsTheServersError() {
        EmailVerifyActivity screen = Robolectric.buildActivity(EmailVerifyActivity.class).setup().get();
        AppRule.await(() -> alice.emailCode != null && screen.formView.getVisibility() == View.VISIBLE);
        // Picks a code that is sure to differ from the mailed one: if the mailed code is 000000,
        // 111111 is typed.
        type(screen, R.id.verification_code_edit_text, alice.emailCode.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.verify_button).performClick();
        AppRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(alice.emailVerified);
        assertFalse(AccountStore.getInstance().account.isEmailVerified());
    }

    @Test
    public void phoneNumberVerifiedIntoTheProfile() {
        PhoneNumberActivity number = Robolectric.buildActivity(PhoneNumberActivity.class,
                PhoneNumberActivity.createIntent(appRule.application, true)).setup().get();
        // Australia (+61) is the country the number screen starts with.
        assertEquals("Australia (+61)", number.countryCodeButton.getText().toString());
        type(number, R.id.phone_number_edit_text, "0412 345 678");
        number.findViewById(R.id.next_button).performClick();
        AppRule.await(() -> shadowOf(number).peekNextStartedActivity() != null);
        // "0412 345 678" becomes "+61412345678": the spaces and leading 0 are dropped, and +61 is
        // put in front.
        assertEquals("+61412345678", alice.pendingPhone);

        PhoneVerifyActivity verify = follow(number, PhoneVerifyActivity.class);
        type(verify, R.id.verification_code_edit_text, alice.smsCode);
        verify.findViewById(R.id.verify_button).performClick();
        AppRule.await(verify::isFinishing);
        // Hands the verify screen's result back, and the number screen then finishes with the
        // number in its own result.
        returnResult(number, verify);
        assertTrue(number.isFinishing());
        assertEquals("+61412345678", shadowOf(number).getResultIntent().getStringExtra("co.ralmevan.assistant.phone_number"));
        assertEquals("+61412345678", alice.phoneNumber);
        assertTrue(alice.phoneVerified);
        assertEquals("+61412345678", AccountStore.getInstance().account.getProfile().getPhoneNumber());
    }

    @Test
    public void invalidPhoneNumberIsRefusedBeforeAnyRequest() {
        PhoneNumberActivity number = Robolectric.buildActivity(PhoneNumberActivity.class,
                PhoneNumberActivity.createIntent(appRule.application, true)).setup().get();
        // "12345" is refused on the device, so the form stays shown, no code is requested and no
        // screen starts.
        type(number, R.id.phone_number_edit_text, "12345");
        number.findViewById(R.id.next_button).performClick();
        assertEquals(number.getString(R.string.phone_verify_error_invalid_phone_number), number.phoneNumberEdit.getError());
        assertEquals(View.VISIBLE, number.formView.getVisibility());
        assertNull(alice.pendingPhone);
        assertNull(shadowOf(number).peekNextStartedActivity());
    }
}
