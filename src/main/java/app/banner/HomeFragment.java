/*
 * Runs the home screen: a list of header rows (an optional looping banner carousel, a category
 * pager, and either a native ad or a featured listing) above recommended classifieds for the
 * current city, all fetched over HTTP. onViewCreated builds the pager adapters and the
 * RecyclerView, registers the local broadcast receivers and starts the ads request. onResume then
 * loads either categories, which go on to banners and the first page of classifieds, or only
 * classifieds. Scrolling to the end asks for more. HomeAdapter.k() reads banners, featuredListing
 * and the ad manager to decide how many header rows sit before the classifieds. The receivers are
 * paired with onDestroyView, and the banner timer with onPause and onResume.
 */
package app.banner;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.a1_2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import api.callbacks.EmptyBodyCallback;
import api.callbacks.ListCallback;
import api.callbacks.UserListCallback;
import api.callbacks.GroupListCallback;
import api.callbacks.ApiClient;

import app.ads.facebook.FacebookBannerAdManager;
import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;
import app.network.ApiResult;
import app.network.ResultCallback;
import app.review.ReviewPrompt;
import app.ui.viewholder.BannerViewHolder;
import app.ui.viewholder.ClassifiedViewHolder;
import app.ui.viewholder.HomeCategoryViewHolder;

import co.ralmevan.auassistant.R;

