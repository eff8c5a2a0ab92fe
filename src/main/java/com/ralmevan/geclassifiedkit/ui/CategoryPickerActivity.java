/*
 * Lets the user walk a category tree one level per screen and pick a category that has no
 * children. A screen with no category extra lists the repository's top-level categories; otherwise
 * it lists the children of the category passed in as JSON. Tapping a category without children
 * returns it through returnCategory. Tapping one with children starts another instance of this
 * activity for a result, and when that nested picker returns OK, onActivityResult passes its
 * category up so the whole chain of pickers closes back to the original caller. The attribute
 * index read in onCreate is sent back with every result.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import holder.ActionViewHolder;

import com.google.gson.Gson;

import app.ui.callbacks.ErrorHandlingActivity;

import model.Category;

import store.CategoryRepository;

import app.decoration.RecyclerStyler;

public class CategoryPickerActivity extends ErrorHandlingActivity {
    /**
     * Request code for nested pickers; onActivityResult only passes on results that carry this
     * code.
     */
    public static final int REQUEST_CODE_CATEGORY = 0;

    public RecyclerView categoryRecyclerView;

    // Display the categories from this category
    public Category selectedCategory;

    // For returning attribute index
    public int attributeIndex;

    /**
     * Reads the category JSON extra written by createIntent or returnCategory, and returns null
     * when that extra is absent.
     */
    public static Category getCategoryFromIntent(Intent intent) {
        String categoryString = intent.getStringExtra("co.ralmevan.assistant.category");
        if (categoryString != null) {
            return (Category) androidx.activity.result.d_2.a(categoryString, Category.class);
        }
        return null;
    }

    /**
     * Serializes the category with Gson under the key that onCreate reads back, so the new screen
     * lists that category's children. No attribute-index extra is added here, so a nested picker
     * reads -1; the outer picker sends its own index when it passes the result on.
     */
    public static Intent createIntent(Context context, Category category) {
        Intent intent = new Intent(context, CategoryPickerActivity.class);
        intent.putExtra("co.ralmevan.assistant.category", new Gson().toJson(category, Category.class));
        return intent;
    }

    /**
     * Sends the chosen category back with attributeIndex and closes this screen. It is called both
     * for taps on categories without children and for results passed up from nested pickers.
     */
    public final void returnCategory(Category category) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("co.golisting.listing.attribute_index", attributeIndex);
        resultIntent.putExtra("co.ralmevan.assistant.category", new Gson().toJson(category, Category.class));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_picker);

        // -1 when the caller supplied no index; the value is returned unchanged in the result.
        attributeIndex = getIntent().getIntExtra("co.golisting.listing.attribute_index", -1);

        // No category extra marks the root screen: selectedCategory stays null and the adapter
        // lists the repository's top-level categories.
        String categoryString = getIntent().getStringExtra("co.ralmevan.assistant.category");
        if (categoryString != null) {
            selectedCategory = (Category) androidx.activity.result.d_2.a(categoryString, Category.class);

            if (selectedCategory != null) {
                setTitle(selectedCategory.getName());
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        categoryRecyclerView = (RecyclerView)findViewById(R.id.choose_category_recycler_view);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerStyler.style(this, categoryRecyclerView);
        CategoryAdapter adapter = new CategoryAdapter();
        categoryRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Close activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, although no items are added to it.
        return true;
    }

    /*
     * RecyclerView adapter for categories.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public CategoryAdapter() {
        }

        /**
         * Counts the repository's top-level categories on the root screen, otherwise the children
         * of selectedCategory; onBindViewHolder indexes the same list.
         */
        @Override
        public int getItemCount() {
            if (selectedCategory == null) {
                return CategoryRepository.getInstance().categories.size();
            } else {
                return selectedCategory.getChildren().size();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(CategoryPickerActivity.this);

            return new ActionViewHolder(layoutInflater, viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final ActionViewHolder holder = (ActionViewHolder)viewHolder;

            // Both branches bind the same way and differ only in the source list, which mirrors
            // getItemCount.
            if (selectedCategory == null) {
                final Category category = CategoryRepository.getInstance().categories.get(i);
                String name = category.getName();
                holder.title.setText(name);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A category with no children is returned at once; one with children opens
                        // a nested picker for that category.
                        if (category.getChildren().size() == 0) {
                            returnCategory(category);
                        } else {
                            Intent intent = CategoryPickerActivity.createIntent(CategoryPickerActivity.this, category);
                            startActivityForResult(intent, CategoryPickerActivity.REQUEST_CODE_CATEGORY);
                        }
                    }
                });
            } else {
                final Category category = selectedCategory.getChildren().get(i);
                String name = category.getName();
                holder.title.setText(name);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (category.getChildren().size() == 0) {
                            returnCategory(category);
                        } else {
                            Intent intent = CategoryPickerActivity.createIntent(CategoryPickerActivity.this, category);
                            startActivityForResult(intent, CategoryPickerActivity.REQUEST_CODE_CATEGORY);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled nested picker leaves this screen open, so the user can choose another
        // branch.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CATEGORY) {
            if (data == null) {
                return;
            }
            // Passes the nested pick up one level with this screen's own attributeIndex, so each
            // picker in the chain finishes in turn.
            Category category = getCategoryFromIntent(data);
            returnCategory(category);
        }
    }
}
