/*
 * Turns the system connectivity-change broadcast into an app-local broadcast with the action
 * "kNetworkingStateDidChangeNotification". It sends that broadcast through LocalBroadcastManager
 * using the Application held by ReceiverRegistry, and ignores every other action. getInstance
 * lazily creates one shared receiver under LOCK, although the public constructor still allows
 * other instances.
 */
package com.ralmevan.geappkit.appkit.receiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.broadcast.ReceiverRegistry;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static final Object LOCK = new Object();
    public static NetworkStateReceiver instance;

    public NetworkStateReceiver() {
    }

    public static NetworkStateReceiver getInstance() {
        // Holding LOCK for the null check and the assignment stops two threads from each creating
        // an instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new NetworkStateReceiver();
            }

            return instance;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Intent stateIntent = new Intent("kNetworkingStateDidChangeNotification");
            Application application = ReceiverRegistry.getInstance().application;
            // Until ReceiverRegistry holds an application, the change is dropped silently rather
            // than queued.
            if (application != null) {
                LocalBroadcastManager.getInstance(application).sendBroadcast(stateIntent);
            }
        }

    }
}
