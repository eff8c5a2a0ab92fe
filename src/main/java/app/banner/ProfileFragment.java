/*
 * Shows the signed-in account's profile as a fixed list of rows read from AccountStore: an account
 * header, a rating summary, follow counts, and menu rows that open the published, favorite,
 * following, browse-history and settings screens. An email-verification banner above the list is
 * made visible while the account's email is unverified. The host activity must implement
 * ProfileListener and is told when the settings screen returns RESULT_OK. Pull-to-refresh requests
 * the profile through ProfileCallback. An account-change broadcast, registered with the view and
 * unregistered when the view is destroyed, updates the banner and rebinds all rows.
 */
package app.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.elralor.list.RatingHolder;
import app.elralor.list.FollowshipHolder;
import app.profile.holder.ProfileAccountHolder;
import app.profile.holder.ProfileHolder;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.photoviewerkit.ui.PhotoViewerActivity;
import com.ralmevan.geclassifiedkit.ui.BrowseHistoryActivity;
import com.ralmevan.geclassifiedkit.ui.EditProfileActivity;
import com.ralmevan.geclassifiedkit.ui.EmailVerifyActivity;
import com.ralmevan.geclassifiedkit.ui.FavoriteActivity;
import com.ralmevan.geclassifiedkit.ui.FollowingActivity;
import com.ralmevan.geclassifiedkit.ui.FollowshipActivity;
import com.ralmevan.geclassifiedkit.ui.PublishedActivity;
import com.ralmevan.geclassifiedkit.ui.ReviewActivity;
import com.ralmevan.geclassifiedkit.ui.SettingActivity;

import api.callbacks.ApiClient;
import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;
import app.decoration.RecyclerStyler;
import app.image.ImageLoader;
import app.ui.viewholder.SpacerViewHolder;
import app.model.AccountModel;
import account.AccountStore;
import session.SessionManager;

