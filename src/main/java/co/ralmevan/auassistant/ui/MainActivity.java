package co.ralmevan.auassistant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ads.facebook.FacebookBannerAdManager;
import app.ads.facebook.FacebookNativeAdManager;

import androidx.activity.result.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.DetailCallback;

import app.ui.callbacks.ErrorHandlingActivity;

import app.broadcast.ReceiverRegistry;

import app.chat.data.ChatListingCache;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;
import com.ralmevan.geclassifiedkit.ui.ChatActivity;
import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;
import com.ralmevan.geclassifiedkit.ui.PostActivity;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import account.AccountStore;
import session.SessionManager;
import store.CategoryRepository;
import data.ConfigStore;

import app.banner.HomeFragment;
import app.banner.MessageFragment;
import app.banner.NotificationFragment;
import app.banner.ProfileFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ui.base.BaseActivity;

import t4.Chat;
import t4.ChatUser;

import model.Classified;
import model.ClassifiedActionResult;
import model.DeviceModel;

import okhttp3.HttpUrl;

import app.network.ApiResult;
import app.network.ResultCallback;

import okhttp3.Call;
import okhttp3.Request;

import app.review.ReviewPrompt;

import util.PromptUtils;

public class MainActivity extends ErrorHandlingActivity implements BaseActivity.Listener, ProfileFragment.ProfileListener {
    public BottomNavigationView bottomNavigation;
    public static final int DEFAULT_INDEX = 0;
    public String currentFragmentTag;

