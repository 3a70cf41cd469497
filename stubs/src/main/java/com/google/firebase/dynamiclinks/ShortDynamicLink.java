/*
 * Stand-in for Firebase Dynamic Links' result (com.google.firebase.dynamiclinks, not served by Maven
 * Central): see DynamicLink.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
