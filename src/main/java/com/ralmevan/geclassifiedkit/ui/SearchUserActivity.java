/*
 * Lets the user search for users from a field in the action bar and keeps a list of earlier user
 * queries below it. The search key opens SearchUserActivity's result screen with the trimmed
 * query. A query not already stored, ignoring case, is then put first in
 * SearchHistoryManager.userHistory, saved to shared preferences as a JSON array and announced by a
 * local change notice. historyChangedReceiver is registered for that notice from onCreate until
 * onDestroy, and it redraws UserHistoryAdapter. The adapter reads the shared list on each call. An
 * entry row repeats its search, and the final row removes the whole user history once the dialog
 * is confirmed.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.ReceiverRegistry;
import app.ui.callbacks.ErrorHandlingActivity;
import app.decoration.RecyclerStyler;
import history.SearchHistoryManager;
import holders.HeaderViewHolder;
import holders.HistoryViewHolder;

import co.ralmevan.auassistant.R;

import org.json.JSONArray;

public class SearchUserActivity extends ErrorHandlingActivity {
    /**
     * Position of the titled header, checked when header rows are bound.
     */
    public static final int PLACEHOLDER_INDEX = 0;

    /**
     * Created only when the action bar exists. onResume focuses it whenever the screen returns to
     * the front.
     */
    public EditText searchEditText;
    public RecyclerView recyclerView;

    /**
     * Redraws all rows on any change notice, through runOnUiThread so the adapter is touched only
     * on the main thread. The topic search screen sends the same action, so its changes redraw
     * this list too.
     */
    public BroadcastReceiver historyChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom layout must be in place before getCustomView below looks up the edit text
            // inside it.
            actionBar.setCustomView(R.layout.elralor_toolbar_search);
            // show custom view and home
            actionBar.setDisplayOptions(18);
            // Done after setDisplayOptions, which overwrites all display flags at once, so the up
            // arrow stays enabled.
            actionBar.setDisplayHomeAsUpEnabled(true);

            View customerView = actionBar.getCustomView();
            searchEditText = (EditText)customerView.findViewById(R.id.toolbar_search_edit_text);
            searchEditText.setHint(R.string.search_action_search_users);
            // Reacts only to the keyboard's search action. Returning true consumes it. Returning
            // false, for any other action or an empty query, leaves the event to default handling.
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }

                    // Trimming makes " ann " and "ann" the same query and turns an all-space entry
                    // into an empty one.
                    final String query = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(query)) {
                        // Goto result page
                        Intent intent = new Intent(SearchUserActivity.this, SearchUserResultActivity.class);
                        // SearchUserResultActivity reads the query back under this key.
                        intent.putExtra("co.ralmevan.assistant.query", query);
                        startActivity(intent);

                        // Update history
                        SearchHistoryManager historyManager = SearchHistoryManager.getInstance();
                        // Compared without regard to case. If "Ann" is stored, searching "ann"
                        // shows results but leaves the list unchanged and in its old order.
                        boolean alreadySearched = false;
                        for (String prevQuery : historyManager.userHistory) {
                            if (prevQuery.equalsIgnoreCase(query)) {
                                alreadySearched = true;
                                break;
                            }
                        }

                        if (!alreadySearched) {
                            // Index 0 places the newest query at the top, at row 1 under the
                            // header.
                            historyManager.userHistory.add(0, query);

                            SharedPreferences.Editor editor = historyManager.preferences.edit();
                            // The whole user list is written again as a JSON array. apply()
                            // updates memory now and writes to disk in the background.
                            editor.putString("co.ralmevan.assistant.search_user_history", new JSONArray(historyManager.userHistory).toString());
                            editor.apply();

                            // This action is the one both search screens register for. If
                            // ReceiverRegistry has no application, the query is still saved but no
                            // notice goes out, so shown lists are not redrawn by it.
                            Intent notificationIntent = new Intent("kSearchHistoryManagerChangedNotification");
                            Application application = ReceiverRegistry.getInstance().application;
                            if (application != null) {
                                LocalBroadcastManager.getInstance(application).sendBroadcast(notificationIntent);

                            }
                        }

                        // Reported as handled even for a repeated query, since the result screen
                        // was already opened.
                        return true;
                    }

                    return false;
                }
            });
        }

        // Rows are not copied here. The adapter reads SearchHistoryManager.userHistory on every
        // call.
        recyclerView = findViewById(R.id.search_user_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.style(this, recyclerView);

        UserHistoryAdapter userAdapter = new UserHistoryAdapter();
        recyclerView.setAdapter(userAdapter);

        // Registered only after the adapter is attached, so a notice never finds getAdapter()
        // without one.
        ReceiverRegistry.getInstance().registerReceiver(historyChangedReceiver, new IntentFilter("kSearchHistoryManagerChangedNotification"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no history notice reaches this screen after it
        // is destroyed.
        ReceiverRegistry.getInstance().unregisterReceiver(historyChangedReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEditText.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // MARK: - Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and returns true. Up navigation goes through onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow. finish() returns to whichever screen opened this one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // MARK: - UserHistoryAdapter
    public class UserHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type 0 covers both entry rows and the clear row, which share HistoryViewHolder.
         * Headers use HeaderViewHolder.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchUserActivity.this);
            if (viewType == 0) {
                return new HistoryViewHolder(inflater, viewGroup);
            }
            else {
                return new HeaderViewHolder(inflater, viewGroup);
            }
        }

        // Rows: header, history entries, empty header, clear-history row
        @Override
        public int getItemViewType(int position) {
            // For n stored queries: row 0 header, rows 1 to n entries, row n + 1 blank header, row
            // n + 2 clear row. With n = 3, rows 1, 2, 3 and 5 return 0, and rows 0 and 4 return 1.
            // Row n + 1 falls through to the last return.
            SearchHistoryManager historyManager = SearchHistoryManager.getInstance();
            int count = historyManager.userHistory.size();
            if (count > 0) {
                if (position == 0) {
                    return 1;
                }
                else if (position <= count) {
                    return 0;
                }
                else if (position == count + 2) {
                    return 0;
                }
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            SearchHistoryManager historyManager = SearchHistoryManager.getInstance();
            int historyCount = historyManager.userHistory.size();
            if (historyCount > 0) {
                // The entries plus three fixed rows: n = 3 gives 6. No history gives 0, so the
                // list shows nothing at all, not even the header.
                count += 1 + historyCount + 2;
            }
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // Derived from the list's current size, which stays in step with getItemCount as long
            // as every change is followed by the notice that calls notifyDataSetChanged.
            int type = getItemViewType(position);
            if (type == 0) {
                HistoryViewHolder historyViewHolder = (HistoryViewHolder)viewHolder;
                SearchHistoryManager historyManager = SearchHistoryManager.getInstance();
                int historyCount = historyManager.userHistory.size();
                if (historyCount > 0) {
                    if (position <= historyCount) {
                        // position - 1 skips the header, so row 1 shows index 0. The captured
                        // query lets a tap rerun it without editing the history.
                        final String query = SearchHistoryManager.getInstance().userHistory.get(position - 1);
                        // Reset each bind because a reused holder may have been the centred clear
                        // row.
                        historyViewHolder.textView.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
                        historyViewHolder.textView.setText(query);
                        historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SearchUserActivity.this, SearchUserResultActivity.class);
                                intent.putExtra("co.ralmevan.assistant.query", query);
                                startActivity(intent);
                            }
                        });
                    } else if (position == historyCount + 2) {
                        // The clear row is centred, and its listener replaces any query listener
                        // left on a recycled holder.
                        historyViewHolder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        String clearHistory = getString(R.string.search_action_clear_history);
                        historyViewHolder.textView.setText(clearHistory);
                        historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchUserActivity.this);

                                alertDialog.setTitle(R.string.search_history);
                                alertDialog.setMessage(R.string.search_confirm_clear_history);
                                // Yes empties the list in memory, deletes the stored key and sends
                                // the change notice. The redraw then finds zero rows.
                                alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SearchHistoryManager historyManager = SearchHistoryManager.getInstance();
                                        historyManager.userHistory.clear();

                                        SharedPreferences.Editor editor = historyManager.preferences.edit();
                                        editor.remove("co.ralmevan.assistant.search_user_history");
                                        editor.apply();

                                        Intent intent = new Intent("kSearchHistoryManagerChangedNotification");
                                        Application application = ReceiverRegistry.getInstance().application;
                                        if (application != null) {
                                            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

                                        }
                                    }
                                });
                                // No just dismisses the dialog and keeps the history.
                                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                });

                                alertDialog.show();
                            }
                        });
                    }
                }
            }
            else if (type == 1) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
                // PLACEHOLDER_INDEX is 0, the top header. The blank header at n + 1 gets empty
                // text, so a recycled holder does not keep the title.
                if (position == PLACEHOLDER_INDEX) {
                    String text = getString(R.string.search_history);
                    headerViewHolder.textView.setText(text);
                } else {
                    headerViewHolder.textView.setText("");
                }
            }
        }
    }
}
