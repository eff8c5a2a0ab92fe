package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;

import account.AccountStore;
import app.broadcast.AppHolder;
import app.model.AccountModel;
import model.City;
import co.ralmevan.auassistant.ui.MainActivity;
import stubs.api.ApiState;
import stubs.api.Views;
import testing.AppRule;

/**
 * The host's part of a start, with Robolectric standing in for the device: starts the stand-in
 * servers on loopback and points the app at them, leaves on the device the account of the seeded
 * user named by -Dstart.user and their city as picked (none: signed out), boots the Application,
 * launches MainActivity and prints the visible texts of the screen that comes up.
 *
 * <p>Run: {@code mvn -B -q test -Dtest=StartApp -Dstart.user=alice} (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Device.class)
public class StartApp {

    /** The stand-in servers of the current start. */
    public static StandIns standIns;

    /** The app's Application on a device that holds the stored sign-in of -Dstart.user. */
    public static class Device extends testing.TestApplication {
        @Override
        protected void beforeStart() {
            try {
                standIns = new StandIns().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String username = user();
            for (ApiState.User user : standIns.api.state.users.values()) {
                if (user.username.equals(username)) {
                    AppHolder.getInstance().application = this;
                    AccountModel account = new Gson().fromJson(
                            Views.account(standIns.api.state, user), AccountModel.class);
                    AccountStore.getInstance().saveAccount(account, standIns.api.state.issueToken(user));
                    // The city the user picked on this device (CityActivity) is their own.
                    AccountStore.getInstance().setCity(new Gson().fromJson(
                            new Gson().toJson(standIns.api.state.city(user.cityId)), City.class));
                    AccountStore.instance = null;
                }
            }
        }

        /** The seeded user whose sign-in the device holds ("": signed out). */
        protected String user() {
            return System.getProperty("start.user", "");
        }
    }

    @Rule
    public final AppRule appRule = new AppRule();

    /** Launches MainActivity and follows the screens it starts; returns the one that shows. */
    public static Activity launch() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            settle();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets network replies arrive and the main looper run them. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts a person would see on the screen, top to bottom. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void start() {
        Activity shown = launch();
        System.out.println("== " + shown.getClass().getSimpleName() + " ==");
        System.out.print(visibleTexts(shown.getWindow().getDecorView(), new StringBuilder()));
    }

    @After
    public void stop() throws IOException {
        standIns.shutdown();
    }
}
