package testing;

import java.lang.reflect.Field;

/**
 * The app's Application as a new process starts it: Robolectric makes a new Application for every
 * test while the app's static singletons live on (and Application.onTerminate fills some again),
 * so each test first forgets them, as process death would. Named in robolectric.properties.
 */
public class TestApplication extends co.ralmevan.auassistant.Application {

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

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) forget(name);
        beforeStart();
        super.onCreate();
    }

    /** What the device holds before the app starts (nothing here). */
    protected void beforeStart() {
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
}
