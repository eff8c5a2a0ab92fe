/*
 * Asks the user to confirm and then wipes the search history, both the list in memory and the copy
 * kept in SharedPreferences. It then announces the change with a local broadcast. The dialog is
 * built on the history adapter's activity, and only the Yes button changes anything.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.ralmevan.auassistant.R;

import app.broadcast.ReceiverRegistry;

import history.SearchHistoryManager;

public class ClearSearchHistoryClickListener implements View.OnClickListener {

    public final SearchActivity.HistoryAdapter holder;

    public ClearSearchHistoryClickListener(SearchActivity.HistoryAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.holder.activity);
        builder.setTitle(R.string.search_history);
        builder.setMessage(R.string.search_confirm_clear_history);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the shared in-memory list and the stored preference key are emptied, so
                // neither copy keeps the old entries; apply() queues the write instead of blocking
                // the click.
                SearchHistoryManager manager = SearchHistoryManager.getInstance();
                manager.history.clear();
                SharedPreferences.Editor editor = manager.preferences.edit();
                editor.remove("co.ralmevan.assistant.search_classified_history");
                editor.apply();
                // Receivers listening for this action can refresh their history views. When
                // ReceiverRegistry holds no application the broadcast is skipped, but the history
                // has already been cleared by then.
                Intent intent = new Intent("kSearchHistoryManagerChangedNotification");
                Application application = ReceiverRegistry.getInstance().application;
                if (application != null) {
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }
            }
        });
        // No leaves everything as it is and the dialog just closes.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
