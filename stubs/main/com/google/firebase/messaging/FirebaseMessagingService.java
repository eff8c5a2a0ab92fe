// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the real one needs Google Play
// services and a Firebase project to receive pushes, which can't be had here. Only the members that
// the app overrides; whoever delivers a push (a test) calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives pushes and new device tokens; subclasses override the two hooks.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