import app.util.ResourceUtils;
import app.image.ImageLoader;
import event.ClassifiedIntents;
import listing.ListingItem;
import listingui.ListingViewHolder;
import model.Banner;
import model.Category;
import model.City;
import model.Classified;
import model.ClassifiedActionResult;
import model.User;
import ads.NativeAdViewHolder;
import notificationkit.NotificationKit;
import account.AccountStore;
import store.CategoryRepository;
import session.SessionManager;
import app.decoration.RecyclerStyler;
import app.util.DateFormatter;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.ralmevan.geclassifiedkit.ui.CityActivity;
import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;
import com.ralmevan.geclassifiedkit.ui.NodesActivity;
import com.ralmevan.geclassifiedkit.ui.SearchActivity;
import com.ralmevan.geclassifiedkit.ui.UserActivity;
import com.ralmevan.geclassifiedkit.ui.view.CycleCircleIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends ErrorDialogFragment {

    public static final int placeholderId = 0;

    /**
     * Created in onCreate; in this class it only logs the event fired when the city button opens
     * the website in all-cities mode.
     */
    public FirebaseAnalytics analytics;

    // Views
    public Button cityButton;
    /**
     * Comes from the action bar's custom view. Clicking it opens SearchActivity instead of taking
     * text in place.
     */
    public EditText searchEditText;
    /**
     * Holds HomeAdapter. The receivers and load callbacks redraw it with notifyDataSetChanged, so
     * they assume onViewCreated has already run.
     */
    public RecyclerView recyclerView;
    /**
     * Its spinner is switched on before each load it starts, and both the success and error paths
     * switch it off only when it is still spinning.
     */
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with the scroll listener, which uses its child count, item count and first visible
     * position to detect the end of the list.
     */
    public LinearLayoutManager layoutManager;

    // Featured banners
    public ViewPager bannerPager;
    /**
     * Set when the banner row is first bound. It shows banners.size() - 2 pages, one per real
     * banner and not the two wrap positions.
     */
    public CycleCircleIndicator bannerIndicator;
    /**
     * Recreated in each onViewCreated with the child fragment manager. A pager left over from an
     * earlier binding is pointed at the new instance there.
     */
    public BannerPagerAdapter bannerAdapter;

    // Featured categories
    public ViewPager categoryPager;
    /**
     * Like bannerAdapter, rebuilt per view. It is attached to categoryPager when the category row
     * is bound or when onViewCreated finds an old pager.
     */
    public CategoryPagerAdapter categoryAdapter;

    // Featured listing
    public ListingItem featuredListing;

    // Loading
    public boolean canLoadMore = true;
    /**
     * 0 means the city has not yet been read from AccountStore. onViewCreated uses this to tell
     * first creation apart from a recreated view.
     */
    public int currentCityId = 0;
    /**
     * Set in onViewCreated when the stored city differs from the one last used, and consumed in
     * onResume, which reloads the first page.
     */
    public boolean cityChanged = false;

    /**
     * The carousel treats the first and last entries as wrap positions, so N real banners need N +
     * 2 entries. With 3 or fewer entries the indicator is hidden and the timer is not started.
     */
    public List<Banner> banners = new ArrayList<>();
    /**
     * An ArrayList because it is saved and restored as JSON strings. Its order is the order of the
     * classified rows after the header rows, and the receivers find items in it by id.
     */
    public ArrayList<Classified> classifieds = new ArrayList<>();

    /**
     * Banner data
     */
    public Timer bannerTimer = new Timer();

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Restores the classifieds written by onSaveInstanceState under the same key, at most 50,
     * appending them as Gson-parsed objects. A non-empty list then makes onResume skip its
     * empty-list reload. With no saved bundle or no key, nothing is added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            List<String> classifiedsString = savedInstanceState.getStringArrayList("co.ralmevan.assistant.simple_classifieds");
            if (classifiedsString != null) {
                Gson serializer = new Gson();
                for (String each : classifiedsString) {
                    Classified classified = serializer.fromJson(each, Classified.class);
                    classifieds.add(classified);
                }
            }
        }
    }

    /**
     * Only request code 0, the one the city button uses, is handled. Cancelled results and a
     * missing Intent are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    if (data == null) {
                        return;
                    }
                    City city = CityActivity.getCityFromIntent(data);
                    // Picking the city already shown changes nothing. A different id is stored in
                    // AccountStore, the button text is updated and the first page is reloaded.
                    if (currentCityId != city.getId()) {
                        currentCityId = city.getId();
                        AccountStore.getInstance().setCity(city);
                        updateCityButton();
                        swipeRefresh.setRefreshing(true);
                        loadClassifieds();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Turning on the options menu is what makes onCreateOptionsMenu inflate the community item
     * handled in onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Puts a custom view into the hosting activity's action bar and wires its city button and
     * search field. The fragment's own layout is inflated afterwards. With no action bar, no
     * listener is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.toolbar_home);
            // Show the custom toolbar view
            actionBar.setDisplayOptions(16);
            View customView = actionBar.getCustomView();
            cityButton = customView.findViewById(R.id.toolbar_city_button);
            searchEditText = customView.findViewById(R.id.toolbar_search_edit_text);
            cityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session is refreshed before AccountStore is checked, the same order
                    // updateCityButton uses.
                    SessionManager.getInstance().refresh();
                    // In all-cities mode the button opens the website in an external app and logs
                    // open_website with an empty bundle. Otherwise it launches the city picker
                    // with request code 0, which onActivityResult handles.
                    if (AccountStore.getInstance().isAllCities()) {
                        SessionManager.getInstance().getBaseUrl();
                        Uri uri = Uri.parse("https://listings.example")
                                .buildUpon()
                                .build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                        Bundle bundle = new Bundle();
                        analytics.logEvent("open_website", bundle);
                    } else {
                        Intent intent = CityActivity.createIntent(getActivity());
                        startActivityForResult(intent, 0);
                    }
                }
            });
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Reads AccountStore and writes into cityButton, so it relies on the action bar branch
        // having assigned the button.
        updateCityButton();
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregisters the six receivers that onViewCreated hands to the registry. Pairing them with
     * the view's lifetime means a recreated view registers fresh ones, and broadcasts no longer
     * reach a destroyed RecyclerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverRegistry.getInstance().unregisterReceiver(cityChangedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(classifiedsRefreshReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(classifiedReplacedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(classifiedChangedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(classifiedDeletedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(nativeAdLoadedReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only the community item is handled here. Returning false for anything else lets other
     * handlers process it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The community forum's boards.
        if (id == R.id.menu_item_community) {
            startActivity(new Intent(getActivity(), NodesActivity.class));
            return true;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home, menu);

    }

    /**
     * Stops banner auto-scroll. A cancelled Timer cannot take new tasks, which is why
     * startBannerTimer makes a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        bannerTimer.cancel();
        bannerTimer.purge();
    }

    /**
     * Loads at most one thing, in priority order: a city change seen in onViewCreated, then
     * missing categories, then an empty feed. An empty feed happens on first show and when nothing
     * was restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cityChanged) {
            cityChanged = false;
            swipeRefresh.setRefreshing(true);
            loadClassifieds();
        } else if (CategoryRepository.getInstance().categories == null) {
            loadCategories();
        } else if (classifieds.size() <= 0){
            swipeRefresh.setRefreshing(true);
            loadClassifieds();
        }
        // More than 3 entries means at least 2 real banners plus the two wrap positions, the same
        // test onBindViewHolder uses before it starts the timer.
        if (banners.size() > 3) {
            startBannerTimer();
        }
    }

    /**
     * Saves the classifieds as Gson JSON strings. The check after each add stops at exactly 50, so
     * a list of 120 saves its first 50, which keeps the saved state small.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        ArrayList<String> classifiedStrings = new ArrayList<>();
        Gson serializer = new Gson();
        for (Classified classified : classifieds) {
            classifiedStrings.add(serializer.toJson(classified, Classified.class));
            if (classifiedStrings.size() >= 50) {
                break;
            }
        }
        outState.putStringArrayList("co.ralmevan.assistant.simple_classifieds", classifiedStrings);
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

    /**
     * Sets up the list, pull-to-refresh, paging, receivers, the ads request and the notification
     * alert. It runs after onCreateView has set up the action bar.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a recreated view currentCityId still holds the old city. If AccountStore now holds
        // another, cityChanged tells onResume to reload.
        if (this.currentCityId == 0) {
            this.currentCityId = AccountStore.getInstance().getCityId();
        } else if (this.currentCityId != AccountStore.getInstance().getCityId()) {
            this.currentCityId = AccountStore.getInstance().getCityId();
            this.cityChanged = true;
        }

        bannerAdapter = new BannerPagerAdapter(getChildFragmentManager());
        categoryAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        recyclerView = view.findViewById(R.id.home_recycler_view);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerStyler.apply(getContext(), recyclerView);

        // The adapter is attached only while the fragment is added to its activity. Stable ids are
        // turned on before setAdapter, which is the order RecyclerView requires.
        if (this.isAdded()) {
            HomeAdapter adapter = new HomeAdapter();
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);

            // The pagers are non-null only when a header row was bound on an earlier view. They
            // are switched to the adapters just built so they do not keep using the old ones.
            if (bannerPager != null
                    && bannerPager.getAdapter() != bannerAdapter) {
                bannerPager.setAdapter(bannerAdapter);
            }

            if (categoryPager != null
                    && categoryPager.getAdapter() != categoryAdapter) {
                categoryPager.setAdapter(categoryAdapter);
            }
        }

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.home_swipe_refresh);
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);
        // Pull-to-refresh reloads only the first page of classifieds. Categories and banners are
        // not fetched again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClassifieds();
            }
        });
        // listening to scroll events from RecyclerView
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. Example: 3 rows visible with the first at position
                // 17 of 20 gives 3 + 17 >= 20, which fires a load.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItemCount = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        if ((visibleItemCount + pastVisibleItemCount) >= totalItemCount) {
                            // Cleared before the request so that the many scroll events that
                            // follow do not each send another one.
                            canLoadMore = false;
                            // The offset is the number of classifieds already held, and the page
                            // size is 20, whereas loadClassifieds starts at offset 0 with 10.
                            ApiClient.getInstance().getRecommendedClassifieds(
                                    currentCityId,
                                    classifieds.size(),
                                    20,
                                    new MoreLoadListener(HomeFragment.this));
                        }
                    }
                }
            }
        });

        // Each helper call registers the receiver for its action and returns the registry
        androidx.activity.result.d_2.g("kDeleteClassifiedSucceedNotification",
                androidx.activity.result.d_2.g("kChangeClassifiedSucceedNotification",
                androidx.activity.result.d_2.g("kUpdateClassifiedSucceedNotification",
                androidx.activity.result.d_2.g("kPublishClassifiedSucceedNotification",
                androidx.activity.result.d_2.g("kAccountManagerChangedNotification",
                        ReceiverRegistry.getInstance(), cityChangedReceiver),
                        classifiedsRefreshReceiver),
                        classifiedReplacedReceiver),
                        classifiedChangedReceiver),
                        classifiedDeletedReceiver)
                .registerReceiver(
                        nativeAdLoadedReceiver,
                        new IntentFilter("kNativeBannerAdLoadedNotification"));

        // The ads list is fetched with an asynchronous OkHttp call whose result goes to
        // HeaderLoadListener, built with this fragment.
        ApiClient api = ApiClient.getInstance();
        HeaderLoadListener headerLoadListener = new HeaderLoadListener(this);
        Request adsRequest = a1_2.i(android.support.v4.media.a_2.i("https://listings.example/api/v2/ads/"), new Request.Builder());
        Call adsCall = api.httpClient.newCall(adsRequest);
        ListCallback adsCallback = new ListCallback(api, headerLoadListener);
        adsCall.enqueue(adsCallback);

        // When enableNotification returns false, shows an alert. Its positive button opens this
        // app's system details screen, where notifications can be turned on, and its negative
        // button only closes the dialog.
        if (!enableNotification()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(null);
            builder.setMessage(R.string.notification_permission_alert);
            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    // Returns false when the notification permission alert should be shown
    private boolean enableNotification() {
        // Creates the shared NotificationKit lazily under its lock, so that every caller uses one
        // instance and one preferences store for the timestamp.
        NotificationKit notificationKit;
        synchronized (NotificationKit.LOCK) {
            if (NotificationKit.instance == null) {
                NotificationKit.instance = new NotificationKit();
            }
            notificationKit = NotificationKit.instance;
        }
        boolean enable = true;
        Application application = AppHolder.getInstance().application;
        if (!NotificationManagerCompat.from(application).areNotificationsEnabled()) {
            // Notifications are off: alert again at most once a week
            int timestamp = notificationKit.preferences.getInt("com.ralmevan.geappkit.notificationkit.timestamp", 0);
            if (DateFormatter.currentTimeSeconds() >= timestamp + 604800) {
                SharedPreferences.Editor editor = notificationKit.preferences.edit();
                editor.putInt("com.ralmevan.geappkit.notificationkit.timestamp", DateFormatter.currentTimeSeconds());
                editor.apply();
                enable = false;
            }
        }
        // True when notifications are enabled, or when they are off but the alert already showed
        // within the past week.
        return enable;
    }

    /**
     * Featured data info
     */
    public final void loadCategories() {
        // Starts the chain that fills the home screen: categories first, then on success banners
        // and classifieds together. A failure stops the chain and can restart it from here.
        swipeRefresh.setRefreshing(true);
        ApiClient api = ApiClient.getInstance();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The repository's list is replaced and the featured subset is rebuilt from empty,
                // so a reload never duplicates featured entries.
                List<Category> categories = (List<Category>) result;
                CategoryRepository repository = CategoryRepository.getInstance();
                repository.categories = categories;
                repository.featuredCategories.clear();

                for (Category category : categories) {
                    if (category.isFeatured()) {
                        repository.featuredCategories.add(category);
                    }
                }

                // Tells the rest of the app that categories arrived, through
                // LocalBroadcastManager. It is skipped when the registry has no Application yet.
                Intent intent = new Intent("kDownloadCategorySucceedNotification");
                Application application = ReceiverRegistry.getInstance().application;
                if (application != null) {
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }

                // The banner request is enqueued and loadClassifieds is called straight after it,
                // so the two requests run at the same time and either may finish first.
                ApiClient bannerApi = ApiClient.getInstance();
                CarouselLoadListener carouselLoadListener = new CarouselLoadListener(HomeFragment.this);
                Request bannersRequest = a1_2.i(android.support.v4.media.a_2.i("https://listings.example/api/v2/banners/"), new Request.Builder());
                Call bannersCall = bannerApi.httpClient.newCall(bannersRequest);
                UserListCallback bannersCallback = new UserListCallback(bannerApi, carouselLoadListener);
                bannersCall.enqueue(bannersCallback);
                loadClassifieds();
            }

            @Override
            public void onError(ApiResult error) {
                // The spinner always stops. The dialog appears only while the fragment is resumed,
                // so no alert comes up over another screen. HTTP 502 swaps the server's message
                // for a maintenance text, and Retry runs the whole chain again.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                if (HomeFragment.this.isResumed) {
                    String message = error.getMessage();
                    if (error.code == 502) {
                        message = getString(R.string.server_maintenance_error);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadCategories();
                        }
                    });
                    builder.show();
                }
            }
        };
        SessionManager.getInstance().getBaseUrl();
        // Categories come from the v11 endpoint with the country_code query parameter fixed to AU.
        HttpUrl.Builder urlBuilder = HttpUrl.get("https://listings.example/api/v11/categories/").newBuilder();
        urlBuilder.addQueryParameter("country_code", "AU");
        Request request = a1_2.i(urlBuilder, new Request.Builder());
        Call call = api.httpClient.newCall(request);
        GroupListCallback categoriesCallback = new GroupListCallback(api, callback);
        call.enqueue(categoriesCallback);
    }

    /**
     * Fetches the first page, offset 0 and 10 items, for currentCityId. On success the list is
     * replaced and the list is redrawn, and the review prompt may be shown.
     */
    public final void loadClassifieds() {
        ApiClient.getInstance().getRecommendedClassifieds(
                currentCityId,
                0,
                10,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List<Classified> classifiedList = (List<Classified>)result;

                        // Clearing before adding replaces the feed rather than appending to it, so
                        // a refresh after several load-more pages drops back to 10 items.
                        classifieds.clear();
                        classifieds.addAll(classifiedList);
                        recyclerView.getAdapter().notifyDataSetChanged();

                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }

                        Context context = HomeFragment.this.getContext();
                        FragmentActivity activity = HomeFragment.this.getActivity();

                        // Ask for a rating once enough days and launches have passed
                        boolean shouldRequestReview = false;
                        // The review prompt needs a context, ResourceUtils.isAvailable() to hold,
                        // and the RateKit preferences to show that the current version has not
                        // been rated.
                        if (context != null && ResourceUtils.isAvailable()
                                && !context.getSharedPreferences("RateKit", Context.MODE_PRIVATE)
                                .getBoolean("rate_kit_rated_current_version", false)) {
                            // Converts the configured day count to milliseconds; for example, 3
                            // days is 259,200,000 ms. Both the time since first launch and the
                            // launch count must reach their thresholds.
                            long toMillis = TimeUnit.DAYS.toMillis(ReviewPrompt.config.daysUntilPrompt);
                            if (new Date().getTime() - ReviewPrompt.firstLaunchDate.getTime() >= toMillis
                                    && ReviewPrompt.launchCount >= ReviewPrompt.config.launchesUntilPrompt) {
                                shouldRequestReview = true;
                            }
                        }

                        if (shouldRequestReview) {
                            ReviewPrompt.requestReview(context, activity);
                        }
                    }

                    @Override
                    public void onError(ApiResult error) {
                        // Stops the spinner before passing the error to the inherited
                        // handleResponseError.
                        String message = error.getMessage();
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }

                        handleResponseError(error);
                    }
                }
        );
    }

    /**
     * Carousel Auto scroll
     */

    public final void startBannerTimer() {
        // The old timer is cancelled first so that only one auto-scroll task runs. The new task
        // fires 5 seconds after it is scheduled and then every 5 seconds.
        bannerTimer.cancel();
        bannerTimer.purge();
        bannerTimer = new Timer();
        bannerTimer.schedule(new BannerAutoScrollTask(), 5000L, 5000L);
    }

    /**
     * Timer tasks run on the timer's background thread, so the page change is posted to the UI
     * thread. The tick is skipped once the fragment has no activity.
     */
    public class BannerAutoScrollTask extends TimerTask {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With 5 entries, where 1 to 3 are real: from 2 it moves to 3, and from 3
                        // the next value is 4, which is >= 4, so it moves to the last position.
                        // The page listener then wraps that to 1 when scrolling goes idle.
                        int nextPosition = bannerPager.getCurrentItem() + 1;
                        if (nextPosition >= banners.size() - 1) {
                            bannerPager.setCurrentItem(banners.size() - 1, true);
                        } else {
                            bannerPager.setCurrentItem(nextPosition, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * City button
     */

    public final void updateCityButton() {
        // In all-cities mode the button shows the app name. Otherwise it shows the stored city's
        // name in square brackets.
        SessionManager.getInstance().refresh();
        City city = AccountStore.getInstance().city;
        if (AccountStore.getInstance().isAllCities()) {
            cityButton.setText(com.karumi.dexter.R.string.app_name);
        } else {
            cityButton.setText(String.format("[%s]", city.getName()));
        }
    }

    /**
     * Receiver
     */

    public BroadcastReceiver cityChangedReceiver = new BroadcastReceiver() {
        // On an account change it updates the button text, then reloads the first page only when
        // the stored city id differs from currentCityId. The work runs on the UI thread and is
        // dropped while detached.
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCityButton();
                        if (currentCityId != AccountStore.getInstance().getCityId()) {
                            currentCityId = AccountStore.getInstance().getCityId();
                            swipeRefresh.setRefreshing(true);
                            loadClassifieds();
                        }
                    }
                });
            }
        }
    };

    /**
     * Reloads the first page on the UI thread. Like every receiver here, it does nothing while the
     * fragment has no activity.
     */
    public BroadcastReceiver classifiedsRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadClassifieds();
                    }
                });
            }
        }
    };

    /**
     * Ids of 0 or below are ignored. The first classified with the id is updated in place from the
     * Intent's action result. A missing item or a null result leaves the list untouched and not
     * redrawn.
     */
    public BroadcastReceiver classifiedReplacedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                        if (classifiedId <= 0) {
                            return;
                        }
                        // Update actions:
                        // Replace Classified action to update corresponding classifieds
                        Classified oldClassified = null;
                        for (Classified classified : classifieds) {
                            if (classifiedId == classified.getId()) {
                                oldClassified = classified;
                                break;
                            }
                        }
                        if (oldClassified == null) {
                            return;
                        }
                        ClassifiedActionResult actionResult = ClassifiedIntents.getActionResult(intent);
                        if (actionResult != null) {
                            oldClassified.applyActionResult(actionResult);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * Finds the first classified with the id and applies the changed field and value read from the
     * Intent. Ids of 0 or below, and ids not in the feed, are ignored.
     */
    public BroadcastReceiver classifiedChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                        if (classifiedId <= 0) {
                            return;
                        }
                        // Apply the change to the matching classified
                        Classified oldClassified = null;
                        for (Classified classified : classifieds) {
                            if (classifiedId == classified.getId()) {
                                oldClassified = classified;
                                break;
                            }
                        }
                        if (oldClassified == null) {
                            return;
                        }

                        oldClassified.applyChange(
                                ClassifiedIntents.getChangedField(intent),
                                ClassifiedIntents.getChangedValue(intent));
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Removes the first classified whose id matches, then redraws the whole list, because every
     * later row shifts up by one position.
     */
    public BroadcastReceiver classifiedDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                        if (classifiedId <= 0) {
                            return;
                        }
                        // Remove the deleted classified
                        Classified deletedClassified = null;
                        for (Classified classified : classifieds) {
                            if (classifiedId == classified.getId()) {
                                deletedClassified = classified;
                                break;
                            }
                        }
                        if (deletedClassified == null) {
                            return;
                        }
                        classifieds.remove(deletedClassified);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Header count and the type of the third header row depend on whether an ad has loaded, so a
     * full redraw is what makes the ad row appear or replace the listing row.
     */
    public BroadcastReceiver nativeAdLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Adapter
     */

    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Lays out k() header rows followed by one row per classified. Its count, types and ids
         * are all computed from current fragment state, so every change goes through
         * notifyDataSetChanged.
         */
        public HomeAdapter() {
            super();
        }

        /**
         * Header rows get ids of 0 or below (0, -1, -2, -3), so they differ from classified ids, which
         * the receivers accept only when positive; each is its view type, so a row keeps its holder
         * when the banner row comes in above it.
         */
        @Override
        public long getItemId(int position) {
            if (position < k()) {
                return -getItemViewType(position);
            }

            // Positions past the header rows map to classifieds by subtracting the header count.
            Classified classified = classifieds.get(position - k());
            return classified.getId();
        }

        /**
         * Types: 0 banner, 1 categories, 2 native ad, 3 featured listing, 4 classified. Example
         * with no banners and an ad loaded: position 0 gives 1, position 1 gives 2, and from
         * position 2 on gives 4.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < k()) {
                if (banners.isEmpty()) {
                    if (position == 0) { // Categories
                        return 1;
                    } else { // Ad or Listing
                        if (FacebookBannerAdManager.getInstance().hasLoadedAd()) {
                            return 2;
                        } else {
                            return 3;
                        }
                    }
                } else {
                    if (position == 0) { // Banner
                        return 0;
                    } else if (position == 1) { // Categories
                        return 1;
                    } else { // Ad or Listing
                        if (FacebookBannerAdManager.getInstance().hasLoadedAd()) {
                            return 2;
                        } else {
                            return 3;
                        }
                    }
                }
            }

            return 4;
        }

        /**
         * Builds the holder class for each view type from getItemViewType. Any type not listed
         * falls through to a classified holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(HomeFragment.this.getContext());

            if (viewType == 0) {
                return new BannerViewHolder(inflater, parent);
            } else if (viewType == 1) {
                return new HomeCategoryViewHolder(inflater, parent);
            } else if (viewType == 2) {
                return new NativeAdViewHolder(inflater, parent);
            } else if (viewType == 3) {
                return new ListingViewHolder(inflater, parent);
            }

            return new ClassifiedViewHolder(inflater, parent);
        }

        /**
         * Stays 0 until categories have loaded, so even restored classifieds stay hidden until the
         * first categories response succeeds.
         */
        @Override
        public int getItemCount() {
            if (CategoryRepository.getInstance().categories == null) {
                return 0;
            }
            int placeholders = k();
            return classifieds.size() + placeholders;
        }

        /**
         * Counts header rows: categories always, one more when banners is non-empty, and one more
         * when an ad has loaded or featuredListing is set. Example: banners present, no ad and no
         * listing gives 2.
         */
        public final int k() {
            if (banners.isEmpty()) {
                if (FacebookBannerAdManager.getInstance().hasLoadedAd()) {
                    return 2;
                }

                if (featuredListing != null) {
                    return 2;
                }

                return 1;
            } else {
                if (FacebookBannerAdManager.getInstance().hasLoadedAd()) {
                    return 3;
                }

                if (featuredListing != null) {
                    return 3;
                }

                return 2;
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder homeViewHolder, int position) {
            // Get element from your dataset at this position
            // - replace the contents of the view with that element
            if (getItemViewType(position) == 0) {
                // The pager is taken from the bound holder so the timer and page listener act on
                // the view on screen. Setup runs only while that pager has no adapter, so
                // rebinding does not reset it.
                BannerViewHolder bannerViewHolder = (BannerViewHolder)homeViewHolder;
                bannerPager = bannerViewHolder.bannerPager;
                if (bannerPager.getAdapter() == null) {
                    bannerPager.setAdapter(bannerAdapter);
                    // Starts at position 1, the first real banner, because position 0 is a wrap
                    // position.
                    bannerPager.setCurrentItem(1, false);
                    // Removing before adding keeps the listener from being attached twice to the
                    // same pager.
                    bannerPager.removeOnPageChangeListener(bannerPageListener);
                    bannerPager.addOnPageChangeListener(bannerPageListener);

                    bannerIndicator = bannerViewHolder.pageIndicator;
                    bannerIndicator.setNumberOfPages(banners.size() - 2);
                    bannerIndicator.setCurrentPage(0);
                    // 3 or fewer entries means at most one real banner, so the indicator is hidden
                    // and no auto-scroll starts.
                    if (banners.size() <= 3) {
                        bannerIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        startBannerTimer();
                    }
                }
            } else if (getItemViewType(position) == 1) {
                // Nothing is bound while there are no categories. Otherwise the pager gets its
                // adapter and indicator the first time only.
                if (CategoryRepository.getInstance().categories != null
                        && CategoryRepository.getInstance().categories.size() > 0) {
                    HomeCategoryViewHolder categoryViewHolder = (HomeCategoryViewHolder)homeViewHolder;
                    categoryPager = categoryViewHolder.pager;
                    if (categoryPager.getAdapter() == null) {
                        categoryPager.setAdapter(categoryAdapter);
                        categoryViewHolder.pageIndicator.setViewPager(categoryPager);
                    }
                }
            } else if (getItemViewType(position) == 2) {
                // Ad
                NativeAdViewHolder viewHolder = (NativeAdViewHolder)homeViewHolder;
                // With no loaded ad the holder is left as it was.
                NativeAd nativeAd = FacebookBannerAdManager.getInstance().loadedAd;
                if (nativeAd != null) {
                    Activity adActivity = HomeFragment.this.getActivity();
                    // A recycled holder may still carry an earlier ad, which is unregistered
                    // before the new one takes its views.
                    if (viewHolder.nativeAd != null) {
                        viewHolder.nativeAd.unregisterView();
                    }
                    viewHolder.nativeAd = nativeAd;
                    AdOptionsView adOptionsView = new AdOptionsView(
                            adActivity,
                            viewHolder.nativeAd,
                            viewHolder.adContainer);
                    // The options container is cleared before the new AdOptionsView is added, so
                    // it holds exactly one.
                    viewHolder.adOptionsContainer.removeAllViews();
                    viewHolder.adOptionsContainer.addView(adOptionsView, 0);
                    viewHolder.adTitle.setText(viewHolder.nativeAd.getAdHeadline());
                    viewHolder.adBody.setText(viewHolder.nativeAd.getAdBodyText());
                    viewHolder.adCallToAction.setVisibility(viewHolder.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.adCallToAction.setText(viewHolder.nativeAd.getAdCallToAction());
                    viewHolder.sponsoredLabel.setText(viewHolder.nativeAd.getSponsoredTranslation());

                    // Only the icon, title, body and call-to-action are passed as clickable; the
                    // rest of the ad root is registered but not clickable.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(viewHolder.adIcon);
                    clickableViews.add(viewHolder.adTitle);
                    clickableViews.add(viewHolder.adBody);
                    clickableViews.add(viewHolder.adCallToAction);
                    viewHolder.nativeAd.registerViewForInteraction(viewHolder.adRoot, viewHolder.adIcon, clickableViews);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.adIcon, NativeAdBase.NativeComponentTag.AD_ICON);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.adTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.adBody, NativeAdBase.NativeComponentTag.AD_BODY);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.adCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
                }
            } else if (getItemViewType(position) == 3) {
                // Listing
                ListingViewHolder viewHolder = (ListingViewHolder)homeViewHolder;
                // Type 3 occurs only in the third header slot when no ad has loaded, and k()
                // counts that slot in that case only when featuredListing is set.
                ListingItem listingItem = featuredListing;

                // Show thumbnail
                String listingImage = listingItem.getImageUrl();
                // A null or empty URL shows the placeholder without starting a load.
                if (!TextUtils.isEmpty(listingImage)) {
                    RequestCreator request = ImageLoader.load(listingImage, R.drawable.ic_elralor_listing_thumbnail_placeholder, R.drawable.ic_elralor_listing_thumbnail_placeholder);
                    // Tagging loads with the Application object groups them under one tag that
                    // Picasso can pause or cancel together.
                    request.tag(AppHolder.getInstance().application);
                    request.into(viewHolder.thumbnail, null);
                } else {
                    viewHolder.thumbnail.setImageResource(R.drawable.ic_elralor_listing_thumbnail_placeholder);
                }

                viewHolder.title.setText(listingItem.getTitle());
                viewHolder.price.setText(listingItem.getPrice());
                viewHolder.location.setText(listingItem.getLocation());
                String avatarImage = listingItem.getAvatarUrl();

                if (!TextUtils.isEmpty(avatarImage)) {
                    RequestCreator request = ImageLoader.load(avatarImage, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
                    request.noFade();
                    request.tag(AppHolder.getInstance().application);
                    request.into(viewHolder.avatar, null);
                } else {
                    viewHolder.avatar.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                }

                viewHolder.username.setText(listingItem.getUsername());
                // A tap opens the listing's URL in an external app, then reports the access to the
                // access-ad endpoint with the listing id. The reply is ignored.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(featuredListing.getUrl())
                                .buildUpon()
                                .build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        HomeFragment.this.startActivity(intent);

                        // Send click event
                        ApiClient api = ApiClient.getInstance();
                        int listingId = featuredListing.getId();
                        ResultCallback accessCallback = new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                String responseString = (String)result;
                            }

                            @Override
                            public void onError(ApiResult error) {
                            }
                        };
                        StringBuilder builder = new StringBuilder();
                        a1_2.j(builder, "https://listings.example");
                        // Locale.US keeps the id written as ASCII digits in the URL path whatever
                        // the device locale.
                        Request request = a1_2.i(HttpUrl.get(builder.append(String.format(Locale.US, "/api/v2/access-ad/%d/",
                                Integer.valueOf(listingId))).toString()).newBuilder(), new Request.Builder());
                        Call call = api.httpClient.newCall(request);
                        EmptyBodyCallback accessAdCallback = new EmptyBodyCallback(api, accessCallback);
                        call.enqueue(accessAdCallback);
                    }
                });
            } else {
                // Header rows come first, so the classified index is the position minus k().
                final Classified classified = classifieds.get(position - k());

                ClassifiedViewHolder classifiedViewHolder = (ClassifiedViewHolder)homeViewHolder;
                classifiedViewHolder.bind(classified);
                final User user = classified.getUser();
                // The listeners are set again on every bind and capture this row's classified and
                // user, so a recycled holder never opens the item it showed before.
                classifiedViewHolder.userButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = UserActivity.createSimpleUserIntent(HomeFragment.this.getActivity(), user);
                        HomeFragment.this.startActivity(intent);
                    }
                });
                classifiedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ClassifiedActivity.createIntent(HomeFragment.this.getActivity(), classified);
                        HomeFragment.this.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Carousel ViewPager
     */

    public class BannerPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * One BannerFragment per entry in banners, wrap positions included. Because this is a
         * FragmentStatePagerAdapter, pages off screen are destroyed and only their saved state is
         * kept.
         */
        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the index stored in the fragment. A negative index gives POSITION_NONE,
            // which makes the pager recreate that page after notifyDataSetChanged.
            int update = ((BannerFragment)object).bannerIndex;
            if (update >= 0) {
                return update;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Banner banner = banners.get(position);
            Fragment fragment = new BannerFragment();
            Bundle args = new Bundle();
            Gson serializer = new Gson();
            // The banner goes into the arguments as Gson JSON so the fragment can rebuild itself
            // from its arguments alone.
            args.putString("co.golisting.listing.banner", serializer.toJson(banner, Banner.class));
            args.putInt("co.golisting.listing.banner_index", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Makes the banner pager loop. When scrolling goes idle on position 0 it jumps without
     * animation to the last real banner, and on the last position it jumps to 1. Example with 5
     * entries: 0 goes to 3 with indicator page 2, 4 goes to 1 with page 0, and position 2 shows
     * page 1.
     */
    public final ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int index = 0;
                if (bannerPager.getCurrentItem() <= 0) {
                    bannerPager.setCurrentItem(banners.size() - 2, false);
                    index = banners.size() - 2 - 1;
                } else if (bannerPager.getCurrentItem() >= banners.size() - 1) {
                    bannerPager.setCurrentItem(1, false);
                    index = 0;
                } else {
                    index = bannerPager.getCurrentItem() - 1;
                }
                bannerIndicator.setCurrentPage(index);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * Splits all categories into pages of 8 and passes each page fragment only its page index.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Eight categories per page
            if (CategoryRepository.getInstance().categories.size() > 0) {
                // Division rounded up: 17 categories give 16 / 8 + 1 = 3 pages, 16 give 2, and 8
                // give 1.
                return (CategoryRepository.getInstance().categories.size() - 1) / 8 + 1;
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new CategoryPageFragment();
            Bundle args = new Bundle();
            args.putInt("co.golisting.listing.category_page_index", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // As with banners, a negative stored index gives POSITION_NONE so the page is rebuilt
            // on the next data change.
            int updatePage = ((CategoryPageFragment)object).categoryPageIndex;
            if (updatePage >= 0) {
                return updatePage;
            } else {
                return POSITION_NONE;
            }
        }
    }
}
