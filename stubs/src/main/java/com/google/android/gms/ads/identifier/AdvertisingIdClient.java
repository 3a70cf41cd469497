/*
 * Stand-in for the Google Play services advertising-id client (an ad service): it answers the id
 * that a device with "limit ad tracking" on reports, all zeros.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    private static final Info LIMITED = new Info("00000000-0000-0000-0000-000000000000");

    /**
     * Returns at once on any thread and never throws, whereas the SDK's call blocks and throws
     * IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return LIMITED;
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
