/*
 * Shows one user's profile and their classifieds in a single RecyclerView: rows 0 to 3 are the
 * header, rating, follow section and a spacer, and each later row is one entry of items. The
 * profile may arrive as JSON in the launch intent, as either a full ProductModel or a lighter
 * User, and is then fetched again by id. The header can be filled from either form, while the
 * rating row, the follow row and the options menu need the full user. Classifieds load 10 at a
 * time on start and on refresh, and more are appended when the list is scrolled to its end. Three
 * receivers, registered in onCreate and removed in onDestroy, keep items in step with classifieds
 * updated, changed or deleted elsewhere.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.d_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.callbacks.ApiClient;

import app.chat.data.ChatUserCache;

import t4.ChatUser;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.photoviewerkit.ui.PhotoViewerActivity;

import app.ui.callbacks.UserDialogIgnoreListener;
import common.BlockUserListener;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.UserActionClickListener;
import app.ui.callbacks.UserAppendCallback;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;

import app.decoration.RecyclerStyler;

import event.ClassifiedIntents;

import app.elralor.list.FollowshipHolder;
import app.elralor.list.RatingHolder;
import holder.UserHeaderHolder;

import com.squareup.picasso.RequestCreator;

import com.google.gson.Gson;

import app.ui.viewholder.ClassifiedViewHolder;

import model.Classified;
import model.ClassifiedActionResult;
import model.ProductModel;
import model.User;

import app.ui.viewholder.SpacerViewHolder;

import account.AccountStore;

import app.util.DateFormatter;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UserActivity extends ErrorHandlingActivity {

    public RecyclerView recyclerView;

    /**
     * Gate for scroll paging. It is set to false just before an append request, so further scroll
     * events do not send the same request again while it stays false.
     */
    public boolean canLoadMore = true;

    public LinearLayoutManager layoutManager;

    /**
     * Classifieds shown below the four fixed rows; adapter position p maps to items.get(p - 4).
     */
    public ArrayList<Classified> items = new ArrayList<>();

    /**
     * Full profile, null until it is decoded from the intent or returned by the profile request.
     * While it is null the rating and follow rows stay unbound and the options menu adds no items.
     */
    public ProductModel user;

    /**
     * Lighter profile, set only when the activity was opened with createSimpleUserIntent; the
     * header falls back to it while user is null.
     */
    public User simpleUser;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Id of the profile being shown, read from the intent in onCreate and 0 when the extra is
     * missing; the profile and classifieds requests are made with it.
     */
    public int userId;

    /**
     * Builds the launch intent for a full profile. The id goes in its own extra and the whole
     * model goes in as Gson JSON, which onCreate decodes so the header can show before the network
     * answer arrives.
     */
    public static Intent createUserIntent(Context context, ProductModel user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("co.ralmevan.assistant.user_id", user.getId());

        Gson serializer = new Gson();
        String json = serializer.toJson(user, ProductModel.class);
        intent.putExtra("co.ralmevan.assistant.user", json);
        return intent;
    }

    /**
     * Start value for the first classifieds request. Appends pass items.size() in the same
     * argument, so after 10 loaded items the next request starts at 10 and asks for 20 more.
     */
    public static final int INITIAL_PAGE = 0;

    /**
     * Same as createUserIntent but stores a User under the simple_user extra, which fills only the
     * header until the full profile loads.
     */
    public static Intent createSimpleUserIntent(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("co.ralmevan.assistant.user_id", user.getId());

        Gson serializer = new Gson();
        String json = serializer.toJson(user, User.class);
        intent.putExtra("co.ralmevan.assistant.simple_user", json);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 0:
                ApiClient.getInstance().getUserProfile(this.userId, new UserLoadCallback(this));
                invalidateOptionsMenu();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);

        this.userId = getIntent().getIntExtra("co.ralmevan.assistant.user_id", 0);

        // The model decoded by d_2.a is used only when it is non-null, and its name becomes the
        // title right away.
        String serializedUser = getIntent().getStringExtra("co.ralmevan.assistant.user");
        if (serializedUser != null) {
            this.user = (ProductModel) d_2.a(serializedUser, ProductModel.class);
            if (this.user != null) {
                setTitle(this.user.getName());
            }
        }

        // If both extras were present the simple user's name would set the title last, but each
        // intent factory above puts in only one of them.
        String serializedSimpleUser = getIntent().getStringExtra("co.ralmevan.assistant.simple_user");
        if (serializedSimpleUser != null) {
            this.simpleUser = (User) d_2.a(serializedSimpleUser, User.class);
            if (this.simpleUser != null) {
                setTitle(this.simpleUser.getName());
            }
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.user_recycler_view);
        this.layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        RecyclerStyler.apply(this, this.recyclerView);
        // Stable ids come from getItemId and let RecyclerView match rows by id when the whole data
        // set is notified as changed.
        RecyclerView.Adapter adapter = new UserAdapter();
        adapter.setHasStableIds(true);
        this.recyclerView.setAdapter(adapter);

        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        this.swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads only the first 10 classifieds from the start; the
                // profile is not fetched again. This is the classifieds callback from
                // app.ui.callbacks, not the profile UserLoadCallback in this package.
                ApiClient.getInstance().getUserClassifieds(UserActivity.this.userId, UserActivity.INITIAL_PAGE, 10, new app.ui.callbacks.UserLoadCallback(UserActivity.this));
            }
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can page. The end test counts every row, the four fixed
                // ones included: with first visible 10, 6 rows visible and 16 in total, 10 + 6 >=
                // 16 fires a request.
                if (dy > 0) {
                    int visibleItemCount = UserActivity.this.layoutManager.getChildCount();
                    int totalItemCount = UserActivity.this.layoutManager.getItemCount();
                    int firstVisibleItemPosition = UserActivity.this.layoutManager.findFirstVisibleItemPosition();
                    if (UserActivity.this.canLoadMore &&
                            firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                        // The flag is cleared before the request goes out, so scroll events that
                        // keep arriving meanwhile do not repeat it. The offset is the number of
                        // classifieds already held, not the row count.
                        UserActivity.this.canLoadMore = false;
                        ApiClient.getInstance().getUserClassifieds(UserActivity.this.userId, UserActivity.this.items.size(), 20, new UserAppendCallback(UserActivity.this));
                    }
                }
            }
        });

        // The spinner is turned on by hand for the first load. The profile and the first 10
        // classifieds are requested in parallel, each with its own callback, so either answer may
        // arrive first.
        this.swipeRefreshLayout.setRefreshing(true);
        ApiClient.getInstance().getUserProfile(this.userId, new UserLoadCallback(this));
        ApiClient.getInstance().getUserClassifieds(this.userId, UserActivity.INITIAL_PAGE, 10, new app.ui.callbacks.UserLoadCallback(this));

        // The update and change receivers are handed, with their action names, to nested d_2.g
        // calls that start from ReceiverRegistry, and the delete receiver is registered on what
        // they return. onDestroy removes all three from ReceiverRegistry, so a new receiver needs
        // both halves.
        d_2.g("kChangeClassifiedSucceedNotification",
                d_2.g("kUpdateClassifiedSucceedNotification", ReceiverRegistry.getInstance(), this.updateClassifiedReceiver),
                this.changeClassifiedReceiver)
                .registerReceiver(this.deleteClassifiedReceiver, new IntentFilter("kDeleteClassifiedSucceedNotification"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added when logged out, when viewing one's own profile, or before the full
        // user has loaded. Returning true still shows the empty menu, and the profile callback
        // rebuilds it once user is set.
        if (!AccountStore.getInstance().isLoggedIn() || userId == AccountStore.getInstance().account.getId() || user == null) {
            return true;
        }

        // Four menu resources cover an admin versus a normal account and whether this user is
        // currently blocked, so only the matching block or unblock item appears.
        if (AccountStore.getInstance().account.isAdmin()) {
            if (user.isBlocked()) {
                getMenuInflater().inflate(R.menu.activity_user_admin_unblock, menu);
            } else {
                getMenuInflater().inflate(R.menu.activity_user_admin_block, menu);
            }
        } else {
            if (user.isBlocked()) {
                getMenuInflater().inflate(R.menu.activity_user_unblock, menu);
            } else {
                getMenuInflater().inflate(R.menu.activity_user_block, menu);
            }
        }

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        ReceiverRegistry.getInstance().unregisterReceiver(this.updateClassifiedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.changeClassifiedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.deleteClassifiedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();

        if (android.R.id.home == menuItemId) {
            finish();
            return true;

        } else if (R.id.menu_item_report == menuItemId) {
            // The report screen is given only the id, so it opens even when neither profile form
            // has loaded.
            Intent intent = new Intent(this, ReportUserActivity.class);
            intent.putExtra("co.ralmevan.assistant.user_id", this.userId);
            startActivity(intent);
            return true;

        } else if (R.id.menu_item_block == menuItemId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // user is read without a null check; these items come only from the menus inflated
            // above, which require a loaded user.
            String message = this.user.getName();
            builder.setTitle(message);
            builder.setMessage(R.string.chat_confirm_block);
            builder.setPositiveButton(R.string.yes, new BlockUserListener(this));
            builder.setNegativeButton(R.string.no, new UserDialogIgnoreListener(this));
            builder.show();
            return true;

        } else if (R.id.menu_item_unblock == menuItemId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = this.user.getName();
            builder.setTitle(message);
            builder.setMessage(R.string.chat_confirm_unblock);
            builder.setPositiveButton(R.string.yes, new UserActionClickListener(this));
            builder.setNegativeButton(R.string.no, new UserDialogIgnoreListener(this));
            builder.show();
            return true;

        } else if (R.id.menu_item_chat == menuItemId) {
            // A cached chat user is used as it is. Otherwise one is built from the full profile,
            // or else from the simple one, and marked active with the current time as its update
            // time.
            ChatUser chatUser = ChatUserCache.getInstance().getUser(this.userId);
            if (null == chatUser) {
                chatUser = new ChatUser();
                if (null != this.user) {
                    chatUser.setUserId(this.user.getId());
                    chatUser.setName(this.user.getName());
                    chatUser.setImage(this.user.getAvatar().getUrl());
                    chatUser.setBlocked(this.user.isBlocked());
                    chatUser.setRegisteredAt(this.user.getRegisteredAt());

                } else if (null != this.simpleUser) {
                    chatUser.setUserId(this.simpleUser.getId());
                    chatUser.setName(this.simpleUser.getName());
                    chatUser.setImage(this.simpleUser.getAvatar().getUrl());
                    // User carries no blocked flag, so a chat built from it starts unblocked.
                    chatUser.setBlocked(false);
                    chatUser.setRegisteredAt(this.simpleUser.getRegisteredAt());
                }

                // If neither profile form is loaded, the new ChatUser gets only this update time
                // and the active flag.
                chatUser.setUpdatedAt(new Date());
                chatUser.setActive(true);
            }

            Intent intent = ChatActivity.createIntent(this, chatUser, 0, 0, null);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies an action result broadcast for one classified to the matching entry in items. The
     * work moves to the UI thread because it changes items and notifies the adapter, and ids of 0
     * or less are ignored.
     */
    public BroadcastReceiver updateClassifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            UserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        // Linear search by id. Only the first match is changed, and a null result
                        // leaves both the entry and the list untouched.
                        for (Classified classified : UserActivity.this.items) {
                            if (classifiedId == classified.getId()) {
                                ClassifiedActionResult result = ClassifiedIntents.getActionResult(intent);
                                if (null != result) {
                                    classified.applyActionResult(result);
                                    UserActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Same matching as the update receiver, but it writes the new title and price carried in the
     * intent into the entry.
     */
    public BroadcastReceiver changeClassifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            UserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        for (Classified classified : UserActivity.this.items) {
                            if (classifiedId == classified.getId()) {
                                classified.updateDetails(ClassifiedIntents.getTitle(intent), ClassifiedIntents.getPrice(intent));
                                UserActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Removes the classified with the broadcast id from items and refreshes the list.
     */
    public BroadcastReceiver deleteClassifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            UserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        for (Classified classified : UserActivity.this.items) {
                            if (classifiedId == classified.getId()) {
                                // The break right after remove is required: taking another step of
                                // the for-each after a removal would throw
                                // ConcurrentModificationException.
                                UserActivity.this.items.remove(classified);
                                UserActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    // Rows 0-3 are the profile sections; the user's classifieds follow them.
    public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Fixed rows get ids 0, -1, -2 and -3, and classifieds use their own id, so with stable
         * ids no classified may share one of those values. For example, position 5 gives
         * items.get(1).getId().
         */
        @Override
        public long getItemId(int position) {
            if (position <= 3) {
                return -position;
            }
            return UserActivity.this.items.get(position - 4).getId();
        }

        @Override
        public int getItemCount() {
            // There are at least four rows even with no classifieds and no profile, so the header
            // area is laid out before anything loads.
            return 4 + UserActivity.this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            if (position == 1) {
                return 1;
            }
            if (position == 2) {
                return 2;
            }
            if (position == 3) {
                return 4;
            }
            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(UserActivity.this);

            // Type 3, the classified rows, falls through to the default branch.
            switch (viewType) {
                case 0:
                    return new UserHeaderHolder(inflater, viewGroup);

                case 1:
                    return new RatingHolder(inflater, viewGroup);

                case 2:
                    return new FollowshipHolder(inflater, viewGroup);

                case 4: {
                    SpacerViewHolder holder = new SpacerViewHolder(inflater, viewGroup);
                    return holder;
                }

                default: {
                    ClassifiedViewHolder holder = new ClassifiedViewHolder(inflater, viewGroup);
                    return holder;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind sets its click listeners again because holders are recycled across
            // positions.
            int viewType = getItemViewType(position);
            if (3 == viewType) {
                final Classified classified = UserActivity.this.items.get(position - 4);
                ClassifiedViewHolder classifiedHolder = (ClassifiedViewHolder) holder;
                classifiedHolder.bind(classified);
                // Tapping the seller opens another UserActivity from the classified's embedded
                // User, so that screen starts with only the simple header.
                final User seller = classified.getUser();
                classifiedHolder.userButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = UserActivity.createSimpleUserIntent(UserActivity.this, seller);
                        UserActivity.this.startActivity(intent);
                    }
                });
                classifiedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ClassifiedActivity.createIntent(UserActivity.this, classified);
                        UserActivity.this.startActivity(intent);
                    }
                });
            }
            else if (0 == viewType) {
                UserHeaderHolder userHeaderHolder = (UserHeaderHolder) holder;
                // The full profile wins when both forms are present. The avatar becomes tappable
                // only when it has a URL, and a tap opens the photo viewer with that single photo
                // at index 0.
                if (null != UserActivity.this.user) {
                    userHeaderHolder.bind(UserActivity.this.user);
                    if (!TextUtils.isEmpty(UserActivity.this.user.getAvatar().getUrl())) {
                        userHeaderHolder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> photos = new ArrayList<>();
                                photos.add(UserActivity.this.user.getAvatar().getUrl());

                                Intent intent = PhotoViewerActivity.createIntent(UserActivity.this, photos, 0);
                                UserActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
                else if (null != UserActivity.this.simpleUser) {
                    // Fallback header built from the simple user and filled field by field,
                    // because the holder's bind takes the full model. If neither profile form is
                    // loaded, the header is left as inflated.
                    User simpleUser = UserActivity.this.simpleUser;
                    String thumbnailUrl = simpleUser.getThumbnailUrl();
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        // The placeholder drawable is passed for both drawable arguments, the
                        // image is fitted to the view, and the request is tagged with the app
                        // context.
                        RequestCreator request = ImageLoader.load(thumbnailUrl,
                                R.drawable.ic_elralor_profile_avatar_placeholder,
                                R.drawable.ic_elralor_profile_avatar_placeholder);
                        request.fit();
                        request.tag(AppHolder.getInstance().context);
                        request.into(userHeaderHolder.avatarImageView, null);
                    } else {
                        // With no thumbnail URL the placeholder is set directly, so no earlier
                        // image stays in the view.
                        userHeaderHolder.avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                    }
                    userHeaderHolder.nameTextView.setText(simpleUser.getName());
                    // The text is the registered-at label, a space, then the formatted
                    // registration date.
                    userHeaderHolder.registeredAtTextView.setText(String.format("%s %s",
                            AppHolder.getInstance().context.getString(R.string.elralor_user_registered_at),
                            DateFormatter.format(simpleUser.getRegisteredAt())));
                    if (simpleUser.isVerified()) {
                        userHeaderHolder.verifiedBadge.setVisibility(View.VISIBLE);
                    } else {
                        userHeaderHolder.verifiedBadge.setVisibility(View.GONE);
                    }
                    if (simpleUser.isAdmin()) {
                        userHeaderHolder.adminBadge.setVisibility(View.VISIBLE);
                    } else {
                        userHeaderHolder.adminBadge.setVisibility(View.GONE);
                    }
                    if (simpleUser.isOnline()) {
                        userHeaderHolder.onlineIndicator.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the indicator's space, so the header
                        // layout does not shift.
                        userHeaderHolder.onlineIndicator.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(UserActivity.this.simpleUser.getAvatar().getUrl())) {
                        userHeaderHolder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> photos = new ArrayList<>();
                                photos.add(UserActivity.this.simpleUser.getAvatar().getUrl());

                                Intent intent = PhotoViewerActivity.createIntent(UserActivity.this, photos, 0);
                                UserActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
            }
            else if (1 == viewType) {
                // Nothing is bound until the full user loads. A tap opens reviews when logged in;
                // otherwise AccountActivity opens with request code 0, and a successful login
                // reloads the profile in onActivityResult.
                RatingHolder reviewEntryHolder = (RatingHolder) holder;
                if (null != UserActivity.this.user) {
                    reviewEntryHolder.bind(UserActivity.this.user);
                    reviewEntryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AccountStore.getInstance().isLoggedIn()) {
                                Intent intent = ReviewActivity.createIntent(UserActivity.this, UserActivity.this.user.getId());
                                UserActivity.this.startActivity(intent);
                            } else {
                                Intent intent = AccountActivity.createIntent(UserActivity.this);
                                UserActivity.this.startActivityForResult(intent, 0);
                            }
                        }
                    });
                }
            }
            else if (2 == viewType) {
                // The whole row is skipped while user is null, which leaves its buttons with no
                // listeners.
                if (null != UserActivity.this.user) {
                    FollowshipHolder followshipHolder = (FollowshipHolder) holder;
                    // The follow button's text, color and background show whether the viewer
                    // already follows this user.
                    if (UserActivity.this.user.isFollowing()) {
                        followshipHolder.followButton.setText(R.string.elralor_user_action_followed);
                        followshipHolder.followButton.setTextColor(AppHolder.getInstance().context.getResources().getColor(R.color.colorElraLorPrimary));
                        followshipHolder.followButton.setBackgroundResource(R.drawable.ic_elralor_following_button_background);
                    } else {
                        followshipHolder.followButton.setText(R.string.elralor_user_action_follow);
                        followshipHolder.followButton.setTextColor(AppHolder.getInstance().context.getResources().getColor(R.color.colorElraLorDisabledText));
                        followshipHolder.followButton.setBackgroundResource(R.drawable.ic_elralor_follow_button_background);
                    }
                    // Locale.US keeps the counts in ASCII digits; a following count of 12 reads as
                    // 12, a space, then the label.
                    Locale locale = Locale.US;
                    followshipHolder.followingButton.setText(String.format(locale, "%d %s",
                            UserActivity.this.user.getFollowingCount(),
                            AppHolder.getInstance().context.getString(R.string.elralor_following)));
                    followshipHolder.followerButton.setText(String.format(locale, "%d %s",
                            UserActivity.this.user.getFollowersCount(),
                            AppHolder.getInstance().context.getString(R.string.elralor_followers)));
                    followshipHolder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unfollowing asks for confirmation first, while following is sent at
                            // once. A logged-in viewer on their own profile gets no request, and a
                            // logged-out viewer is sent to log in with request code 0.
                            if (UserActivity.this.user.isFollowing()) {
                                AlertDialog.Builder b = new AlertDialog.Builder(UserActivity.this);
                                b.setTitle(user.getName());
                                b.setMessage(R.string.user_confirm_unfollow);
                                b.setPositiveButton(R.string.user_action_unfollow, new UnfollowClickListener(UserActivity.this));
                                b.setNegativeButton(R.string.cancel, new UserDialogIgnoreListener(UserActivity.this));
                                b.show();
                            } else {
                                if (AccountStore.getInstance().isLoggedIn()) {
                                    if (UserActivity.this.user.getId() != AccountStore.getInstance().account.getId()) {
                                        ApiClient.getInstance().followUser(UserActivity.this.user.getId(), new FollowUserCallback(UserActivity.this));
                                    }
                                } else {
                                    Intent intent = AccountActivity.createIntent(UserActivity.this);
                                    UserActivity.this.startActivityForResult(intent, 0);
                                }
                            }
                        }
                    });
                    followshipHolder.followingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AccountStore.getInstance().isLoggedIn()) {
                                // The boolean is true for the following button and false for the
                                // follower button, both for userId; logged-out taps go to login
                                // the same way as the other buttons.
                                Intent intent = FollowshipActivity.createIntent(UserActivity.this, UserActivity.this.userId, true);
                                UserActivity.this.startActivity(intent);
                            } else {
                                Intent intent = AccountActivity.createIntent(UserActivity.this);
                                UserActivity.this.startActivityForResult(intent, 0);
                            }
                        }
                    });
                    followshipHolder.followerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AccountStore.getInstance().isLoggedIn()) {
                                Intent intent = FollowshipActivity.createIntent(UserActivity.this, UserActivity.this.userId, false);
                                UserActivity.this.startActivity(intent);
                            } else {
                                Intent intent = AccountActivity.createIntent(UserActivity.this);
                                UserActivity.this.startActivityForResult(intent, 0);
                            }
                        }
                    });
                }
            }
        }
    }
}