import com.squareup.picasso.RequestCreator;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileFragment extends ErrorDialogFragment {
    public static final int FIRST_PAGE = 0;
    /* Layouts */
    public RecyclerView profileRecycler;
    public SwipeRefreshLayout refreshLayout;
    public ViewGroup emailVerifyLayout;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored before the request code is even checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // returned from SettingActivity
        if (requestCode == 0) {
            // The listener is null after onDetach, so a result that arrives late reaches no host.
            if (listener != null) {
                listener.onProfileUpdated();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ProfileListener throws a RuntimeException,
        // so listener is non-null from attach until detach.
        if (context instanceof ProfileListener) {
            listener = (ProfileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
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
            activity.setTitle(R.string.title_profile);
        }
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverRegistry.getInstance().unregisterReceiver(accountReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps onActivityResult from calling an activity that is no
        // longer attached.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailVerifyLayout = view.findViewById(R.id.email_verify_layout);
        // The banner is only made visible here; when the email is already verified it keeps the
        // visibility the layout gives it until accountReceiver sets it.
        if (!AccountStore.getInstance().account.isEmailVerified()) {
            emailVerifyLayout.setVisibility(View.VISIBLE);
        }
        Button emailVerifyButton = view.findViewById(R.id.email_verify_button);
        emailVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = EmailVerifyActivity.createIntent(getActivity());
                ProfileFragment.this.startActivity(intent);
            }
        });
        profileRecycler = view.findViewById(R.id.profile_recycler_view);
        profileRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerStyler.apply(getContext(), profileRecycler);
        if (isAdded()) {
            profileRecycler.setAdapter(new ProfileAdapter());
        }
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        // A pull asks for the profile with ProfileCallback as the receiver of the result. No
        // request is started when the view is created, so the list first binds from what
        // AccountStore already holds.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient.getInstance().getProfile(new ProfileCallback(ProfileFragment.this));
            }
        });
        // The receiver uses emailVerifyLayout and profileRecycler, so it is registered only after
        // both are assigned; onDestroyView unregisters it.
        ReceiverRegistry.getInstance().registerReceiver(accountReceiver, new IntentFilter("kAccountManagerChangedNotification"));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Set in onAttach and cleared in onDetach; onActivityResult is its only caller here.
     */
    public ProfileListener listener;
    public interface ProfileListener {
        void onProfileUpdated();
    }

    /**
     * Changes views, so the work is posted to the activity's UI thread and dropped when the
     * fragment has no activity. Both branches set the banner, so it follows the verification state
     * in either direction, and notifyDataSetChanged rebinds every row from the updated account.
     */
    public BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AccountStore.getInstance().account.isEmailVerified()) {
                            emailVerifyLayout.setVisibility(View.GONE);
                        } else {
                            emailVerifyLayout.setVisibility(View.VISIBLE);
                        }
                        profileRecycler.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    };
    /**
     * A fixed menu of 12 rows, positions 0 to 11, whose content depends only on position and the
     * account in AccountStore. The view types are 0 account header, 1 rating, 2 follow counts, 3
     * menu entry and 4 spacer.
     */
    public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            SessionManager.getInstance().refresh();
            return 12;
        }

        /**
         * Positions 4, 5, 6, 8 and 10 become menu entries, and 3, 7, 9 and 11 become spacers. For
         * example, position 7 matches no case, falls to the default and returns 4.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else if (position == 2) {
                return 2;
            } else {
                switch (position) {
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 10:
                    case 12:
                        return 3;
                    default:
                        return 4;
                }
            }
        }

        /**
         * Each type number maps to one holder class, and onBindViewHolder casts by the same
         * numbers, so a change to the mapping must be made in both methods.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                holder = new ProfileAccountHolder(inflater, parent);
            } else if (viewType == 1) {
                holder = new RatingHolder(inflater, parent);
            } else if (viewType == 2) {
                holder = new FollowshipHolder(inflater, parent);
            } else if (viewType == 3) {
                holder = new ProfileHolder(inflater, parent);
            } else {
                holder = new SpacerViewHolder(inflater, parent);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding branches on the type from getItemViewType, so each cast below matches the
            // holder that onCreateViewHolder made for that type.
            int type = getItemViewType(position);
            if (type == 0) {
                ProfileAccountHolder accountHolder = (ProfileAccountHolder) holder;
                AccountModel account = AccountStore.getInstance().account;
                String avatarUrl = account.getAvatarUrl();
                // An empty avatar URL sets the placeholder directly instead of starting a load.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // The same placeholder drawable is passed for both drawable arguments. The
                    // request is tagged with the context held by AppHolder and fading is turned
                    // off, and the null callback means the load's completion is not observed.
                    RequestCreator request = ImageLoader.load(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                            R.drawable.ic_elralor_profile_avatar_placeholder);
                    request.noFade();
                    request.tag(AppHolder.getInstance().context);
                    request.into(accountHolder.avatarImageView, null);
                } else {
                    accountHolder.avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                }
                accountHolder.nameTextView.setText(account.getName());
                accountHolder.emailTextView.setText(account.getEmail());
                // The photo viewer is wired only when the avatar info has a URL; it opens
                // PhotoViewerActivity with a one-item list starting at index 0.
                final String photoUrl = AccountStore.getInstance().account.getAvatarInfo().getUrl();
                if (!TextUtils.isEmpty(photoUrl)) {
                    accountHolder.accountImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> photos = new ArrayList<>();
                            photos.add(photoUrl);
                            Intent intent = PhotoViewerActivity.createIntent(getActivity(), photos, 0);
                            ProfileFragment.this.startActivity(intent);
                        }
                    });
                }
                // A tap anywhere else on the header opens EditProfileActivity.
                accountHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                        ProfileFragment.this.startActivity(intent);
                    }
                });
            } else if (type == 1) {
                RatingHolder ratingHolder = (RatingHolder) holder;
                AccountModel account = AccountStore.getInstance().account;
                // With no reviews, the rating layout is hidden and an empty view is shown instead.
                // Locale.US keeps a period as the decimal mark, so a rating of 4.5 with 12 reviews
                // shows "4.5" and "(12)".
                if (account.getReviewCount() > 0) {
                    Locale locale = Locale.US;
                    ratingHolder.ratingTextView.setText(String.format(locale, "%.1f", Float.valueOf(account.getRating())));
                    ratingHolder.ratingBar.setRating(account.getRating());
                    ratingHolder.reviewCountTextView.setText(String.format(locale, "(%d)", Integer.valueOf(account.getReviewCount())));
                    ratingHolder.emptyView.setVisibility(View.INVISIBLE);
                    ratingHolder.ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingHolder.ratingLayout.setVisibility(View.INVISIBLE);
                    ratingHolder.emptyView.setVisibility(View.VISIBLE);
                }
                // The rating row always opens the current account's reviews, even when the count
                // is zero.
                ratingHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ReviewActivity.createIntent(getActivity(), AccountStore.getInstance().account.getUserId());
                        ProfileFragment.this.startActivity(intent);
                    }
                });
            } else if (type == 2) {
                FollowshipHolder followshipHolder = (FollowshipHolder) holder;
                AccountModel account = AccountStore.getInstance().account;
                Locale locale = Locale.US;
                // Each button shows its count, a space and a label from resources; for example, 3
                // followings shows "3 " followed by the following label.
                followshipHolder.followingButton.setText(String.format(locale, "%d %s", Integer.valueOf(account.getFollowingCount()),
                        AppHolder.getInstance().context.getString(R.string.accountkit_following)));
                followshipHolder.followerButton.setText(String.format(locale, "%d %s", Integer.valueOf(account.getFollowerCount()),
                        AppHolder.getInstance().context.getString(R.string.accountkit_followers)));
                followshipHolder.followingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The boolean picks the list: true for the following button and false for
                        // the followers button, both for the current account's user id.
                        Intent intent = FollowshipActivity.createIntent(getActivity(), AccountStore.getInstance().account.getUserId(), true);
                        ProfileFragment.this.startActivity(intent);
                    }
                });
                followshipHolder.followerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = FollowshipActivity.createIntent(getActivity(), AccountStore.getInstance().account.getUserId(), false);
                        ProfileFragment.this.startActivity(intent);
                    }
                });
            } else if (type == 3) {
                ProfileHolder profileHolder = (ProfileHolder) holder;
                Context context = getContext();
                // Without a context no drawables or strings can be loaded, so a menu row that is
                // bound while the fragment is detached is left as it is.
                if (context == null) {
                    return;
                }
                // Each menu position binds its own icon and title and opens its own screen on tap.
                if (position == 4) {
                    @DrawableRes int id = R.drawable.ic_profile_published;
                    String title = context.getString(R.string.profile_published);
                    profileHolder.bind(context.getDrawable(id), title);
                    profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PublishedActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (position == 5) {
                    @DrawableRes int id = R.drawable.ic_profile_favorite;
                    String title = context.getString(R.string.profile_favorites);
                    profileHolder.bind(context.getDrawable(id), title);
                    profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (position == 6) {
                    @DrawableRes int id = R.drawable.ic_profile_following;
                    String title = context.getString(R.string.profile_followings);
                    profileHolder.bind(context.getDrawable(id), title);
                    profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FollowingActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (position == 8) {
                    @DrawableRes int id = R.drawable.ic_profile_history;
                    String title = context.getString(R.string.profile_browse_history);
                    profileHolder.bind(context.getDrawable(id), title);
                    profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), BrowseHistoryActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (position == 10) {
                    @DrawableRes int id = R.drawable.ic_profile_setting;
                    String title = context.getString(R.string.profile_settings);
                    SessionManager.getInstance().refresh();
                    profileHolder.bind(context.getDrawable(id), title);
                    profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SettingActivity.class);
                            // Starts settings for a result with request code 0, the code that
                            // onActivityResult checks before it notifies the listener.
                            startActivityForResult(intent, 0);
                        }
                    });
                } else if (position == 12) {
                    @DrawableRes int id = R.drawable.ic_profile_setting;
                    String title = context.getString(R.string.profile_settings);
                    profileHolder.bind(context.getDrawable(id), title);
                    profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SettingActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    });
                }
            }
        }

    }

}
