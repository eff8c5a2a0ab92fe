package testing;

import android.app.Application;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * Ends after each test what process death would end (sockets, timers; {@link TestApplication}
 * starts the next test as a new process). With {@link #withServers()} it also runs the stand-in
 * servers for the test.
 */
public class AppRule extends ExternalResource {

    private StandIns standIns;
    public Application application;

    /** Runs the stand-in servers for the test and points the app at them. */
    public AppRule withServers() {
        standIns = new StandIns();
        return this;
    }

    public StandIns servers() {
        return standIns;
    }

    @Override
    protected void before() throws Throwable {
        application = RuntimeEnvironment.getApplication();
        if (standIns != null) standIns.start();
    }

    @Override
    protected void after() {
        try {
            u4.ChatSession.getInstance().disconnect();
        } catch (RuntimeException ignored) {
        }
        if (app.chat.HeartbeatManager.instance != null) app.chat.HeartbeatManager.stopTimer(app.chat.HeartbeatManager.instance);
        try {
            if (standIns != null) standIns.shutdown();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
