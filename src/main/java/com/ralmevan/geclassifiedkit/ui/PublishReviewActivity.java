/*
 * Creates or edits a review of a chat user for a listing. The user, listing id and an optional
 * existing review arrive as JSON or int extras; the avatar is loaded, and an existing review
 * prefills the rating and text. Submit checks that a rating and some text are set, shows progress,
 * and sends a multipart POST. With no existing review it goes to the reviews collection and
 * PublishReviewCallback handles the reply; with one it goes to that review's URL and
 * PublishReviewRetryCallback handles it. setReviewResult returns a review to the caller as JSON.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.activity.result.d_2;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.ModelRefreshCallback;

import t4.ChatUser;

import co.ralmevan.auassistant.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.gson.Gson;

import model.ChatReview;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PublishReviewCallback;
import app.ui.callbacks.PublishReviewRetryCallback;

import java.util.Locale;

public class PublishReviewActivity extends ErrorHandlingActivity {

  public static final int ZERO_INDEX = 0;

  public ChatUser chatUser;
  /**
   * Defaults to 0 when the launch intent has no listing id.
   */
  public int listingId;
  /**
   * Non-null means edit mode, which changes the submit URL and callback.
   */
  public ChatReview review;

  public ImageView avatarImage;
  public RatingBar ratingBar;
  public EditText contentEditText;
  public ProgressBar progressBar;
  public ViewGroup contentLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_publish_review);

    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }

    String userString = getIntent().getStringExtra("co.ralmevan.assistant.chat_user");
    if (userString != null) {
      chatUser = (ChatUser) d_2.a(userString, ChatUser.class);
    }
    listingId = getIntent().getIntExtra("co.ralmevan.assistant.listing_id", ZERO_INDEX);
    String reviewString = getIntent().getStringExtra("co.ralmevan.assistant.review");
    if (reviewString != null) {
      review = (ChatReview) d_2.a(reviewString, ChatReview.class);
    }

    progressBar = findViewById(R.id.publish_review_progress_bar);
    contentLayout = findViewById(R.id.publish_review_layout);

    avatarImage = (ImageView) findViewById(R.id.review_user_image_view);
    ratingBar = (RatingBar) findViewById(R.id.review_rating_bar);
    contentEditText = (EditText) findViewById(R.id.review_edit_text);

    // Setup view elements
    if (chatUser != null) {
      if (!TextUtils.isEmpty(chatUser.getAvatarUrl())) {
        RequestCreator request = Picasso.get().load(chatUser.getAvatarUrl());
        request.placeholder(R.drawable.ic_elralor_profile_avatar_placeholder);
        request.error(R.drawable.ic_elralor_profile_avatar_placeholder);
        request.noFade();
        // Tagging with this activity ties the request to it, so it can be cancelled when the
        // screen goes away.
        request.tag(PublishReviewActivity.this);
        request.into(avatarImage, null);
      } else {
        avatarImage.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
      }
    }

    // Max content length
    InputFilter[] filters = new InputFilter[1];
    // Caps the review text at 1024 characters as it is typed or set.
    filters[ZERO_INDEX] = new InputFilter.LengthFilter(1024);
    contentEditText.setFilters(filters);

    if (review != null) {
      // Edit mode prefills both fields; the prefilled text is also subject to the 1024 filter set
      // above.
      ratingBar.setRating(review.getRating());
      contentEditText.setText(review.getContent());
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_publish_review, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
      return true;
    }

    if (id == R.id.menu_item_submit) {
      // The keyboard is hidden before validation, so it closes even when an error is shown.
      hideKeyboard();
      float rating = ratingBar.getRating();
      String review = contentEditText.getText().toString();

      // A rating of 0 means no stars were chosen.
      if (rating <= 0) {
        showError(getString(R.string.review_error_rating_empty));
        return true;
      }

      if (TextUtils.isEmpty(review)) {
        showError(getString(R.string.review_error_content_empty));
        return true;
      }

      showProgress(true);

      // The qualified field is needed because the local String review shadows it; null selects
      // create and non-null selects update.
      if (PublishReviewActivity.this.review == null) {
        ApiClient apiClient = ApiClient.getInstance();
        int userId = chatUser.getId();
        int listing = listingId;
        PublishReviewCallback callback = new PublishReviewCallback(PublishReviewActivity.this);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("user_id", Integer.toString(userId));
        bodyBuilder.addFormDataPart("listing_id", Integer.toString(listing));
        bodyBuilder.addFormDataPart("content", review);
        // The rating is truncated to an int, so 3.5 stars is sent as "3".
        bodyBuilder.addFormDataPart("rating", Integer.toString((int) rating));

        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlBuilder = new StringBuilder();
        a1_2.j(urlBuilder, "https://classifieds.example");
        // The format string has no placeholder, so the path is "/api/v3/reviews/" whatever userId
        // is.
        requestBuilder.url(urlBuilder.append(String.format(Locale.US, "/api/v3/reviews/", Integer.valueOf(userId))).toString());
        requestBuilder.method("POST", bodyBuilder.build());
        Request request = requestBuilder.build();
        Call call = apiClient.httpClient.newCall(request);
        ModelRefreshCallback responseCallback = new ModelRefreshCallback(apiClient, callback);
        call.enqueue(responseCallback);
      } else {
        ApiClient apiClient = ApiClient.getInstance();
        int reviewId = PublishReviewActivity.this.review.getId();
        int userId = chatUser.getId();
        int listing = listingId;
        PublishReviewRetryCallback callback = new PublishReviewRetryCallback(PublishReviewActivity.this);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("user_id", Integer.toString(userId));
        bodyBuilder.addFormDataPart("listing_id", Integer.toString(listing));
        bodyBuilder.addFormDataPart("content", review);
        bodyBuilder.addFormDataPart("rating", Integer.toString((int) rating));

        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlBuilder = new StringBuilder();
        a1_2.j(urlBuilder, "https://classifieds.example");
        // Review 7 gives "/api/v3/reviews/7/"; the update also uses POST and sends the same four
        // fields.
        requestBuilder.url(urlBuilder.append(String.format(Locale.US, "/api/v3/reviews/%d/", Integer.valueOf(reviewId))).toString());
        requestBuilder.method("POST", bodyBuilder.build());
        Request request = requestBuilder.build();
        Call call = apiClient.httpClient.newCall(request);
        ModelRefreshCallback responseCallback = new ModelRefreshCallback(apiClient, callback);
        call.enqueue(responseCallback);
      }

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Swaps the form layout and the progress bar. Visibility is set at once and again when each fade
   * ends, so the final state holds.
   */
  public final void showProgress(final boolean show) {
    int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

    contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    contentLayout.animate().setDuration(shortAnimTime).alpha(
            show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
      }
    });

    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    progressBar.animate().setDuration(shortAnimTime).alpha(
            show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
      }
    });
  }

  /**
   * Writes the review under the same "review" key that onCreate reads.
   */
  public static void setReviewResult(PublishReviewActivity activity, ChatReview review) {
    Intent intent = new Intent();
    String reviewString = new Gson().toJson(review, ChatReview.class);
    intent.putExtra("co.ralmevan.assistant.review", reviewString);
    activity.setResult(RESULT_OK, intent);
  }
}
