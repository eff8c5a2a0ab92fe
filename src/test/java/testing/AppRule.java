package testing;

import android.app.Application;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * Ends after each test what process death would end: Robolectric makes a new Application for
 * every test while the app's static singletons live on, so this closes sockets and timers and
 * forgets the singletons that Application.onCreate fills. With {@link #withServers()} it also
 * runs the stand-in servers for the test.
 */
public class AppRule extends ExternalResource {

    /** Classes whose static "instance" (or "singleton"/"mInstance"/"defaultInstance") is dropped. */
    private static final String[] SINGLETONS = {
        "account.AccountStore", "app.broadcast.ForegroundTracker", "app.broadcast.ReceiverRegistry",
        "history.BrowseHistoryStore", "history.SearchHistoryManager", "data.ConfigStore",
        "store.CategoryRepository", "i5.ApiHost", "i5.ChatTheme", "i5.DeviceIdentity", "k1.ConfigProvider",
        "app.chat.AuthManager", "app.chat.HeartbeatManager", "app.chat.MessageDispatcher", "app.chat.SyncManager",
        "app.chat2.ChatStore", "app.chat.db.ChatDao", "u4.ChatSession", "api.callbacks.ApiClient",
        "app.chat.images.ApiClient", "app.chat.images.ImageDownloader", "app.chat.data.ChatListingCache",
        "app.chat.data.ChatMessageManager", "app.chat.data.ChatConversationCache", "app.chat.data.ChatSellerCache",
        "app.chat.data.ChatUserCache", "app.data.SessionStore", "app.data.ListingRepository",
        "app.data.PlaceholderStore", "app.ads.facebook.FacebookNativeAdManager",
        "app.ads.facebook.FacebookBannerAdManager",
        "org.greenrobot.eventbus.EventBus", "com.squareup.picasso.Picasso",
        "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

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
        for (String name : SINGLETONS) forget(name);
    }

    private static void forget(String className) {
        try {
            Class<?> type = Class.forName(className);
            for (String name : new String[] {"instance", "singleton", "mInstance", "defaultInstance"}) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        } catch (ReflectiveOperationException e) {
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
