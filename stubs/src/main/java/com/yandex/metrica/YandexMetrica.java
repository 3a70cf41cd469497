/*
 * Stand-in for the Yandex AppMetrica SDK (not served by Maven Central): the one member the app calls.
 * An event goes to the log instead of an analytics service.
 */
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.d("AppMetrica", eventName + " " + jsonValue);
    }
}
