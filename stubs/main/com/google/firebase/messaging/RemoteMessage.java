// Stand-in for Firebase Cloud Messaging's RemoteMessage (see FirebaseMessagingService).
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * One push, as the extras it arrived with.
 */
public class RemoteMessage {
    public final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
