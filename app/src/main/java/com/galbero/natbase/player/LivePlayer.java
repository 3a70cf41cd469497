/*
 * Adapts the BradburyPlayer engine to IVideoPlayer. The constructor does the static engine setup
 * once, start builds a fresh engine for the stored path, and a 200 ms HandlerTimer polls that
 * engine to move the state forward. Every change goes through setState, which stores the code and
 * notifies each listener in the VideoPlayerObservable. Call setVideoPath before start. stop and
 * destroy both release the engine, and destroy also drops every listener, so listeners must
 * register again after it.
 */
package com.galbero.natbase.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galbero.sdkhls.BradburyPlayer;

import java.util.concurrent.TimeUnit;

import media.VideoInfo;
import playerinfo.ProxyInfo;

/**
 * The app's side of the HLS engine: each start opens the video path in a new BradburyPlayer, and
 * stop releases it. The engine reports no states, so they are read from it on a timer and told to
 * the listeners: 5 while the stream opens, 1 and then 2 once it has video info, 3 and 2 as pause
 * toggles, 7 at the end of a VOD, 0 after stop.
 */
public class LivePlayer implements IVideoPlayer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_LOADING = 5;
    private static final int STATE_COMPLETED = 7;

    /**
     * No CAS: the stream is opened without the Verimatrix setup.
     */
    private static final int CAS_NONE = 0;
    /**
     * Audio is played by the wrapper's AudioTrack thread.
     */
    private static final int AUDIO_TRACK = 1;

    private final VideoPlayerObservable observable = new VideoPlayerObservable();
    private final HandlerTimer stateTimer;
    private final String drmPlugin;
    private final int startPosition;
    private int playMode;
    /**
     * UNKNOWN matches none of the codes above, so isPlaying and isPause are false before the first
     * start.
     */
    private int state = IVideoPlayer.UNKNOWN;
    @Nullable
    private String videoPath;
    @Nullable
    private BradburyPlayer engine;

    /**
     * @param proxy the engine's HTTP proxy; null takes the system's
     * @param playMode the decoder mode (0 hardware, 1 software), given to the engine as the media
     *                 type of each stream it opens
     */
    public LivePlayer(Context context, String nativeLibraryDir, String drmPlugin, int position,
                      @Nullable ProxyInfo proxy, int playMode) {
        this.drmPlugin = drmPlugin;
        this.startPosition = position;
        this.playMode = playMode;
        // These calls are static, so they apply process-wide to every engine, and the latest
        // LivePlayer built sets them.
        BradburyPlayer.setNativeDirectory(nativeLibraryDir);
        BradburyPlayer.setDocumentsDirectory(context.getFilesDir().getAbsolutePath());
        BradburyPlayer.initCaCertificate(context);
        // A null proxy argument falls back to the engine's reading of the system proxy; an empty
        // host leaves the engine proxy unset.
        ProxyInfo proxyInfo = proxy == null ? BradburyPlayer.getProxyInfo(context) : proxy;
        if (!TextUtils.isEmpty(proxyInfo.getHost())) {
            BradburyPlayer.setProxy(proxyInfo.getHost(), proxyInfo.getPort());
        }
        // The timer posts to the main looper, so readEngineState and the notifications it sends
        // run on the main thread.
        this.stateTimer = new HandlerTimer(this::readEngineState);
        this.stateTimer.setPeriod(200L, TimeUnit.MILLISECONDS);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * Takes effect at the next start.
     */
    public void setPlayMode(int mode) {
        this.playMode = mode;
    }

    public void scaleMode(int mode) {
        BradburyPlayer.setScaleMode(mode);
    }

    /**
     * Bandwidth mode 1 fixes the engine on the bitrate; mode 0 lets it adapt up to the bitrate, or
     * freely when the bitrate is 0.
     */
    public void changeQuality(int bitrate, int bwMode) {
        // Example: bitrate 2000 with mode 1 passes 2000 and 2000, pinning the rate. Mode 0 passes
        // 2000 and 0.
        BradburyPlayer.bwMode(bitrate, bwMode == 1 ? bitrate : 0, 0);
    }

    /**
     * Opens the video path from the position in ms, closing any stream already open. Does nothing
     * before a path is set.
     */
    @Override
    public void start(long position) {
        String path = this.videoPath;
        if (path == null) {
            return;
        }
        // The old engine is stopped and released first, which also stops the state timer until the
        // new stream is set up.
        releaseEngine();
        BradburyPlayer player = new BradburyPlayer();
        player.configureAudio(AUDIO_TRACK);
        player.openStream(path, playMode, drmPlugin, null, null, null, CAS_NONE, 0);
        // A position of 0 or less opens the stream at the engine's default start, with no seek.
        if (position > 0L) {
            player.seekTo((int) position);
        }
        // Assigned before LOADING is announced, so listeners that react to state 5 already see the
        // new engine's position and duration.
        this.engine = player;
        setState(STATE_LOADING);
        // releaseEngine above always stopped the timer, so this always begins a new 200 ms chain.
        stateTimer.start();
    }

    /**
     * Toggles pause while playing or paused. Returns true when the player is paused afterwards.
     */
    @Override
    public boolean pause() {
        BradburyPlayer player = this.engine;
        // In LOADING, COMPLETED or IDLE nothing is toggled and false is returned.
        if (player == null || !isPlayingOrPause()) {
            return false;
        }
        // The engine reports the pause state that results, and that alone picks code 3 or 2.
        boolean paused = player.togglePause();
        setState(paused ? STATE_PAUSED : STATE_PLAYING);
        return paused;
    }

    @Override
    public void stop() {
        // Releasing first stops the timer, so no polled state can follow the IDLE notice.
        releaseEngine();
        setState(STATE_IDLE);
    }

    @Override
    public void destroy() {
        stop();
        observable.unregisterAll();
    }

    /**
     * The engine seeks at once. The current state is told again on the next pass of the main loop,
     * so listeners that start waiting for the seek to end right after this call see it.
     */
    @Override
    public void seekTo(int position) {
        BradburyPlayer player = this.engine;
        if (player != null) {
            player.seekTo(position);
            // The posted lambda reads state when it runs, so it repeats whatever the state is
            // then, even if that has changed since the seek.
            new Handler(Looper.getMainLooper()).post(() -> setState(state));
        }
    }

    /**
     * The position the player was built with until a stream is open.
     */
    @Override
    public int getCurrentPosition() {
        BradburyPlayer player = this.engine;
        return player == null ? startPosition : player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        BradburyPlayer player = this.engine;
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isPause() {
        return state == STATE_PAUSED;
    }

    public boolean isPlayingOrPause() {
        return isPlaying() || isPause();
    }

    /**
     * Only a stream with a duration (a VOD) can seek.
     */
    @Override
    public boolean isSeekable() {
        // A live stream that reports duration 0, and a player with no engine, both read as not
        // seekable.
        return getDuration() > 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void addVideoListener(IVideoPlayerListener listener) {
        observable.registerObserver(listener);
    }

    @Override
    public void removeVideoListener(IVideoPlayerListener listener) {
        observable.unregisterObserver(listener);
    }

    @Override
    public boolean canSendStatistic() {
        // Statistics are sent only in PLAYING, never while loading, paused or completed.
        return isPlaying();
    }

    /**
     * The engine's video info JSON, or null while no stream is open or it has none.
     */
    @Nullable
    public String getVideoInfo() {
        BradburyPlayer player = this.engine;
        // The engine's empty string becomes null, so callers need only check for null.
        return player == null ? null : emptyToNull(player.getVideoInfoJson());
    }

    /**
     * The video info JSON when it changed since last asked, else null.
     */
    @Nullable
    public String getChangedVideoInfo() {
        BradburyPlayer player = this.engine;
        return player == null ? null : emptyToNull(player.getChangedVideoInfo());
    }

    @Nullable
    public VideoInfo getBradburyVideoInfo() {
        BradburyPlayer player = this.engine;
        return player == null ? null : player.getVideoInfo();
    }

    @Nullable
    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }

    private void releaseEngine() {
        // The timer stops first, so readEngineState never polls an engine that is being torn down.
        stateTimer.stop();
        BradburyPlayer player = this.engine;
        if (player != null) {
            // The field is cleared before the engine stops, so queries made during teardown fall
            // back to startPosition and 0.
            this.engine = null;
            player.stopPlayback();
            player.releasePlayer();
        }
    }

    private void readEngineState() {
        BradburyPlayer player = this.engine;
        if (player == null) {
            return;
        }
        // LOADING ends on the first tick that sees video info; OPENED and PLAYING are then sent
        // back to back in that same tick.
        if (state == STATE_LOADING) {
            if (player.getVideoInfo() != null) {
                setState(STATE_OPENED);
                setState(STATE_PLAYING);
            }
        } else if (state == STATE_PLAYING) {
            int duration = player.getDuration();
            // Completion needs a positive duration, so a live stream with duration 0 never
            // completes. For example, duration 60000 and position 60000 end a VOD.
            if (duration > 0 && player.getCurrentPosition() >= duration) {
                // The timer stops so that COMPLETED is reported once; a later start begins a new
                // chain.
                stateTimer.stop();
                setState(STATE_COMPLETED);
            }
        }
    }

    /**
     * Notifies even when newState equals the current state, as the listener contract requires for
     * repeats.
     */
    private void setState(int newState) {
        this.state = newState;
        observable.notifyStateChanged(newState);
    }
}
