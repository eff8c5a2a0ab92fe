/*
 * Shows up to nine top-level categories from the shared CategoryRepository in a three-column grid,
 * and routes each tap by the category's children and the login state. A category with children
 * opens PostCategoryActivity (request code 0). A leaf opens PublishClassifiedActivity (request
 * code 1) for a logged-in user, or AccountActivity otherwise. A successful result from either
 * child is re-encoded as JSON, set as this screen's result, and the activity finishes, so a
 * finished post passes back through every screen to the caller. A receiver registered in onCreate
 * and removed in onDestroy redraws the grid when the category download broadcast arrives.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.image.ImageTagHolder;

import com.google.gson.Gson;

import model.Category;
import model.ClassifiedActionResult;

import account.AccountStore;
import store.CategoryRepository;

import app.ui.callbacks.ErrorHandlingActivity;
import app.broadcast.ReceiverRegistry;

import app.ui.viewholder.GridCategoryViewHolder;

public class PostActivity extends ErrorHandlingActivity {

  public RecyclerView recyclerView;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled child screen leaves this screen open with no result set, so the user can pick
    // another category.
    if (resultCode != RESULT_OK) return;

    // Code 0 matches the startActivityForResult call for categories with children in the adapter's
    // click listener.
    if (requestCode == 0) { // Category list
      if (data == null) return;

      // A null return means the classified extra was absent, and the screen then stays open.
      ClassifiedActionResult classifiedResult = PostCategoryActivity.parseClassifiedExtra(data);
      if (classifiedResult != null) {
        // The result is set before finish() because the caller only sees what setResult held when
        // the activity ended.
        returnClassifiedResult(classifiedResult);
        finish();
      }

    } else if (requestCode == 1) { // Publish classified
      if (data == null) return;

      // Code 1 is the publish branch, so PublishClassifiedActivity's own extra reader is used.
      ClassifiedActionResult classifiedResult = PublishClassifiedActivity.getClassifiedExtra(data);
      if (classifiedResult != null) {
        returnClassifiedResult(classifiedResult);
        finish();
      }

    }
  }

  /**
   * Writes the result under the same "co.ralmevan.assistant.classified" key that
   * PostCategoryActivity.parseClassifiedExtra reads, so each screen in the chain can decode it and
   * pass it on unchanged.
   */
  public final void returnClassifiedResult(ClassifiedActionResult classifiedResult) {
    Intent intent = new Intent();
    String classifiedString = new Gson().toJson(classifiedResult, ClassifiedActionResult.class);
    intent.putExtra("co.ralmevan.assistant.classified", classifiedString);
    setResult(RESULT_OK, intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post);

    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }

    recyclerView = (RecyclerView) findViewById(R.id.post_recycler_view);
    // Three columns with the nine-item cap in getItemCount gives at most three full rows.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
    recyclerView.setLayoutManager(gridLayoutManager);

    // Specify an adapter
    CategoryGridAdapter gridAdapter = new CategoryGridAdapter();
    recyclerView.setAdapter(gridAdapter);

    // The home screen may still be loading the categories: the grid fills when they arrive.
    ReceiverRegistry.getInstance().registerReceiver(categoryUpdateReceiver, new IntentFilter("kDownloadCategorySucceedNotification"));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_post, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This pairs with the registration in onCreate; leaving it out would keep this activity's
    // receiver in the registry after the screen is gone.
    ReceiverRegistry.getInstance().unregisterReceiver(categoryUpdateReceiver);
  }

  private BroadcastReceiver categoryUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Posting to the UI thread keeps the adapter refresh on the main thread, whatever thread
      // delivers the broadcast.
      PostActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A full refresh is needed because getItemCount reads the repository again and may move
          // from 0 to up to 9 rows.
          recyclerView.getAdapter().notifyDataSetChanged();
        }
      });
    }
  };

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
      return true;
    }

    if (id == R.id.menu_item_notice) {
      // The notice URL comes from string resources and opens in whatever app handles ACTION_VIEW
      // for it.
      Uri uri = Uri.parse(getString(R.string.url_publish_notice))
              .buildUpon().build();
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public class CategoryGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
      // A null list means the categories have not loaded yet, so the grid is empty until the
      // broadcast refresh.
      if (CategoryRepository.getInstance().categories == null) return 0;
      int itemCount = CategoryRepository.getInstance().categories.size();
      // Clamps the count to between 0 and 9: twelve categories show 9 cells, five show 5, and an
      // empty list shows 0.
      return itemCount > 0 ? itemCount > 9 ? 9 : itemCount : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      GridCategoryViewHolder categoryViewHolder = (GridCategoryViewHolder) holder;

      // The position is always below the clamped count, so only the first nine repository entries
      // are read.
      final Category category = CategoryRepository.getInstance().categories.get(position);
      if (category != null) {
        String imageUrl = category.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
          RequestCreator request = Picasso.get().load(imageUrl);
          // The shared tag groups these Picasso requests so they can be paused or cancelled
          // together.
          request.tag(ImageTagHolder.getInstance().tag);
          request.into(categoryViewHolder.imageView, null);
        }
        categoryViewHolder.nameTextView.setText(category.getName());
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (category != null) {
            // A category with no children is a leaf you can post into; any other category is
            // drilled into.
            if (category.getChildren().size() == 0) {
              if (AccountStore.getInstance().isLoggedIn()) {
                Intent intent = PublishClassifiedActivity.createIntent(PostActivity.this, category);
                startActivityForResult(intent, 1); // request publish activity
              } else {
                Intent intent = AccountActivity.createIntent(PostActivity.this);
                // This is started without a result, so after logging in the user must tap the
                // category again to publish.
                startActivity(intent);
              }
            } else {
              Intent intent = PostCategoryActivity.createCategoryIntent(PostActivity.this, category);
              startActivityForResult(intent, 0); // request post category activity
            }
          }
        }
      });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(PostActivity.this);
      return new GridCategoryViewHolder(inflater, parent);
    }
  }

}
