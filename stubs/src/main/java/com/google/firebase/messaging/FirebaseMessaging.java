/*
 * Stand-in for Firebase Cloud Messaging's entry point (com.google.firebase.messaging): the push token
 * of this installation, made here once per process as there is no push service.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Not stored, so it changes on every restart, whereas the SDK's token persists until it is
     * refreshed or deleted.
     */
    private final String token = "local-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
