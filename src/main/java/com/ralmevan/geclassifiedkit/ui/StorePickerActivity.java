/*
 * Lets the user pick a store from a list fetched from the server and returns the choice to the
 * caller. onCreate reads the attribute index from the intent, shows the progress bar, and enqueues
 * a GET for the store list with a StorePickerCallback wrapped in an ItemListCallback. The adapter
 * draws from the shared stores list, which starts empty. Tapping a row calls deliverStore, which
 * puts the attribute index and the store, as Gson JSON, into the result intent and finishes.
 * Callers decode that JSON with getStoreFromIntent.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.callbacks.ApiClient;
import api.callbacks.ItemListCallback;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.StorePickerCallback;

import co.ralmevan.auassistant.R;

import com.google.gson.Gson;

import app.model.MapLocation;

import okhttp3.Call;
import okhttp3.Request;

import app.decoration.RecyclerStyler;

import app.ui.viewholder.StoreViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StorePickerActivity extends ErrorHandlingActivity {

    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    /**
     * Echoed back unchanged in the result so the caller can match the chosen store to its
     * attribute; it is -1 when the launching intent omitted it.
     */
    public int attributeIndex;
    /**
     * Empty until filled from outside this class, so the list shows no rows at first.
     */
    public List<MapLocation> stores = new ArrayList<>();

    public static MapLocation getStoreFromIntent(Intent intent) {
        // Uses the same extra key that deliverStore writes; a missing extra gives null rather than
        // a parse attempt.
        String serializedCategory = intent.getStringExtra("co.ralmevan.assistant.store");
        if (serializedCategory == null) {
            return null;
        }

        // A new Gson instance decodes the JSON into a fresh MapLocation on each call.
        return new Gson().fromJson(serializedCategory, MapLocation.class);
    }

    /**
     * Cross-fades the list and the progress bar over the platform's short animation time. The end
     * listeners re-apply the final visibility once each fade completes.
     */
    public final void showProgress(boolean show) {
        int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        ViewPropertyAnimator viewPropertyAnimator = recyclerView.animate()
                .setDuration(animationDuration).alpha(show ? 0 : 1);
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewPropertyAnimator propertyAnimator = progressBar.animate()
                .setDuration(animationDuration).alpha(show ? 1 : 0);
        propertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_picker);

        attributeIndex = getIntent().getIntExtra("co.ralmevan.assistant.attribute_index", -1);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.store_picker_progress_bar);
        recyclerView = findViewById(R.id.store_picker_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(StorePickerActivity.this, RecyclerView.VERTICAL, false));
        RecyclerStyler.apply(this, recyclerView);

        recyclerView.setAdapter(new StoreAdapter());
        // The list stays hidden behind the progress bar from here; nothing in this class calls
        // showProgress(false).
        showProgress(true);

        ApiClient api = ApiClient.getInstance();
        StorePickerCallback callback = new StorePickerCallback(this);
        Request request = new Request.Builder().url("https://service.example/api/v2/stores/").build();
        Call call = api.client.newCall(request);
        // Enqueued asynchronously, so onCreate returns before any store arrives.
        call.enqueue(new ItemListCallback(api, callback));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The keyboard helper inherited from ErrorHandlingActivity runs before finish when the
            // up button is pressed.
            hideKeyboard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return stores.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(StorePickerActivity.this);
            return new StoreViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StoreViewHolder viewHolder = (StoreViewHolder) holder;

            final MapLocation store = stores.get(position);

            viewHolder.nameText.setText(store.getName());
            viewHolder.addressText.setText(store.getAddress());

            // The click captures the store bound to this row at bind time; rebinding a recycled
            // holder replaces it.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deliverStore(store);
                }
            });

        }

    }

    private void deliverStore(MapLocation store) {
        Intent intent = new Intent();
        // Returns the index received in onCreate so the caller can tell which attribute asked for
        // the store.
        intent.putExtra("co.ralmevan.assistant.attribute_index", attributeIndex);

        Gson gson = new Gson();
        // Serialized to JSON because the store travels as a string extra; getStoreFromIntent
        // reverses this.
        String serializedCategory = gson.toJson(store, MapLocation.class);
        intent.putExtra("co.ralmevan.assistant.store", serializedCategory);

        // The result is set before finish so the caller receives RESULT_OK with this intent when
        // the screen closes.
        setResult(RESULT_OK, intent);
        finish();

    }

}
