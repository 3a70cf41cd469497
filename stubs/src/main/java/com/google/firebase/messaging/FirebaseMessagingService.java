/*
 * Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging, not
 * served by Maven Central): the callbacks a subclass overrides. Messages reach it by a direct call of
 * onMessageReceived (no push service here).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding gets no binder here, whereas the SDK's service returns one.
        return null;
    }
}
