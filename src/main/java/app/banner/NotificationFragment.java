/*
 * Shows the signed-in account's notifications in a pull-to-refresh list that pages in more rows as
 * the user scrolls to the end. The first page is fetched when the view is created and on every
 * pull, and NotificationsLoadCallback replaces the shared items list with it. Scroll-driven
 * requests go through NotificationsMoreCallback, which appends to the same list and shares the
 * hasMore flag, so scrolling starts only one extra-page request at a time. An account-change
 * broadcast, registered with the view and unregistered when the view is destroyed, reloads or
 * clears the list. Tapping a row opens a screen chosen by the notification type.
 */
package app.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.callbacks.ApiClient;
import app.broadcast.ReceiverRegistry;
import app.decoration.RecyclerStyler;
import app.ui.viewholder.SpacerViewHolder;
import app.model.Notification;
import app.model.NotificationType;
import account.AccountStore;
import app.ui.viewholder.NotificationViewHolder;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.CategoryActivity;
import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;
import com.ralmevan.geclassifiedkit.ui.ReviewActivity;
import com.ralmevan.geclassifiedkit.ui.UserActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class NotificationFragment extends ErrorDialogFragment {
    public static final int FIRST_PAGE = 0;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Works as the guard for scroll-driven paging: it is cleared before an extra page is requested
     * and set back to true by NotificationsMoreCallback on success or error, so further scroll
     * events while that request is pending start nothing.
     */
    public boolean hasMore = true;
    /**
     * Backing list for the adapter, written by both callbacks and by the account receiver; the
     * adapter always shows one extra spacer row after its last element.
     */
    public ArrayList<Notification> items = new ArrayList<>();

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires the host to be an AppCompatActivity, since the cast runs before any null check.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(8);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.title_notification);
        }
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.notification_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(getContext(), recyclerView);
        if (isAdded()) {
            recyclerView.setAdapter(new NotificationAdapter());
        }
        refreshLayout = view.findViewById(R.id.notification_swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (positive dy) can trigger paging; upward scrolls and
                // passes with dy of zero are ignored.
                if(dy > 0) {
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.getChildCount();
                    if (hasMore) {
                        // Fires once the last adapter position is on screen. Example: with 10
                        // notifications the adapter has 11 rows including the spacer; if row 3 is
                        // the first visible row and 8 rows are on screen, 3 + 8 = 11 reaches 11
                        // and the next page is requested.
                        if ( (pastVisibleItems + visibleItemCount)>= totalItemCount ) {
                            hasMore = false;
                            // The offset is the number of rows already loaded, so with 10 rows the
                            // request asks for up to 20 rows starting at offset 10, and
                            // NotificationsMoreCallback appends whatever comes back.
                            ApiClient.getInstance().getNotifications(items.size(), 20, new NotificationsMoreCallback(NotificationFragment.this));
                            // do pagination.. i.e. fetch new data
                        }
                    }
                }
            }
        });
        // The spinner is turned on by hand for the first load because setRefreshing does not
        // invoke the refresh listener; NotificationsLoadCallback turns it off again.
        refreshLayout.setRefreshing(true);
        loadNotifications();
        // Registered only after recyclerView is assigned because the receiver uses it;
        // onDestroyView holds the matching unregister.
        ReceiverRegistry.getInstance().registerReceiver(accountReceiver, new IntentFilter("kAccountManagerChangedNotification"));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a later broadcast cannot reach the
        // views of a destroyed layout.
        ReceiverRegistry.getInstance().unregisterReceiver(accountReceiver);
    }

    /**
     * Asks for the first page, offset 0 and up to 10 rows. NotificationsLoadCallback replaces the
     * whole list with it, which is why the same call serves both the first load and
     * pull-to-refresh.
     */
    private void loadNotifications() {
        ApiClient.getInstance().getNotifications(0, 10, new NotificationsLoadCallback(this));
    }


    /**
     * Reacts to the account-change broadcast by posting its work to the activity's UI thread
     * before any view is touched. The broadcast is dropped when the fragment has no activity.
     */
    public BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A logged-in account reloads the first page only when it reports a
                        // positive notification count. After logout the list is cleared and
                        // redrawn, so earlier rows no longer show and only the spacer row remains.
                        if (AccountStore.getInstance().isLoggedIn()) {
                            if (AccountStore.getInstance().account.getNotificationCount() > 0) {
                                loadNotifications();
                            }
                        } else {
                            items.clear();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * Lays out every notification followed by one trailing spacer row; view type 0 is a
     * notification and 1 is the spacer, decided purely by comparing the position with
     * items.size().
     */
    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {
                return 0;
            } else {
                return 1;
            }
        }
        @Override
        public int getItemCount() {
            return items.size() + 1;
        }
        @Override
        public long getItemId(int position) {
            if (position < items.size()) {
                return items.get(position).getId();
            }
            // The spacer's id is its negated position, for example -10 when ten notifications are
            // loaded.
            return -position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == 0) {
                return new NotificationViewHolder(inflater, parent);
            }
            return new SpacerViewHolder(inflater, parent);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Spacer rows get no data and no click handling.
            if (getItemViewType(position) == 0) {
                final Notification notification = items.get(position);
                NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                viewHolder.bind(notification);
                // Taps on the inner content view open a non-empty link through ACTION_VIEW. User
                // and review notifications open the notification's user screen, classified
                // notifications open the user screen of the classified's owner, and category
                // notifications open the category screen. Nothing opens when the needed field is
                // null or empty, or when the type matches none of these.
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notification.getType() == NotificationType.NotificationTypeLink.getValue()) {
                            if (!TextUtils.isEmpty(notification.getLink())) {
                                Uri url = Uri.parse(notification.getLink());
                                // ACTION_VIEW hands the parsed link to whatever app the system
                                // resolves for it.
                                Uri uri = url.buildUpon().build();
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeUser.getValue() || notification.getType() == NotificationType.NotificationTypeReview.getValue()) {
                            if (notification.getUser() != null) {
                                Intent intent = UserActivity.createSimpleUserIntent(getActivity(), notification.getUser());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeClassified.getValue()) {
                            if (notification.getClassified() != null) {
                                Intent intent = UserActivity.createSimpleUserIntent(getActivity(), notification.getClassified().getOwner());
                                startActivity(intent);
                            }

                        } else if (notification.getType() == NotificationType.NotificationTypeCategory.getValue()) {
                            if (notification.getCategory() != null) {
                                Intent intent = CategoryActivity.createIntent(getActivity(), notification.getCategory());
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Taps elsewhere on the row open the classified screen itself for classified
                // notifications. Review notifications open the current account's review list, and
                // no null check on a field is made for them.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notification.getType() == NotificationType.NotificationTypeLink.getValue()) {
                            if (!TextUtils.isEmpty(notification.getLink())) {
                                Uri url = Uri.parse(notification.getLink());
                                Uri uri = url.buildUpon().build();
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeUser.getValue()) {
                            if (notification.getUser() != null) {
                                Intent intent = UserActivity.createSimpleUserIntent(getActivity(), notification.getUser());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeClassified.getValue()) {
                            if (notification.getClassified() != null) {
                                Intent intent = ClassifiedActivity.createIntent(getActivity(), notification.getClassified());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeCategory.getValue()) {
                            if (notification.getCategory() != null) {
                                Intent intent = CategoryActivity.createIntent(getActivity(), notification.getCategory());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeReview.getValue()) {
                            Intent intent = ReviewActivity.createIntent(getActivity(), AccountStore.getInstance().account.getUserId());
                            startActivity(intent);
                        }
                        // Runs after the type branches for every tap, including types that open
                        // nothing, and marks notifications read only while the account reports a
                        // positive count.
                        if (AccountStore.getInstance().account.getNotificationCount() > 0) {
                            AccountStore.getInstance().markNotificationsRead();
                        }
                    }
                });
            }
        }
    }
}