    public View chatBadgeView;
    public TextView chatBadgeText;
    public View notificationBadgeView;
    public TextView notificationBadgeText;

    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Known items return true so the bar marks them selected; any other id returns false
            // and the selection stays as it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    showFragment("co.ralmevan.assistant.fragment_home");
                    return true;
                case R.id.navigation_notification:
                    showFragment("co.ralmevan.assistant.fragment_notification");
                    return true;
                case R.id.navigation_message:
                    showFragment("co.ralmevan.assistant.fragment_message");
                    return true;
                case R.id.navigation_profile:
                    showFragment("co.ralmevan.assistant.fragment_profile");
                    return true;
            }
            return false;
        }
    };

    public BroadcastReceiver cacheChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // runOnUiThread keeps the view changes on the main thread whichever thread delivered
            // the broadcast.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.updateNotificationBadge();
                }
            });
        }
    };

    public BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This badge shows the account's unread count, while updateNotificationBadge
                    // sums the chat cache instead.
                    int totalUnread = AccountStore.getInstance().currentAccount.getUnreadCount();
                    if (totalUnread > 0) {
                        MainActivity.this.chatBadgeText.setText(String.format(Locale.US, "%d", totalUnread));
                        MainActivity.this.chatBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.this.chatBadgeText.setText(null);
                        MainActivity.this.chatBadgeView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    };

    public static void startPostActivity(MainActivity activity) {
        Intent intent = new Intent(activity, PostActivity.class);
        // Request code 1 sends the result to the post branch of onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    public final void showFragment(String tag) {
        // Selecting the tab already shown builds no transaction, so the visible fragment keeps its
        // state.
        if (tag.equals(currentFragmentTag)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Lookup by tag reuses a fragment the FragmentManager already holds, for example after
        // recreation, instead of adding a second copy.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
            if (tag.contentEquals("co.ralmevan.assistant.fragment_home")) {
                currentFragment = new HomeFragment();
                Bundle arguments = new Bundle();
                currentFragment.setArguments(arguments);
            } else if (tag.contentEquals("co.ralmevan.assistant.fragment_notification")) {
                currentFragment = new NotificationFragment();
                Bundle arguments = new Bundle();
                currentFragment.setArguments(arguments);
            } else if (tag.contentEquals("co.ralmevan.assistant.fragment_message")) {
                currentFragment = new MessageFragment();
                Bundle arguments = new Bundle();
                currentFragment.setArguments(arguments);
            } else if (tag.contentEquals("co.ralmevan.assistant.fragment_profile")) {
                currentFragment = new ProfileFragment();
                Bundle arguments = new Bundle();
                currentFragment.setArguments(arguments);
            } else {
                // Unknown tag: fall back to the home screen.
                currentFragment = new HomeFragment();
                Bundle arguments = new Bundle();
                currentFragment.setArguments(arguments);
            }
            // New fragments are added into frame_layout under the tag, which is how later lookups
            // find them.
            fragmentTransaction.add(R.id.frame_layout, currentFragment, tag);
        } else {
            // Op 7 re-attaches the fragment found by tag rather than creating it again.
            fragmentTransaction.attach(currentFragment);
        }

        Fragment primaryFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (primaryFragment != null) {
            fragmentTransaction.detach(primaryFragment);
        }
        // A fragment bound to a different manager cannot become this transaction's primary
        // navigation fragment, so this throws before anything is committed.
        fragmentTransaction.setPrimaryNavigationFragment(currentFragment);

        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.commit();

        // Set only after the commit call, so a thrown check leaves the previous tag in place and
        // the next call is not skipped.
        currentFragmentTag = tag;
    }

    public final void handleDeepLink() {
        Intent intent = this.getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Only intents carrying both an action and a data URI are treated as links.
        if (TextUtils.isEmpty(action) || data == null) {
            return;
        }
        String userIdString = data.getQueryParameter("user_id");
        // Opens a chat only for a "chats" path with a non-empty user_id while an account is logged
        // in.
        if (!"chats".equals(data.getLastPathSegment()) || TextUtils.isEmpty(userIdString) || !AccountStore.getInstance().isLoggedIn()) {
            return;
        }
        ChatUser user = new ChatUser();
        // Integer.parseInt throws NumberFormatException for a non-numeric user_id or listing_id.
        user.setId(Integer.parseInt(userIdString));
        // The link carries no display name, so the id string is used as the name and the other
        // fields get fixed defaults.
        user.setName(userIdString);
        user.setAvatarUrl(null);
        user.setOnline(false);
        user.setLastSeen(new Date());
        user.setBlocked(false);
        String listingId = data.getQueryParameter("listing_id");
        // Without a listing_id the chat opens with listing 0.
        if (!TextUtils.isEmpty(listingId)) {
            Intent chatIntent = ChatActivity.createIntent(this, user, Integer.parseInt(listingId), 0, null);
            startActivity(chatIntent);
        } else {
            Intent chatIntent = ChatActivity.createIntent(this, user, 0, 0, null);
            startActivity(chatIntent);
        }
    }

    public final void updateNotificationBadge() {
        ChatListingCache chatCache = ChatListingCache.getInstance();
        // Sums a copy of the cache list, so the loop runs over a snapshot of the chats.
        ArrayList<Chat> chats = new ArrayList<>();
        chats.addAll(chatCache.listings);
        int result = 0;
        for (Chat chat : chats) {
            result += chat.unreadCount;
        }
        // The badge appears only for a positive total, formatted with Locale.US; zero uses
        // INVISIBLE, so the badge keeps its layout space.
        if (result > 0) {
            notificationBadgeText.setText(String.format(Locale.US, "%d", result));
            notificationBadgeView.setVisibility(View.VISIBLE);
        } else {
            notificationBadgeText.setText(null);
            notificationBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProfileUpdated() {
        showFragment("co.ralmevan.assistant.fragment_home");
        bottomNavigation.getMenu().getItem(0).setChecked(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is the login screen from onCreate, 1 the post screen, 2 the classified
        // screen opened after posting.
        if (requestCode == 0) {
            // Home is shown whatever result the login screen returns.
            showFragment("co.ralmevan.assistant.fragment_home");
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }

                String classifiedResultJson = data.getStringExtra("co.ralmevan.assistant.classified");
                ClassifiedActionResult result = null;
                if (classifiedResultJson != null) {
                    result = (ClassifiedActionResult) d_2.a(classifiedResultJson, ClassifiedActionResult.class);
                }

                // A missing extra or a null result opens nothing.
                if (result != null) {
                    Classified classified = new Classified(result);
                    Intent intent = ClassifiedActivity.createIntent(this, classified);
                    // Request code 2 makes closing the classified screen lead to the review prompt
                    // check below.
                    startActivityForResult(intent, 2);
                }
            }
        } else if (requestCode == 2) {
            Context context = this.getApplicationContext();
            // Reading the field loads the prompt class.
            Date referenceDate = ReviewPrompt.firstLaunchDate;
            // Prompts only when PromptUtils allows it and the RateKit preferences do not mark the
            // current version as rated; mode 0 is MODE_PRIVATE.
            if (context != null && PromptUtils.canPrompt() && !context.getSharedPreferences("RateKit", 0)
                    .getBoolean("rate_kit_rated_current_version", false)) {
                ReviewPrompt.show(context, this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        // 1 is LABEL_VISIBILITY_LABELED, so every item shows its label.
        this.bottomNavigation.setLabelVisibilityMode(1);
        this.bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        Button postButton = findViewById(R.id.main_post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPostActivity(MainActivity.this);
            }
        });

        // Both this button and the one in the layout start the same post flow.
        ImageButton postImageButton = this.bottomNavigation.findViewById(R.id.bottom_navigation_post_image_button);
        postImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPostActivity(MainActivity.this);
            }
        });

        // Null categories mean nothing is loaded yet: config is fetched and login or home is
        // chosen here; otherwise saved state picks the tab.
        if (CategoryRepository.getInstance().categories == null) {
            // Nothing loaded yet: fetch the remote config.
            ApiClient apiClient = ApiClient.getInstance();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    DeviceModel result = (DeviceModel) response;
                    ConfigStore deviceInfo = ConfigStore.getInstance();
                    deviceInfo.config = result;
                    // The config region is applied only when valid (id above 0) and the account
                    // has none yet (0), so a region already set is never overwritten.
                    if (result.getRegion().getId() > 0 && AccountStore.getInstance().getRegionId() == 0) {
                        AccountStore.getInstance().setRegion(result.getRegion());
                    }

                    ConfigStore deviceConfig = ConfigStore.getInstance();
                    boolean shouldShowBanner = false;
                    // Each ad type loads only when the config just stored enables it.
                    if (deviceConfig.config != null) {
                        shouldShowBanner = deviceConfig.config.isBannerAdEnabled();
                    }
                    if (shouldShowBanner) {
                        FacebookBannerAdManager.getInstance().loadAd();
                    }

                    boolean shouldShowNativeAd = false;
                    if (deviceConfig.config != null) {
                        shouldShowNativeAd = deviceConfig.config.isNativeAdEnabled();
                    }
                    if (shouldShowNativeAd) {
                        FacebookNativeAdManager.getInstance().loadAd();
                    }
                }

                @Override
                public void onError(ApiResult error) {
                }
            };

            String countryCode = "AU";
            SessionManager.getInstance().prepare();
            // The request carries country_code=AU and platform=android as query parameters.
            HttpUrl.Builder urlBuilder = HttpUrl.get("https://api.example/api/v2/config/").newBuilder();
            urlBuilder.addQueryParameter("country_code", countryCode);
            urlBuilder.addQueryParameter("platform", "android");
            Request request = a1_2.i(urlBuilder, new Request.Builder());
            Call call = apiClient.client.newCall(request);
            call.enqueue(new DetailCallback(apiClient, callback));

            // This runs without waiting for the config reply, so the tab choice never depends on
            // it.
            if (AccountStore.getInstance().isLoggedIn()) {
                showFragment("co.ralmevan.assistant.fragment_home");
            } else {
                Intent intent = new Intent(this, AccountActivity.class);
                intent.putExtra("co.ralmevan.assistant.initial_login", true);
                // Request code 0: onActivityResult shows home once this screen returns.
                startActivityForResult(intent, 0);
            }
        } else if (savedInstanceState != null) {
            // The saved value is a menu item id from onSaveInstanceState, not a position; a
            // missing key reads 0 and falls through to home.
            int viewTag = savedInstanceState.getInt("co.ralmevan.assistant.fragment_index");
            if (viewTag == R.id.navigation_home) {
                showFragment("co.ralmevan.assistant.fragment_home");
                bottomNavigation.getMenu().getItem(0).setChecked(true);
            } else if (viewTag == R.id.navigation_notification) {
                showFragment("co.ralmevan.assistant.fragment_notification");
                bottomNavigation.getMenu().getItem(1).setChecked(true);
            } else if (viewTag == R.id.navigation_message) {
                showFragment("co.ralmevan.assistant.fragment_message");
                // Menu positions skip 2: the message tab is position 3 and profile position 4.
                bottomNavigation.getMenu().getItem(3).setChecked(true);
            } else if (viewTag == R.id.navigation_profile) {
                showFragment("co.ralmevan.assistant.fragment_profile");
                bottomNavigation.getMenu().getItem(4).setChecked(true);
            } else {
                showFragment("co.ralmevan.assistant.fragment_home");
                bottomNavigation.getMenu().getItem(0).setChecked(true);
            }
        } else {
            showFragment("co.ralmevan.assistant.fragment_home");
            bottomNavigation.getMenu().getItem(0).setChecked(true);
        }

        // Badges are attached by position: item view 1 gets the chat badge, item view 3 the
        // notification badge. This relies on the bar's first child being its menu view.
        BottomNavigationMenuView outerView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        BottomNavigationItemView inner = (BottomNavigationItemView) outerView.getChildAt(1);
        chatBadgeView = LayoutInflater.from(this).inflate(R.layout.badge_message, outerView, false);
        chatBadgeText = (TextView) chatBadgeView.findViewById(R.id.message_badge_text_view);
        inner.addView(chatBadgeView);
        chatBadgeView.setVisibility(View.INVISIBLE);

        inner = (BottomNavigationItemView) outerView.getChildAt(3);
        notificationBadgeView = LayoutInflater.from(this).inflate(R.layout.badge_message, outerView, false);
        notificationBadgeText = (TextView) notificationBadgeView.findViewById(R.id.message_badge_text_view);
        inner.addView(notificationBadgeView);
        notificationBadgeView.setVisibility(View.INVISIBLE);
        // Sets the notification badge from the cache right away; the chat badge stays hidden until
        // an account broadcast arrives.
        updateNotificationBadge();

        setListener(this);

        // Refresh the badges when the chat cache or the account changes.
        d_2.g("kChatCacheChangedNotification", ReceiverRegistry.getInstance(), cacheChangedReceiver)
                .registerReceiver(accountChangedReceiver, new IntentFilter("kAccountManagerChangedNotification"));

        // Runs after the tab and badges are set up, so a linked chat opens over a ready main
        // screen.
        handleDeepLink();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        setListener(null);

        // Both receivers registered in onCreate are removed here, since they update this
        // activity's views.
        ReceiverRegistry.getInstance().unregisterReceiver(cacheChangedReceiver);

        ReceiverRegistry.getInstance().unregisterReceiver(accountChangedReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleDeepLink reads getIntent(), so the new intent must be stored first or the launch
        // link would be handled again.
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int selectedItemId = bottomNavigation.getSelectedItemId();
        // Stores the selected item id, which onCreate compares with the navigation ids.
        outState.putInt("co.ralmevan.assistant.fragment_index", selectedItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
