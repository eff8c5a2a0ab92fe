/*
 * Lists classifieds from the browse_history table, newest date_created first. Each onResume
 * reloads the whole list into the classifieds field, which the inner adapter reads. Tapping a row
 * opens that classified, and tapping its user button opens that user's page. The query runs on
 * BrowseHistoryStore's database, so the screen shows whichever user's history that store is set
 * to.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.decoration.RecyclerStyler;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.viewholder.ClassifiedViewHolder;

import history.BrowseHistoryCursorWrapper;
import history.BrowseHistoryStore;

import model.Classified;
import model.User;

import java.util.ArrayList;

/**
 * The classifieds the signed-in user viewed, the latest first, as the listing screen records
 * them in the browse history.
 */
public class BrowseHistoryActivity extends ErrorHandlingActivity {

    public RecyclerView recyclerView;

    /**
     * The adapter's backing list. It is filled only in onResume, so it stays empty until the
     * screen first resumes.
     */
    public ArrayList<Classified> classifieds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.browse_history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerStyler.apply(this, recyclerView);
        // The adapter is set before onResume fills the list, so the first layout is empty and the
        // notify in onResume draws the rows.
        recyclerView.setAdapter(new HistoryAdapter());
    }

    /**
     * Read again each time the screen shows, since a classified opened from it moves to the top.
     */
    @Override
    public void onResume() {
        super.onResume();
        classifieds.clear();
        // Null columns, selection and grouping read every column of every row. The cursor wrapper
        // turns each row into a Classified.
        BrowseHistoryCursorWrapper cursor = new BrowseHistoryCursorWrapper(BrowseHistoryStore.getInstance()
                .database.query("browse_history", null, null, null, null, null, "date_created DESC"));
        // The finally block closes the cursor even if building a Classified throws.
        try {
            while (cursor.moveToNext()) {
                classifieds.add(cursor.getClassified());
            }
        } finally {
            cursor.close();
        }
        // The whole list is redrawn because its rows are replaced wholesale rather than changed
        // one by one.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class HistoryAdapter extends RecyclerView.Adapter<ClassifiedViewHolder> {

        @Override
        public int getItemCount() {
            return classifieds.size();
        }

        @Override
        public ClassifiedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassifiedViewHolder(LayoutInflater.from(BrowseHistoryActivity.this), parent);
        }

        @Override
        public void onBindViewHolder(ClassifiedViewHolder holder, int position) {
            // Declared final so the click listeners below can capture it. A recycled holder gets
            // new listeners on each bind, so it never opens an earlier row.
            final Classified classified = classifieds.get(position);
            holder.bind(classified);

            final User user = classified.getUser();
            holder.userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(UserActivity.createSimpleUserIntent(BrowseHistoryActivity.this, user));
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ClassifiedActivity.createIntent(BrowseHistoryActivity.this, classified);
                    startActivity(intent);
                }
            });
        }
    }
}
