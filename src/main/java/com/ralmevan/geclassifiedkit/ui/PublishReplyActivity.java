/*
 * Lets the user write a reply to a topic and posts it to the server. The topic and an optional
 * username arrive as extras; a username prefills "@name " and mentions are recoloured on every
 * edit. Submit checks that the account has at least one verification, then that some text was
 * typed, then switches to the progress view and sends a multipart POST to the topic's replies
 * endpoint. The request runs asynchronously, and PublishReplyCallback, wrapped in
 * SingleEntityCallback, handles the response. Back is disabled, so the cancel menu item is the way
 * out.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.activity.result.d_2;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.SingleEntityCallback;

import co.ralmevan.auassistant.R;

import model.Topic;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import account.AccountStore;

import app.ui.callbacks.EmailVerifyClickListener;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PublishReplyCallback;
import app.ui.callbacks.PublishReplyDismissListener;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishReplyActivity extends ErrorHandlingActivity {

  /**
   * Decoded from the launch extra; submit reads its id to build the reply URL.
   */
  public Topic topic;
  public EditText editText;
  public ProgressBar progressBar;
  public String username;
  /**
   * Written only by afterTextChanged in the watcher added after the prefill, so it stays null
   * until the first edit, and a submit before any edit is rejected as empty.
   */
  public String content;
  public Spannable contentText;

  /**
   * Encodes the topic under the "simple_topic" key that onCreate reads; with no username, the
   * editor starts blank.
   */
  public static Intent createReplyIntent(Context context, Topic topic) {
    Intent intent = new Intent(context, PublishReplyActivity.class);
    String topicString = new Gson().toJson(topic, Topic.class);
    intent.putExtra("co.ralmevan.assistant.simple_topic", topicString);
    return intent;
  }

  /**
   * Adds the username extra, which onCreate turns into a leading mention.
   */
  public static Intent createReplyIntentForUser(Context context, Topic topic, String username) {
    Intent intent = new Intent(context, PublishReplyActivity.class);
    String topicString = new Gson().toJson(topic, Topic.class);
    intent.putExtra("co.ralmevan.assistant.simple_topic", topicString);
    intent.putExtra("co.ralmevan.assistant.username", username);
    return intent;
  }

  /**
   * Start offset for span lookups over the whole text.
   */
  public static final int ZERO_INDEX = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_publish_reply);

    String topicString = getIntent().getStringExtra("co.ralmevan.assistant.simple_topic");
    if (topicString != null) {
      topic = (Topic) d_2.a(topicString, Topic.class);
    }

    // Null when the activity was started with createReplyIntent.
    username = getIntent().getStringExtra("co.ralmevan.assistant.username");

    progressBar = (ProgressBar) findViewById(R.id.publish_reply_progress_bar);
    editText = (EditText) findViewById(R.id.publish_reply_edit_text);

    // Initialize Text
    if (!TextUtils.isEmpty(username)) {
      // Prefill "to user"
      editText.setText(String.format(Locale.US, "@%s ", username));
    }

    contentText = editText.getText();
    if (!TextUtils.isEmpty(contentText.toString())) {
      // At this point text should be blank or prefilled
      // but always highlight just in case
      highlightMentions();
    }

    // The watcher is attached after the prefill, so setText above did not trigger it.
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Highlighting runs again on every change, because edits can create, break or shift
        // mentions.
        PublishReplyActivity.this.highlightMentions();
      }

      @Override
      public void afterTextChanged(Editable s) {
        content = s.toString();
      }
    });

  }

  public final void highlightMentions() {
    // Remove previous highlights
    contentText = editText.getText();
    int contentTextLength = contentText.length();
    // All foreground colour spans are removed, not only mention spans, so no other text colouring
    // survives.
    ForegroundColorSpan[] previousHighlights = contentText.getSpans(ZERO_INDEX, contentTextLength, ForegroundColorSpan.class);
    for (ForegroundColorSpan span : previousHighlights) {
      contentText.removeSpan(span);
    }

    // RegEx highlights
    String mentionRegEx = "@(\\S+)\\s";
    Matcher m = Pattern.compile(mentionRegEx).matcher(contentText.toString());
    while (m.find()) {
      int matchStart = m.start();
      int matchEnd = m.end();
      // The span includes the trailing whitespace. EXCLUSIVE_EXCLUSIVE keeps characters typed at
      // its edges from taking the colour until the next pass.
      contentText.setSpan(
              new ForegroundColorSpan(getResources().getColor(R.color.colorCommunityLink)),
              matchStart, matchEnd,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_publish_reply, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.menu_item_submit) {

      // Posting is blocked only when none of the three checks passes; any one verification is
      // enough.
      if (!AccountStore.getInstance().account.isEmailVerified()
              && !AccountStore.getInstance().account.isPhoneVerified()
              && !AccountStore.getInstance().account.isIdentityVerified()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.post_error_email_not_verified);
        builder.setPositiveButton(R.string.email_phone_verify_action_verify, new EmailVerifyClickListener(this));
        builder.setNegativeButton(R.string.cancel, new PublishReplyDismissListener(this));
        builder.show();
        return true;
      }

      // Null or "" both count as empty here.
      if (TextUtils.isEmpty(content)) {
        showError(getString(R.string.community_error_empty_content));
        return true;
      }

      // The keyboard is hidden and the form swapped for the spinner before the request is queued.
      hideKeyboard();
      showProgress(true);

      ApiClient apiClient = ApiClient.getInstance();
      int topicId = topic.getId();
      String replyContent = content;
      PublishReplyCallback callback = new PublishReplyCallback(PublishReplyActivity.this);

      // Multipart form body with a single "content" part
      String boundary = UUID.randomUUID().toString();
      MultipartBody.Builder formBuilder = new MultipartBody.Builder(boundary);
      formBuilder.setType(MultipartBody.FORM);
      // The single "content" part carries the UTF-8 bytes of the text with no filename and no part
      // media type.
      formBuilder.addFormDataPart("content", null, RequestBody.create(null, replyContent.getBytes(StandardCharsets.UTF_8)));

      Request.Builder requestBuilder = new Request.Builder();
      StringBuilder urlBuilder = new StringBuilder();
      a1_2.j(urlBuilder, "https://classifieds.example");
      // The path is appended after the a1_2.j call; topic 42 gives "/api/v3/topic/42/replies/".
      requestBuilder.url(urlBuilder.append(String.format(Locale.US, "/api/v3/topic/%d/replies/", Integer.valueOf(topicId)))
              .toString());
      requestBuilder.method("POST", formBuilder.build());
      Request request = requestBuilder.build();
      Call call = apiClient.httpClient.newCall(request);
      SingleEntityCallback responseCallback = new SingleEntityCallback(apiClient, callback);
      // enqueue returns at once and the response reaches the callback later, so the progress view
      // stays up until the callback acts.
      call.enqueue(responseCallback);
      return true;
    }

    if (id == R.id.menu_item_cancel) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Do Nothing
  }

  /**
   * Swaps the editor and the progress bar. Visibility is set both at once and again when each fade
   * ends, so the final state holds.
   */
  public final void showProgress(final boolean show) {
    int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

    editText.setVisibility(show ? View.GONE : View.VISIBLE);
    editText.animate().setDuration(shortAnimTime).alpha(
            show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        editText.setVisibility(show ? View.GONE : View.VISIBLE);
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

}
