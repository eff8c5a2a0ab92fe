/*
 * Lists the direct children of one category, passed in as a JSON extra, in a vertical list. Taps
 * use the same routing as the top-level grid: a leaf opens publishing or login, and a category
 * with children opens another instance of this activity one level down. A successful result from a
 * deeper screen or from publishing is re-encoded, set as this screen's result, and the activity
 * finishes, so results pass up level by level. The static createCategoryIntent and
 * parseClassifiedExtra build the launch intent and read the result, and both screens use them.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.d_2;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import holder.ActionViewHolder;

import co.ralmevan.auassistant.R;

import app.decoration.RecyclerStyler;

import com.google.gson.Gson;

import model.Category;
import model.ClassifiedActionResult;

import account.AccountStore;

import app.ui.callbacks.ErrorHandlingActivity;

public class PostCategoryActivity extends ErrorHandlingActivity {

  public RecyclerView recyclerView;
  /**
   * Set in onCreate from the launch extra. The adapter reads its children, so it must be non-null
   * before the list lays out.
   */
  public Category category;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode != RESULT_OK) return;

    // Code 0 here means a nested PostCategoryActivity returned, so this class's own parser is
    // used.
    if (requestCode == 0) { // Category list
      if (data == null) return;

      ClassifiedActionResult classifiedResult = parseClassifiedExtra(data);
      if (classifiedResult != null) {
        returnClassifiedResult(classifiedResult);
        finish();
      }

    } else if (requestCode == 1) { // Publish classified
      if (data == null) return;

      ClassifiedActionResult classifiedResult = PublishClassifiedActivity.getClassifiedExtra(data);
      if (classifiedResult != null) {
        returnClassifiedResult(classifiedResult);
        finish();
      }

    }
  }

  /**
   * Uses the same key as PostActivity so that whichever screen launched this one can decode the
   * result with parseClassifiedExtra.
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
    setContentView(R.layout.activity_post_category);

    // Reads the key written by createCategoryIntent; with no extra, category stays null.
    String categoryString = getIntent().getStringExtra("co.ralmevan.assistant.category");
    if (categoryString != null) {
      category = (Category) d_2.a(categoryString, Category.class);

      if (category != null) {
        // The title shows the parent category's name.
        this.setTitle(category.getName());
      }
    }

    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }

    recyclerView = findViewById(R.id.post_category_recycler_view);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);
    RecyclerStyler.apply(PostCategoryActivity.this, recyclerView);

    // Specify an adapter
    CategoryListAdapter listAdapter = new CategoryListAdapter();
    recyclerView.setAdapter(listAdapter);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating anything, so the options menu has no items; Up navigation is
    // still handled in onOptionsItemSelected.
    return true;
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

  public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
      // One row per direct child. Deeper levels are shown only by opening another instance of this
      // activity.
      return category.getChildren().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ActionViewHolder actionViewHolder = (ActionViewHolder) holder;

      // This local shadows the activity's category field and holds the child for this row; the
      // click listener captures it.
      final Category category = (Category) PostCategoryActivity.this.category.getChildren().get(position);
      final String text = category.getName();
      actionViewHolder.label.setText(text);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A child with no children of its own is a postable leaf.
          if (category.getChildren().size() == 0) {
            if (AccountStore.getInstance().isLoggedIn()) {
              Intent intent = PublishClassifiedActivity.createIntent(PostCategoryActivity.this, category);
              startActivityForResult(intent, 1); // request publish activity
            } else {
              Intent intent = AccountActivity.createIntent(PostCategoryActivity.this);
              startActivity(intent);
            }
          } else {
            // Opens the next level down with request code 0, so its result comes back through the
            // first branch of onActivityResult.
            Intent intent = PostCategoryActivity.createCategoryIntent(PostCategoryActivity.this, category);
            startActivityForResult(intent, 0); // request post category activity
          }
        }
      });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(PostCategoryActivity.this);
      return new ActionViewHolder(inflater, parent);
    }
  }

  /**
   * Serializes the category with Gson under the key that onCreate reads, including its children,
   * which the new screen lists.
   */
  public static Intent createCategoryIntent(Context context, Category category) {
    Intent intent = new Intent(context, PostCategoryActivity.class);
    String categoryString = new Gson().toJson(category, Category.class);
    intent.putExtra("co.ralmevan.assistant.category", categoryString);
    return intent;
  }

  /**
   * Returns null when the intent has no classified extra, and callers treat null as nothing to
   * return.
   */
  public static ClassifiedActionResult parseClassifiedExtra(Intent intent) {
    String classifiedString = intent.getStringExtra("co.ralmevan.assistant.classified");
    if (classifiedString != null) {
      return (ClassifiedActionResult) d_2.a(classifiedString, ClassifiedActionResult.class);
    }

    return null;
  }
}
