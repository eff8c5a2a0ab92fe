/*
 * Sets up process-wide singletons at process start and releases some of them at termination.
 * onCreate fills AppHolder first, because the device-id, per-user store and rating steps later
 * read its application and version. It then wires config, ads, the chat packet router and EventBus
 * subscribers, the Picasso loader, the connectivity receiver, the device id and, for a logged-in
 * account, per-user stores and chat login. AppStateListener, added last, runs on each return to
 * the foreground to load ads, refresh the profile, reconnect chat and update rating counters.
 * onTerminate undoes the listener, database and receiver steps.
 */
package co.ralmevan.auassistant;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.ralmevan.geappkit.appkit.receiver.NetworkStateReceiver;

import api.callbacks.ApiClient;
import d4.PacketRouter;
import http.HttpClientProvider;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import history.BrowseHistoryStore;
import org.greenrobot.eventbus.EventBus;
import app.review.ReviewPrompt;
import app.model.AccountModel;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import account.AccountStore;
import i5.ApiHost;
import i5.ChatTheme;
import data.ConfigStore;
import i5.DeviceIdentity;
import k1.ConfigProvider;
import app.ads.facebook.FacebookBannerAdManager;
import app.ads.facebook.FacebookNativeAdManager;
import app.chat.AuthManager;
import app.chat.HeartbeatManager;
import app.chat.MessageDispatcher;
import app.chat.SyncManager;
import app.chat.db.ChatDao;
import app.network.ApiResult;
import app.network.ResultCallback;
import app.chat2.ChatStore;
import app.broadcast.AppHolder;
import app.broadcast.ForegroundTracker;
import app.broadcast.ReceiverRegistry;
import app.data.ListingRepository;
import app.data.PlaceholderStore;
import app.data.SessionStore;
import u4.ChatSession;
import v4.AuthHandler;
import v4.ConnectHandler;
import v4.MessageHandler;
import v4.NoticeHandler;
import v4.PingHandler;
import v4.ReadReceiptHandler;
import v4.StatusHandler;
import v4.TypingHandler;
import app.util.ResourceUtils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class Application extends android.app.Application {

  // static fields
  public static Application instance;

  /**
   * Held in a field so that onTerminate removes the same object that onCreate added to
   * ForegroundTracker's listeners.
   */
  public ForegroundTracker.ForegroundListener appStateListener = new AppStateListener();

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;

    AppHolder appHolder = AppHolder.getInstance();
    appHolder.application = this;
    appHolder.name = "auassistant";
    // Compared against the stored rate_kit_current_version in onForeground. Changing this string
    // either starts a new rating cycle or carries the old counts over, depending on whether the
    // previous version was rated.
    appHolder.version = "1.3.3";
    appHolder.debug = false;

    ConfigStore configStore = ConfigStore.getInstance();
    ConfigProvider configProvider;
    // Lazy singleton creation under the class's lock, so threads racing here share one
    // ConfigProvider. ChatTheme, ApiHost and HeartbeatManager below follow the same pattern.
    synchronized (ConfigProvider.lock) {
      if (ConfigProvider.instance == null) {
        ConfigProvider.instance = new ConfigProvider();
      }
      configProvider = ConfigProvider.instance;
    }
    configStore.provider = configProvider;

    FacebookNativeAdManager facebookNativeAdManager = FacebookNativeAdManager.getInstance();
    // The ad SDK is initialized here, before onForeground can call loadAd on either manager,
    // because the listener that does so is only added at the end of onCreate.
    AudienceNetworkAds.initialize(this);
    facebookNativeAdManager.context = this;
    facebookNativeAdManager.placementId = "FACEBOOK_NATIVE_PLACEMENT_ID";

    FacebookBannerAdManager facebookBannerAdManager = FacebookBannerAdManager.getInstance();
    facebookBannerAdManager.context = this;
    facebookBannerAdManager.placementId = "FACEBOOK_BANNER_PLACEMENT_ID";

    PlaceholderStore placeholderStore = PlaceholderStore.getInstance();
    ChatTheme chatTheme;
    synchronized (ChatTheme.lock) {
      if (ChatTheme.instance == null) {
        ChatTheme.instance = new ChatTheme();
      }
      chatTheme = ChatTheme.instance;
    }
    placeholderStore.provider = chatTheme;
    // SessionStore's source is the same AccountStore that the login check and the profile refresh
    // below use.
    SessionStore.getInstance().source = AccountStore.getInstance();

    ListingRepository listingRepository = ListingRepository.getInstance();
    ApiHost apiHost;
    synchronized (ApiHost.lock) {
      if (ApiHost.instance == null) {
        ApiHost.instance = new ApiHost();
      }
      apiHost = ApiHost.instance;
    }
    listingRepository.host = apiHost;
    OkHttpClient httpClient = HttpClientProvider.getInstance().httpClient;
    ChatSession chatSession = ChatSession.getInstance();
    ChatSession.ClientListener clientListener = chatSession.new ClientListener(null);
    // The router shares the provider's base OkHttpClient and reports through the session's
    // ClientListener, which is created here with a null argument.
    chatSession.router = new PacketRouter(httpClient, clientListener);
    // Each numeric packet code is keyed to one handler singleton; putting a second handler under
    // an existing code would replace the first.
    chatSession.router.handlers.put(256, ConnectHandler.INSTANCE);
    chatSession.router.handlers.put(272, AuthHandler.INSTANCE);
    chatSession.router.handlers.put(273, PingHandler.INSTANCE);
    chatSession.router.handlers.put(276, MessageHandler.INSTANCE);
    chatSession.router.handlers.put(288, ReadReceiptHandler.INSTANCE);
    chatSession.router.handlers.put(289, NoticeHandler.INSTANCE);
    chatSession.router.handlers.put(290, TypingHandler.INSTANCE);
    chatSession.router.handlers.put(291, StatusHandler.INSTANCE);

    AuthManager authManager = AuthManager.getInstance();
    // Each manager is registered with the default EventBus once per process; EventBus throws if
    // the same subscriber is registered twice or has no @Subscribe methods.
    EventBus.getDefault().register(authManager);
    androidx.activity.result.d_2.g("kChatClientConnectedNotification", ReceiverRegistry.getInstance(),
        authManager.connectedReceiver)
        .registerReceiver(authManager.connectClosedReceiver,
            new IntentFilter("kChatClientConnectClosedNotification"));
    MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
    EventBus.getDefault().register(messageDispatcher);
    HeartbeatManager heartbeatManager;
    synchronized (HeartbeatManager.lock) {
      if (HeartbeatManager.instance == null) {
        HeartbeatManager.instance = new HeartbeatManager();
      }
      heartbeatManager = HeartbeatManager.instance;
    }
    EventBus.getDefault().register(heartbeatManager);
    // Nested calls evaluate innermost first, so HeartbeatManager's receivers are passed in the
    // order connected, connect-failed, connect-closed, login-failed. The outermost result then
    // registers networkStateReceiver for the networking-state action.
    androidx.activity.result.d_2.g("kChatAuthenticateCenterDidLoginFailedNotification",
        androidx.activity.result.d_2.g("kChatClientConnectClosedNotification",
            androidx.activity.result.d_2.g("kChatClientConnectFailedNotification",
                androidx.activity.result.d_2.g("kChatClientConnectedNotification",
                    ReceiverRegistry.getInstance(), heartbeatManager.connectedReceiver),
                heartbeatManager.connectFailedReceiver),
            heartbeatManager.connectClosedReceiver),
        heartbeatManager.loginFailedReceiver)
        .registerReceiver(heartbeatManager.networkStateReceiver,
            new IntentFilter("kNetworkingStateDidChangeNotification"));
    SyncManager syncManager = SyncManager.getInstance();
    EventBus.getDefault().register(syncManager);

    // Set up the shared image loader with its own disk cache.
    Context applicationContext = this.getApplicationContext();
    OkHttpClient baseHttpClient = HttpClientProvider.getInstance().httpClient;
    // newBuilder copies the base client's settings and shares its connection pool, so the disk
    // cache added here affects only image requests.
    OkHttpClient.Builder builder = baseHttpClient.newBuilder();
    File cacheDir = this.getApplicationContext().getCacheDir();
    File imageCacheDir = new File(cacheDir, "picasso-cache");
    if (!imageCacheDir.exists()) {
      // The mkdirs result is not checked; if the directory cannot be used, StatFs below throws
      // IllegalArgumentException and the 5 MB default stays.
      imageCacheDir.mkdirs();
    }
    // Cache size is 2% of the disk, kept between 5 MB and 50 MB.
    long cacheSize = 5242880L;
    try {
      String absolutePath = imageCacheDir.getAbsolutePath();
      StatFs fs = new StatFs(absolutePath);
      // The cast makes the multiplication long, so block count times block size cannot overflow
      // int on large disks. Example: a 32 GB volume gives about 687 MB, which the clamp below cuts
      // to 50 MB; a 100 MB volume gives 2 MB, which is raised to 5 MB.
      cacheSize = (long) fs.getBlockCount() * fs.getBlockSize() / 50L;
    } catch (IllegalArgumentException e) {
      // Keep the default size.
    }
    long maxCacheSize = Math.max(Math.min(cacheSize, 52428800L), 5242880L);
    builder.cache(new Cache(imageCacheDir, maxCacheSize));
    OkHttpClient imageHttpClient = builder.build();
    OkHttp3Downloader downloader = new OkHttp3Downloader(imageHttpClient);
    // Picasso sizes this memory cache from the app's available memory.
    LruCache memoryCache = new LruCache(applicationContext);
    Picasso.RequestTransformer transformer = Picasso.RequestTransformer.IDENTITY;
    // The builder adds its own executor, stats and dispatcher; listener, request handlers and bitmap
    // config stay unset, and indicators and logging stay off.
    Picasso picasso = new Picasso.Builder(applicationContext).downloader(downloader)
        .memoryCache(memoryCache).requestTransformer(transformer).build();
    try {
      // The singleton can only be set once, and a Picasso.get() call made earlier would already
      // have set a default one. In that case this configured instance is dropped and never used.
      Picasso.setSingletonInstance(picasso);
    } catch (IllegalStateException e) {
      // Image loader was already initialized, ignore this
    }

    // Start listening to network state changes
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Registered on the Application, so it lives for the whole process; onTerminate unregisters
    // the same singleton.
    this.registerReceiver(NetworkStateReceiver.getInstance(), filter);

    // Load the stored device id, or create and store one.
    DeviceIdentity deviceIdentity = DeviceIdentity.getInstance();
    android.app.Application application = AppHolder.getInstance().application;
    SharedPreferences uniqueIdPreferences = application.getSharedPreferences("co.ralmevan.assistant.unique_id", 0);
    // Lookup order is the stored value, then the system ANDROID_ID, then a random UUID. Only a
    // newly obtained id is written, so later launches keep returning the first one even if
    // ANDROID_ID changes.
    if ((deviceIdentity.uniqueId = uniqueIdPreferences.getString("co.ralmevan.assistant.unique_id", null)) == null) {
      if ((deviceIdentity.uniqueId = Settings.Secure.getString(application.getContentResolver(), "android_id")) == null) {
        deviceIdentity.uniqueId = UUID.randomUUID().toString();
      }
      if (deviceIdentity.uniqueId != null) {
        SharedPreferences.Editor editor = uniqueIdPreferences.edit();
        editor.putString("co.ralmevan.assistant.unique_id", deviceIdentity.uniqueId);
        editor.apply();
      }
    }

    // Initialize Database Holder for current logged-in user
    if (AccountStore.getInstance().isLoggedIn()) {
      int currentUserId = AccountStore.getInstance().accountModel.getUserId();

      // Both per-user stores are bound to the account's user id before chat login starts with the
      // stored access token.
      BrowseHistoryStore.getInstance().setCurrentUser(currentUserId);
      ChatStore.getInstance().initForUser(AppHolder.getInstance().application, currentUserId);

      AuthManager.getInstance().login(AccountStore.getInstance().accessToken);
    }

    ReviewPrompt.config = new ReviewPrompt.ReviewConfig(3, 3);
    ForegroundTracker.getInstance(this).listeners.add(appStateListener);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();

    ForegroundTracker.getInstance(this).listeners.remove(appStateListener);

    // Close database
    BrowseHistoryStore databaseHolder = BrowseHistoryStore.getInstance();
    // Each database is closed only while it is open, so this step does not act on one that is
    // already closed.
    if (databaseHolder.database.isOpen()) {
      databaseHolder.database.close();
    }
    ChatDao chatDao = ChatDao.getInstance();
    if (chatDao.database.isOpen()) {
      chatDao.database.close();
    }

    // Unregister the network state receiver
    this.unregisterReceiver(NetworkStateReceiver.getInstance());
  }

  /**
   * Reacts to ForegroundTracker: all work happens in onForeground, and onBackground does nothing.
   */
  private class AppStateListener implements ForegroundTracker.ForegroundListener {

    @Override public void onForeground() {
      // deviceModel is null until configuration has loaded, and until then neither ad type is
      // loaded; each type also needs its own canShow check to pass.
      if (ConfigStore.getInstance().deviceModel != null &&
          ConfigStore.getInstance().deviceModel.canShowBannerAds()) {
        FacebookBannerAdManager.getInstance().loadAd();
      }

      if (ConfigStore.getInstance().deviceModel != null &&
          ConfigStore.getInstance().deviceModel.canShowNativeAds()) {
        FacebookNativeAdManager.getInstance().loadAd();
      }

      if (AccountStore.getInstance().isLoggedIn()) {
        // Refreshes the stored profile. Success overwrites the saved account, and only a 401 from
        // the network-response source clears it, so other errors keep the current account.
        ApiClient.getInstance().getProfile(new ResultCallback() {
          @Override
          public void onSuccess(Object result) {
            AccountModel accountModel = (AccountModel) result;
            AccountStore.getInstance().saveAccount(accountModel);
          }

          @Override
          public void onError(ApiResult result) {
            if (result.source.equals("com.ralmevan.geappkit.apikit.network_response")) {
              switch (result.code) {
                case 401:
                  AccountStore.getInstance().clearAccount();
                  break;
              }
            }
          }
        });

        // Chat reconnects on foreground only on tablets, and only when loggedOutDuplicated is
        // false, stored credentials exist, the network is available and no connection is open.
        if (ResourceUtils.isTablet()) {
          if (!AuthManager.getInstance().loggedOutDuplicated) {
            if (ChatSession.getInstance().hasCredentials()) {
              if (ChatSession.getInstance().isNetworkAvailable() &&
                  !ChatSession.getInstance().isConnected()) {
                ChatSession.getInstance().connect(false);
              }
            }
          }
        }
      }

      // Track use count and first use date of the current version for the rating prompt.
      Context context = AppHolder.getInstance().application;
      Date firstUseDate = ReviewPrompt.firstLaunchDate;
      if (context != null) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RateKit", 0);
        String version = AppHolder.getInstance().version;
        String currentVersion = sharedPreferences.getString("rate_kit_current_version", "");
        // First run of the rating counters: the current version is stored and taken as current, so
        // the branch below starts counting.
        if (TextUtils.isEmpty(currentVersion)) {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString("rate_kit_current_version", version);
          editor.apply();
          currentVersion = version;
        }
        // Same version: the first-use date is written only once, and the use count grows by one
        // per foreground, e.g. a stored 2 becomes 3.
        if (currentVersion.contentEquals(version)) {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          if (sharedPreferences.getLong("rate_kit_first_use_date", 0L) == 0L) {
            editor.putLong("rate_kit_first_use_date", new Date().getTime());
          }
          editor.putInt("rate_kit_use_count", sharedPreferences.getInt("rate_kit_use_count", 0) + 1);
          editor.apply();
        } else if (sharedPreferences.getBoolean("rate_kit_rated_current_version", false)) {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString("rate_kit_current_version", version);
          editor.putLong("rate_kit_first_use_date", new Date().getTime());
          editor.putInt("rate_kit_use_count", 1);
          editor.putBoolean("rate_kit_rated_current_version", false);
          editor.apply();
        } else {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString("rate_kit_current_version", version);
          editor.apply();
        }
        // The results are copied into ReviewPrompt's static fields; a missing first-use date
        // becomes the epoch, since the default is 0.
        ReviewPrompt.firstLaunchDate = new Date(sharedPreferences.getLong("rate_kit_first_use_date", 0L));
        ReviewPrompt.launchCount = sharedPreferences.getInt("rate_kit_use_count", 0);
        // Read back the stored rate state.
        SharedPreferences storedPreferences = context.getSharedPreferences("RateKit", 0);
        new Date(storedPreferences.getLong("rate_kit_first_use_date", 0L)).toString();
        storedPreferences.getInt("rate_kit_use_count", 0);
        storedPreferences.getString("rate_kit_current_version", "");
        storedPreferences.getBoolean("rate_kit_rated_current_version", false);
      }
    }

    @Override
    public void onBackground() {
    }
  }
}
