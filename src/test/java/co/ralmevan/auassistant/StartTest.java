/*
 * Launches the app through StartApp with the Application class chosen by @Config and checks which
 * screen comes first. With no saved sign-in, the first screen is the account screen. With a saved
 * user, it is MainActivity showing only listings from that user's city. The Device subclass
 * decides which user, if any, the device holds, and the @After hook shuts down what StartApp
 * started.
 */
package co.ralmevan.auassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;
import co.ralmevan.auassistant.ui.MainActivity;
import stubs.StartApp;
import stubs.api.ApiState;
import testing.AppRule;

/** The app's start as the host makes it, signed out and as a returning user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A device that holds alice's sign-in (Sydney). */
    public static class AliceDevice extends StartApp.Device {
        /**
         * Returning a user name makes the device start signed in, whereas the base Device covers
         * the signed-out case.
         */
        @Override
        protected String user() {
            return "alice";
        }
    }

    @Rule
    public final AppRule appRule = new AppRule();

    @Test
    @Config(application = StartApp.Device.class)
    public void signedOutStartOpensTheSignInScreen() {
        Activity shown = StartApp.launch();
        // The visible texts serve as the assertion message, so a failure shows what the wrong
        // screen displayed.
        assertEquals(StartApp.visibleTexts(shown.getWindow().getDecorView(), new StringBuilder()).toString(), AccountActivity.class, shown.getClass());
    }

    @Test
    @Config(application = AliceDevice.class)
    public void returningUserStartsOnTheHomeTabWithTheListingsOfTheirCity() {
        Activity shown = StartApp.launch();
        assertEquals(MainActivity.class, shown.getClass());
        String texts = StartApp.visibleTexts(shown.getWindow().getDecorView(), new StringBuilder()).toString();
        boolean sydneyListingShown = false;
        for (ApiState.Listing listing : StartApp.standIns.api.state.listings.values()) {
            boolean shownHere = texts.contains(listing.title);
            // Compares each listing's city with that of user 1 in the server state. A listing from
            // any other city must be absent, and at least one from that city must appear.
            if (listing.cityId == StartApp.standIns.api.state.users.get(1).cityId) {
                sydneyListingShown |= shownHere;
            } else {
                assertFalse(listing.title, shownHere);
            }
        }
        assertTrue(texts, sydneyListingShown);
    }

    @After
    public void stop() throws IOException {
        // Runs after each test, so the next launch starts with fresh servers.
        StartApp.standIns.shutdown();
    }
}
