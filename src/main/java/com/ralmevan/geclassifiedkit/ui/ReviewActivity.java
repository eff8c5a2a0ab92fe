/*
 * Shows a pull-to-refresh list of reviews for one user, whose id arrives in the launching intent.
 * The first 10 reviews are requested when the screen opens, and again on each refresh, through
 * ReviewLoadCallback. Scrolling down to the last item requests 20 more through
 * ReviewAppendCallback, offset by how many reviews are already held, while canLoadMore stops
 * repeated append requests as scrolling continues. Each row shows the review's avatar, name,
 * rating, date and text, and tapping the user area opens UserActivity for the review's user.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.callbacks.ApiClient;

import app.elralor.list.ReviewHolder;
import app.ui.callbacks.ErrorHandlingActivity;
import common.ReviewAppendCallback;
import common.ReviewLoadCallback;

import co.ralmevan.auassistant.R;

import com.squareup.picasso.RequestCreator;

import app.image.ImageLoader;

import model.ChatReview;
import model.User;

import app.decoration.RecyclerStyler;

import app.image.ImageTagHolder;

import app.util.DateFormatter;

import java.util.ArrayList;

public class ReviewActivity extends ErrorHandlingActivity {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public static final int FIRST_PAGE = 0;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Cleared just before each append so continued scrolling cannot start another; this class
     * never sets it back to true.
     */
    public boolean canLoadMore = true;

    /**
     * The adapter reads this list directly for its count, ids and bound data, so changes to it
     * need an adapter notification.
     */
    public ArrayList<ChatReview> reviews = new ArrayList<>();
    /**
     * Read from the intent in onCreate, 0 when the extra is missing, and passed with every review
     * request.
     */
    public int userId = 0;

    /**
     * The extra key written here is the one onCreate reads, so both must change together.
     */
    public static Intent createIntent(Context context, int userId) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.putExtra("co.golisting.listing.user_id", userId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        Intent intent = getIntent();
        userId = intent.getIntExtra("co.golisting.listing.user_id", 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView)findViewById(R.id.review_recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(ReviewActivity.this, recyclerView);
        ReviewAdapter adapter = new ReviewAdapter();
        // Stable ids come from each review's id via getItemId, so reviews in the list are expected
        // to have distinct ids.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.review_swipe_refresh);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
        );
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshReviews();
                    }
                }
        );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // Triggers once the last item is visible; for example, first visible 5 plus 6
                    // children against 11 items gives 11 >= 11.
                    if ((canLoadMore) &&
                            (firstVisibleItemPosition + visibleItemCount >= totalItemCount)) {
                        canLoadMore = false;
                        appendReviews();
                    }
                }
            }
        });

        // The spinner is turned on by hand for the opening load, which uses the same user, page
        // and size as refreshReviews.
        refreshLayout.setRefreshing(true);
        ApiClient.getInstance().getUserReviews(
                userId,
                FIRST_PAGE,
                10,
                new ReviewLoadCallback(this)
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true keeps an empty options menu while Up is handled in
        // onOptionsItemSelected.
        return true;
    }

    private void refreshReviews() {
        ApiClient.getInstance().getUserReviews(
                userId,
                FIRST_PAGE,
                10,
                new ReviewLoadCallback(this)
        );
    }

    private void appendReviews() {
        // The page argument is the count of reviews already shown, such as 10 after the first
        // load, with 20 requested per append.
        int page = reviews.size();
        ApiClient.getInstance().getUserReviews(
                userId,
                page,
                20,
                new ReviewAppendCallback(this)
        );
    }

    public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ReviewAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(ReviewActivity.this);
            return new ReviewHolder(inflater, parent);
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        @Override
        public long getItemId(int position) {
            ChatReview review = reviews.get(position);
            return review.getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatReview review = reviews.get(position);
            ReviewHolder reviewHolder = (ReviewHolder)holder;

            String avatarUrl = review.getAvatarUrl();
            // A null or empty URL sets the placeholder directly, which also replaces any avatar
            // left in a recycled holder; otherwise ImageLoader gets the placeholder drawable in
            // both resource arguments.
            if (!TextUtils.isEmpty(avatarUrl)) {
                RequestCreator avatarRequest = ImageLoader.load(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                        R.drawable.ic_elralor_profile_avatar_placeholder);
                // A Picasso tag groups requests so they can be paused or cancelled together; here
                // the shared transformation object serves as that tag.
                avatarRequest.tag(ImageTagHolder.getInstance().transformation);
                avatarRequest.into(reviewHolder.avatarImageView, null);
            } else {
                reviewHolder.avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
            }
            reviewHolder.nameTextView.setText(review.getUserName());
            reviewHolder.ratingBar.setRating(review.getRating());
            // The creation time is turned into display text by DateFormatter before binding.
            reviewHolder.dateTextView.setText(DateFormatter.format(review.getCreatedAt()));
            reviewHolder.contentTextView.setText(review.getContent());

            // Final so the click listener opens the user of this review even after the holder is
            // rebound elsewhere.
            final User user = review.getUser();
            reviewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserActivity.createSimpleUserIntent(ReviewActivity.this, user);
                    startActivity(intent);
                }
            });
        }
    }
}
