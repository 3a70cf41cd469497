/*
 * Drives a one-second repeating tick that calls the owner's updateProgress. startTicking queues
 * message 100, each handled tick queues the next one before calling the owner, and stopTicking
 * removes the queued message to end the loop.
 */
package com.galbero.natbase.ui.activity.player;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.UiThread;

class PlaybackTicker implements Handler.Callback {

    private final PlayerPresenter owner;
    private final Handler handler;

    @UiThread
    PlaybackTicker(PlayerPresenter owner) {
        this.owner = owner;
        // With no looper given, the Handler binds to the constructing thread's looper, which is
        // why the constructor must run on the UI thread.
        this.handler = new Handler(this);
    }

    synchronized void startTicking() {
        if (!handler.hasMessages(100)) {
            handler.sendEmptyMessageDelayed(100, 1000L);
        }
    }

    void stopTicking() {
        handler.removeMessages(100);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 100:
                handler.sendEmptyMessageDelayed(100, 1000L);
                owner.updateProgress();
                return true;
            default:
                return false;
        }
    }
}
