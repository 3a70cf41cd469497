/*
 * Repeats a callback by reposting a single Runnable on a main-thread Handler, and the running flag
 * stops a second chain from starting. Call setPeriod before start, since each post reads periodMs.
 */
package com.galbero.natbase.player;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Calls its callback on the main thread once every period, the first time one period after start,
 * until stopped.
 */
public class HandlerTimer {

    public interface Callback {
        void onTimerTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    /**
     * Defaults to 0 ms, which reposts on every pass of the main loop.
     */
    private long periodMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Posted again before the callback, so a callback that stops the timer ends the chain.
            handler.postDelayed(this, periodMs);
            callback.onTimerTick();
        }
    };

    public HandlerTimer(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read at each post, so a change applies from the next tick.
     */
    public void setPeriod(long period, TimeUnit unit) {
        this.periodMs = unit.toMillis(period);
    }

    /**
     * Starting a running timer keeps its current chain.
     */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, periodMs);
        }
    }

    public void stop() {
        running = false;
        // Removing the Runnable cancels the pending tick. A stop made inside the callback also
        // removes the repost made just before that callback ran.
        handler.removeCallbacks(tick);
    }
}
