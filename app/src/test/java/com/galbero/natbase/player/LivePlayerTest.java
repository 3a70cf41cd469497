/*
 * Drives a single LivePlayer through its lifecycle under Robolectric and records every value its
 * video listener reports. Work the player posts to the main looper runs only when idle advances
 * the paused looper clock. The playback position, however, moves across real sleeps, so the test
 * mixes idle with Thread.sleep. The order of steps matters: start does nothing until a path is
 * set, and the settings are tried only while the player is playing.
 */
package com.galbero.natbase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.galbero.sdkhls.BradburyPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import surface.VideoSurfaceView;

/**
 * LivePlayer over BradburyPlayer and the native engine stand-in, called as PlayerPresenter calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    /**
     * Filled by the listener added in createPlayer, in the order the player reports values. JUnit
     * builds a new instance for each test, so the list starts empty.
     */
    private final List<Integer> states = new ArrayList<>();

    private LivePlayer createPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        LivePlayer player = new LivePlayer(context, context.getApplicationInfo().nativeLibraryDir, "test", 0,
                null, 0);
        player.addVideoListener(states::add);
        return player;
    }

    private static void idle() {
        // Runs everything the main looper has due within 400 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static int height(String videoInfo) throws Exception {
        return new JSONObject(videoInfo).getInt("height");
    }

    @Test
    public void playsPausesAndTakesSettings() throws Exception {
        LivePlayer player = createPlayer();
        // Nothing opens before a path is set, and there is nothing to pause.
        player.start(0L);
        assertFalse(player.pause());
        assertTrue(states.isEmpty());

        player.setVideoPath("http://127.0.0.1/live/1.m3u8");
        player.start(0L);
        idle();
        // Exactly these three values arrive, in this order and without repeats.
        assertEquals(Arrays.asList(5, 1, 2), states);
        assertEquals(3, player.getBradburyVideoInfo().bitrates.length);
        assertTrue(player.isSeekable());

        int before = player.getCurrentPosition();
        // Nothing idles the looper between the two reads, so this real sleep alone is what moves
        // the position forward.
        Thread.sleep(150);
        int playing = player.getCurrentPosition();
        assertTrue(playing > before);

        assertTrue(player.pause());
        assertTrue(player.isPause());
        int paused = player.getCurrentPosition();
        Thread.sleep(50);
        // While paused, the position stays the same across a real sleep.
        assertEquals(paused, player.getCurrentPosition());
        // A second pause returns false and leaves the player playing. So pause toggles, and its
        // result tells whether the player is now paused.
        assertFalse(player.pause());
        assertTrue(player.isPlaying());

        // Type 3 (lowest, fixed), then AUTO.
        player.changeQuality(800000, 1);
        assertEquals(360, height(player.getChangedVideoInfo()));
        player.changeQuality(0, 0);
        assertEquals(720, height(player.getVideoInfo()));

        player.scaleMode(1);
        // The scale mode is read back through a static getter, so it outlives this player
        // instance.
        assertEquals(1, BradburyPlayer.getScaleMode());

        // A decoder mode change restarts a playing player at its position.
        player.setPlayMode(1);
        int position = player.getCurrentPosition();
        player.stop();
        // The saved position is the start offset. The check below only requires at least that
        // position, because playback moves on at once.
        player.start(position);
        idle();
        assertEquals(1, new JSONObject(player.getVideoInfo()).getInt("mediaType"));
        assertTrue(player.getCurrentPosition() >= position);

        player.seekTo(player.getDuration() - 10);
        // Two kinds of waiting are needed here. Real time moves playback on from the seek target,
        // and the looper idle delivers the state the player posts.
        Thread.sleep(20);
        idle();
        assertEquals(7, player.getState());

        player.destroy();
        // After destroy, the state reads 0 and there is no video info left.
        assertEquals(0, player.getState());
        assertEquals(null, player.getVideoInfo());
    }

    @Test
    public void videoSurfaceViewAttaches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSurfaceView surfaceView = new VideoSurfaceView(activity);
        activity.setContentView(surfaceView);
        // Calling setContentView on an activity that is already set up attaches the view at once,
        // without idling.
        assertTrue(surfaceView.isAttachedToWindow());
    }
}
