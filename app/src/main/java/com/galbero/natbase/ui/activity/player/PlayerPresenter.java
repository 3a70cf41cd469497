/*
 * Drives a LivePlayer for one PlayerItem at a time on behalf of a NewsPlayerView, handing
 * item-specific behaviour to a LivePlayerPresenter that createPresenter picks by the item's type
 * string. play(item) releases the old player and presenter and adopts a pending presenter from
 * prepareItem or onCommand if one exists. It then resets the view and subscribes a Single that
 * creates the player, after which the presenter is told the player is prepared. Player state codes
 * arrive through PlayerStateListener, which updates the view, the one-second progress timer and
 * the PlaybackTicker, and republishes every code on stateSubject. Seeks watch stateSubject to turn
 * interaction back on once state 2 or 3 arrives, and non-user seeks also call play() once state 2
 * arrives. Quality options are built from the player's bitrates, at most three, and changeQuality
 * is called only when the bitrate or bandwidth mode actually changes.
 */
package com.galbero.natbase.ui.activity.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galbero.nat.obretro.data.entity.ObretroEpisode;
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo;
import com.galbero.nat.obretro.data.entity.ObretroVodSeason;
import com.galbero.natbase.data.entity.Channel;
import com.galbero.natbase.player.HandlerTimer;
import com.galbero.natbase.player.IVideoPlayerListener;
import com.galbero.natbase.player.LivePlayer;
import com.galbero.natbase.player.LivePlayerQuality;

import app.player.commands.NextItemCommand;

import app.core.AppServicesKt;
import app.core.NetworkUtils;

import app.data.SessionStorage;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import base.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.vod.playback.BasePlaybackPresenter;
import liveplayer.LivePlayerPresenter;
import liveplayer.LivePlayerView;
import liveplayer.NewsPlayerPresenter;
import liveplayer.NewsPlayerView;

import media.VideoInfo;

import player.vod.MoviePresenter;
import player.vod.SeriesPresenter;

import app.rx.observers.CrashReportingSingleObserver;

import app.vod.playback.VodPlaybackPresenter;


import vod.VodEpisode;
import vod.VodItemInfo;

public class PlayerPresenter extends BasePlayerPresenter implements LivePlayerView {

    /**
     * Types handed out in order to the qualities that buildQualities creates; selectQuality720p,
     * selectQuality480p and selectQuality360p look up types 1, 2 and 3.
     */
    private final static int[] QUALITY_TYPES = {1, 2, 3};

    /**
     * Used in place of qualities while none have been built, so findByType gets an empty array
     * instead of null.
     */
    private static final LivePlayerQuality[] EMPTY_QUALITIES = new LivePlayerQuality[0];

    final Context context;
    public final NewsPlayerView view;
    /**
     * Null until createPlayer runs inside play's prepare Single, and null again after
     * releasePlayer; most methods copy it to a local and check for null first.
     */
    LivePlayer player;

    /**
     * Options last built from the player's bitrates; play resets this to null so the next
     * updateProgress tick rebuilds them.
     */
    @Nullable
    private LivePlayerQuality[] qualities;

    /**
     * Set to AUTO in createPlayer; selectQualityAuto applies it.
     */
    private LivePlayerQuality autoQuality;
    private HandlerTimer progressTimer;
    /**
     * Presenter for the item now playing; play destroys it and puts another in its place.
     */
    @Nullable
    private LivePlayerPresenter presenter;
    /**
     * Built early by setPendingItem so the next play(item) can adopt it instead of creating one
     * from its argument.
     */
    @Nullable
    private LivePlayerPresenter pendingPresenter;
    /**
     * Last quality asked for; applyQuality compares against it to skip requests that change
     * nothing.
     */
    @Nullable
    private LivePlayerQuality currentQuality;
    /**
     * Item that onResume replays when it finds the player released; play, requestStart and
     * loadRecommended refresh it from the presenter.
     */
    @Nullable
    private PlayerItem currentItem;

    private IVideoPlayerListener playerListener;
    /**
     * Stays -1 until createPlayer or applyScaleMode reads it from settings.
     */
    private int scaleMode = -1;
    private String nativeLibraryDir;
    private int playerState;
    @NonNull
    private SessionStorage settings;
    /**
     * Gates keys in canHandleKey; a seek clears it and it is set again when state 2 or 3 arrives.
     */
    private boolean interactive;

    /**
     * Turns each player state code into view, timer and ticker changes; codes the switch does not
     * list only update stateSubject and playerState.
     */
    private class PlayerStateListener implements IVideoPlayerListener {

        /**
         * Set by states 8 and 10 and cleared by states 0, 1, 5, 9, 11, 501 and 510; while it is
         * set, state 500 leaves the loading indicator, play button and progress timer unchanged.
         */
        private boolean buffering;

        PlayerStateListener() {
            this.buffering = false;
        }

        @Override
        public void onStateChanged(int state) {
            // Published for every code, including those the switch ignores, so awaitPlaying and
            // awaitActiveState see them all.
            stateSubject.onNext(state);
            playerState = state;
            switch (state) {
                case 0:
                    buffering = false;
                    view.hideMessage();
                    view.hideLoading();
                    view.showPlayButton();
                    view.setControlsEnabled(false);
                    progressTimer.stop();
                    ticker.stopTicking();
                    break;

                case 1:
                    buffering = false;
                    ticker.startTicking();
                    // States 1 and 2 rebuild qualities from the player's video info; setQualities
                    // ignores a null result, so earlier options stay.
                    setQualities(buildQualities(player.getBradburyVideoInfo()));
                    break;

                case 2:
                    view.hideMessage();
                    view.hideLoading();
                    view.showPauseButton();
                    view.setControlsEnabled(true);
                    // State 2 starts both the one-second HandlerTimer and the ticker, whereas
                    // state 3 stops only the timer and leaves the ticker running.
                    progressTimer.start();
                    ticker.startTicking();
                    setQualities(buildQualities(player.getBradburyVideoInfo()));
                    if (presenter != null) {
                        presenter.onPlaybackStarted();
                    }
                    break;

                case 3:
                    view.hideMessage();
                    view.hideLoading();
                    view.showPlayButton();
                    view.setControlsEnabled(false);
                    progressTimer.stop();
                    if (presenter != null) {
                        presenter.onDoubleTap();
                    }
                    break;

                case 5:
                    buffering = false;
                    view.showLoading();
                    view.hideMessage();
                    view.setControlsEnabled(true);
                    if (presenter != null) {
                        presenter.onDoubleTap();
                    }
                    break;

                case 401:
                case 409:
                    ticker.stopTicking();
                    if (presenter != null) {
                        presenter.onDoubleTap();
                    }
                    break;

                case 501:
                case 510:
                    buffering = false;
                    view.hideLoading();
                    view.hideMessage();
                    view.setControlsEnabled(true);
                    ticker.stopTicking();
                    break;

                case 500:
                    if (!buffering) {
                        view.hideLoading();
                        view.showPlayButton();
                        progressTimer.stop();
                    }

                    ticker.stopTicking();
                    break;

                // State 7 also closes the item presenter after the onDoubleTap call that several
                // other states make.
                case 7:
                    if (presenter != null) {
                        presenter.onDoubleTap();
                        presenter.onClose();
                    }

                    ticker.stopTicking();
                    break;

                case 8:
                case 10:
                    buffering = true;
                    view.showLoading();
                    view.hideMessage();
                    view.setControlsEnabled(true);

                    if (presenter != null) {
                        presenter.onDoubleTap();
                    }
                    break;

                case 9:
                case 11:
                    buffering = false;
                    view.hideLoading();
                    view.hideMessage();
                    view.setControlsEnabled(true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Declared to throw so it can serve as the Rx map function in loadUrl; RxJava's map rejects a
     * null result, so a null url ends in VideoPathObserver.onError.
     */
    private static String urlOf(LivePlayerPresenter presenter) throws Exception {
        return presenter == null ? null : presenter.getVideoUrl();
    }

    /**
     * Runs as the side effect of preparePlayer's Single, so it happens only when play subscribes.
     * It resets the quality to AUTO, takes the start position from the current presenter (0 when
     * there is none) and the play mode from the saved default profile id (0 when unset), then
     * registers the state listener on the new player.
     */
    private void createPlayer(Boolean ready) throws Exception {
        this.scaleMode = this.settings.getScaleMode();
        this.currentQuality = this.autoQuality = LivePlayerQuality.AUTO;
        LivePlayerPresenter presenter = this.presenter;
        int position = presenter == null ? 0 : presenter.getPosition();
        Integer defaultProfileId = this.settings.getDefaultProfileId();
        int playMode = defaultProfileId == null ? 0 : defaultProfileId.intValue();
        this.player = new LivePlayer(this.context, this.nativeLibraryDir, "test", position,
                null, playMode);
        this.player.addVideoListener(this.playerListener);
    }

    /**
     * States 2 and 3 both satisfy awaitActiveState, which turns interaction back on after a seek.
     */
    private static boolean isActiveState(Integer state) throws Exception {
        return state.intValue() == 2 || state.intValue() == 3;
    }

    /**
     * Only state 2 satisfies awaitPlaying.
     */
    private static boolean isPlayingState(Integer state) throws Exception {
        return state.intValue() == 2;
    }

    private void resumeInteraction() throws Exception {
        setInteractive(true);
    }

    /**
     * Receives the url from loadUrl; the path is set and playback starts at 0 only when the url is
     * non-empty and a player exists, otherwise the url is dropped.
     */
    private final class VideoPathObserver extends CrashReportingSingleObserver<String> {
        private VideoPathObserver() {
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            view.hideLoading();
            view.showError();
        }

        @Override
        public void onSuccess(String url) {
            if (!TextUtils.isEmpty(url)) {
                LivePlayer livePlayer = player;
                if (livePlayer != null) {
                    livePlayer.setVideoPath(url);
                    player.start(0L);
                    if (presenter != null) {
                        presenter.onStartPosition(0);
                    }
                }
            }
        }
    }

    /**
     * Finishes play(item): once createPlayer has run, the item presenter is told the player is
     * prepared.
     */
    private final class PlayStartObserver extends CrashReportingSingleObserver<Boolean> {
        private PlayStartObserver() {
        }

        @Override
        public void onSuccess(Boolean ready) {
            if (presenter != null) {
                presenter.onPlayerPrepared();
            }
        }
    }

    /**
     * ticker and stateSubject are set before the listener is built, since its state handling uses
     * both; the progress timer reports each second to timerCallback.
     */
    public PlayerPresenter(@NonNull NewsPlayerView view, @NonNull Context context) {
        super(view);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.reloadCount = 0;
        this.ticker = new PlaybackTicker(this);
        this.interactive = true;
        this.stateSubject = PublishSubject.create();
        this.context = context;
        this.view = view;
        this.settings = AppServicesKt.getSessionStorage();
        this.playerListener = new PlayerStateListener();
        this.progressTimer = new HandlerTimer(this.timerCallback);
        this.progressTimer.setPeriod(1L, TimeUnit.SECONDS);
    }

    /**
     * Does nothing when detached. Otherwise it fetches the presenter's url and resets reloadCount,
     * so the next applyScaleMode reloads at once again.
     */
    private void loadVideoPath() {
        if (!this.isAttached())
            return;
        this.view.showLoading();
        this.subscribe(this.loadUrl(), new VideoPathObserver());
        this.reloadCount = 0;
    }

    /**
     * Drops pending Rx work before pausing, and destroys the presenter and player when the view is
     * finishing.
     */
    @Override
    public void suspendPlayback() {
        super.onPause();
        this.clearSubscriptions();
        if (this.presenter != null)
            this.presenter.pause();
        this.progressTimer.stop();
        if (this.view.isFinishing())
            this.onDestroy();
    }

    /**
     * The config is sent only when both a presenter and a current item are set.
     */
    @Override
    public void onReferenceRequested() {
        if (this.presenter != null && this.currentItem != null) {
            this.view.onSettingsUpdated(this.presenter.createPlayerConfig());
        }
    }

    /**
     * A playing player is restarted so the new mode takes effect, resuming at its current position
     * only when the presenter reports not started and at 0 otherwise. The mode is saved either
     * way, so the next createPlayer uses it.
     */
    @Override
    public void setMode(int mode) {
        boolean started = this.presenter != null && this.presenter.isStarted();

        int position;
        if (this.player != null && !started) {
            position = this.player.getCurrentPosition();
        } else {
            position = 0;
        }

        if (this.player != null) {
            this.player.setPlayMode(mode);
            if (this.player.isPlaying()) {
                this.player.stop();
                this.player.start(position);
            }
        }

        this.settings.setDefaultProfileId(mode);
    }

    /**
     * Whole seconds, or -1 with no player; for example 65432 ms gives 65.
     */
    @Override
    public int getPositionSeconds() {
        LivePlayer livePlayer = this.player;
        return livePlayer == null ? -1 : livePlayer.getCurrentPosition() / 1000;
    }

    /**
     * Builds a VodItemInfo from the item id, the episode's season number and the episode id, and
     * queues it through prepareItem.
     */
    @Override
    public void switchTo(@NonNull VodItemInfo info, @NonNull VodEpisode episode) {
        this.prepareItem(PlayerItem.CREATOR.forVod(
                new VodItemInfo(info.getId(),
                        Integer.valueOf(episode.getSeasonNumber()),
                        episode.getId())
        ));
    }

    /**
     * Returns -1 when there is no player or it is not seekable.
     */
    @Override
    public int getDurationSeconds() {
        LivePlayer livePlayer = this.player;
        return livePlayer != null && livePlayer.isSeekable() ? this.player.getDuration() / 1000 : -1;
    }

    @Override
    public void onTouchHintShown() {
        if (this.presenter != null) {
            this.presenter.onStop();
        }
    }

    @Override
    protected boolean isPaused() {
        LivePlayer livePlayer = this.player;
        return livePlayer != null && livePlayer.isPause();
    }

    /**
     * PlaybackTicker calls this every second. It rebuilds qualities if play cleared them. While
     * the presenter reports not started, it forwards the position to onSeek and sends progress to
     * the view when both position and duration are above 0.
     */
    void updateProgress() {
        LivePlayer livePlayer = this.player;
        if (livePlayer == null) {
            return;
        }

        if (this.qualities == null) {
            this.setQualities(this.buildQualities(livePlayer.getBradburyVideoInfo()));
        }

        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter != null && !itemPresenter.isStarted()) {
            long position = this.player.getCurrentPosition();
            long duration = this.player.getDuration();
            this.presenter.onSeek(position);
            if (position > 0L && duration > 0L) {
                this.view.onPlaybackProgress(position, duration);
            }
        }
    }

    @Override
    public boolean canHandleKey(int code, int action) {
        // Keys are refused while a seek waits for state 2 or 3.
        return super.canHandleKey(code, action) && this.interactive;
    }

    @Override
    public void togglePlayPause() {
        this.view.setControlsVisible(true);
        this.view.scheduleControlsHide();
        if (this.presenter != null) {
            this.presenter.onPlayClicked();
        }
    }

    /**
     * Re-reads the scale mode, reapplies it and the current quality to the player, then reloads
     * the url. reloadCount decides how: the first call after a reset (count 1) reloads at once,
     * and later calls cancel any queued reload and post loadVideoPath 500 ms later, which resets
     * the count to 0. For example, three quick calls give an immediate reload, then a delayed
     * reload that the third call reschedules, then a count of 0.
     */
    public void applyScaleMode() {
        this.scaleMode = this.settings.getScaleMode();
        if (this.player != null) {
            this.player.scaleMode(this.scaleMode);
            LivePlayerQuality quality = this.currentQuality;
            if (quality != null) {
                this.player.changeQuality(quality.getBitrate(), this.currentQuality.getBwMode());
            }
        }
        this.view.setZoomEnabled(this.scaleMode != 0);
        this.reloadCount++;
        if (this.isReloading()) {
            this.view.showLoading();
            this.subscribe(this.loadUrl(), new VideoPathObserver());
        } else {
            this.view.hideLoading();
            this.view.setControlsEnabled(false);
            // Removes every callback and message on mainHandler, so only the latest delayed reload
            // runs.
            this.mainHandler.removeCallbacksAndMessages(null);
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideoPath();
                }
            }, 500L);
        }
    }

    public void stopPlayback() {
        LivePlayer livePlayer = this.player;
        if (livePlayer != null && livePlayer.isPlaying()) {
            this.player.stop();
        }
    }

    /**
     * Looks up type 1 and does nothing when no built quality has it.
     */
    @Override
    public void selectQuality720p() {
        LivePlayerQuality[] available = this.qualities;
        LivePlayerQuality quality;
        if (available == null) {
            quality = LivePlayerQuality.findByType(EMPTY_QUALITIES, 1);
        } else {
            quality = LivePlayerQuality.findByType(available, 1);
        }

        if (quality == null)
            return;
        this.applyQuality(quality);
    }

    @Override
    @Nullable
    public PlayerItem getCurrentItem() {
        return this.currentItem;
    }

    @Override
    public void selectQualityAuto() {
        this.applyQuality(this.autoQuality);
    }

    @Override
    public void onPlaybackStart() {
        super.onSeekStart();
        this.view.setInteractive(false);
    }

    @Override
    public void prepareItem(@NonNull PlayerItem item) {
        this.setPendingItem(item);
    }

    /**
     * Percent of the duration, skipped while the user is seeking. The division by 100 comes first,
     * so for a duration of 200050 ms and 50 percent the target is 2000 * 50 = 100000 ms. This path
     * does not wait to call play().
     */
    @Override
    public void seekTo(@IntRange(from = 0L,to = 100L) int percent) {
        LivePlayer livePlayer = this.player;
        if (livePlayer != null && livePlayer.isSeekable()) {
            if (!this.isUserSeeking()) {
                this.seekToPosition(this.player.getDuration() / 100 * percent, false);
            }
        }
    }

    @Override
    public void onPlaybackStop() {
        super.onSeekEnd();
        this.view.setInteractive(true);
    }

    /**
     * State 3 shows the paused state; any other state, or no player, shows the playing state.
     */
    @Override
    public void onPlaybackToggle() {
        LivePlayer livePlayer = this.player;
        if (livePlayer == null || livePlayer.getState() != 3) {
            this.view.showPlayingState(this.isUserSeeking());
        } else {
            this.view.showPausedState(this.isUserSeeking());
        }
    }

    /**
     * Offsets the current position by whole seconds and clamps at 0; for example, 5000 ms and -10
     * gives 0.
     */
    @Override
    protected void seekBy(int seconds, boolean fromUser) {
        int position = this.currentPosition() + seconds * 1000;
        if (position < 0) {
            position = 0;
        }
        // User seeks do not wait. Other seeks call play() once state 2 arrives.
        this.seekToPosition(position, !fromUser);
    }

    @Override
    public void pause() {
        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter == null) {
            return;
        }
        itemPresenter.onPause();
    }

    @Override
    public void loadRecommended() {
        if (this.presenter != null) {
            this.presenter.onResume();
            this.currentItem = this.presenter.getItem();
        }
    }

    @Override
    public void requestStart() {
        if (this.presenter != null) {
            this.presenter.onStart();
            this.currentItem = this.presenter.getItem();
        }
    }

    /**
     * The old player is released before the old presenter is destroyed. A pending presenter wins
     * over the argument and replaces currentItem with its own item. When neither gives a
     * presenter, the view shows an error and no player is created. Otherwise the view is reset,
     * qualities are cleared so updateProgress rebuilds them, earlier subscriptions are dropped,
     * and preparePlayer is subscribed so createPlayer runs.
     */
    @Override
    public void play(@NonNull PlayerItem item) {
        this.releasePlayer();
        this.nativeLibraryDir = this.context.getApplicationInfo().nativeLibraryDir;
        this.currentItem = item;
        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter != null) {
            itemPresenter.onDoubleTap();
            this.presenter.destroy();
            this.presenter = null;
        }

        itemPresenter = this.pendingPresenter;
        if (itemPresenter != null) {
            this.presenter = itemPresenter;
            this.currentItem = itemPresenter.getItem();
            this.pendingPresenter = null;
        } else {
            this.presenter = this.createPresenter(item);
        }

        if (this.presenter == null) {
            this.view.hideLoading();
            this.view.showError();
            return;
        }

        this.view.setTitle("");
        this.view.setDescription("");
        this.view.onPlaybackProgress(0L, 0L);
        Integer mode = settings.getDefaultProfileId();
        this.view.setModeChecked(mode == null ? 0 : mode.intValue());
        this.qualities = null;
        this.view.clearQualities();
        this.presenter.onConfigChanged();
        this.presenter.onHidden();
        this.clearSubscriptions();
        this.subscribe(this.preparePlayer(), new PlayStartObserver());
    }

    /**
     * Resumes through the presenter; awaitPlaying also calls this after non-user seeks.
     */
    @Override
    public void play() {
        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter == null) {
            return;
        }
        itemPresenter.onResumed();
    }

    /**
     * Only NextItemCommand is handled; its item becomes the pending item.
     */
    @Override
    public void onCommand(@NonNull BaseItem item) {
        if (item instanceof NextItemCommand) {
            this.setPendingItem(((NextItemCommand) item).getItem());
        }
    }

    @Override
    public int getDuration() {
        LivePlayer livePlayer = this.player;
        return livePlayer != null && livePlayer.isSeekable() ? livePlayer.getDuration() : 0;
    }

    @Override
    public void refreshLayout() {
        LivePlayer livePlayer = this.player;
        if (livePlayer != null) {
            if (livePlayer.isPlaying()) {
                this.view.showPauseButton();
            } else {
                this.view.showPlayButton();
            }
        }

        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter != null) {
            itemPresenter.onConfigChanged();
        }
    }

    /**
     * Builds obretro info from the show's id and serial flag, a fixed false, and the season and
     * episode order numbers, then queues it through prepareItem.
     */
    @Override
    public void playEpisode(@NonNull ObretroVodItemInfo info, @NonNull ObretroVodSeason season,
                  @NonNull ObretroEpisode episode) {
        this.prepareItem(PlayerItem.CREATOR.forObretro(new ObretroVodItemInfo(
                info.getId(),
                info.isSerial(),
                false,
                Integer.valueOf(season.getOrder()),
                Integer.valueOf(episode.getOrder())))
        );
    }

    /**
     * Acts only when NetworkUtils reports a connection and a presenter exists.
     */
    @Override
    public void onConnectionRestored() {
        if (!NetworkUtils.isConnected(this.context)) {
            return;
        }
        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter == null) {
            return;
        }
        itemPresenter.onVisible();
    }

    /**
     * A null array is ignored so the last options stay; an empty array replaces them with none.
     */
    private void setQualities(@Nullable LivePlayerQuality[] available) {
        if (available != null) {
            this.qualities = available;
            this.view.setQualities(this.qualities);
        }
    }

    /**
     * Acts only on a seekable player. Interaction is turned off, and awaitActiveState turns it
     * back on once state 2 or 3 arrives; with waitForPlaying set, awaitPlaying also calls play()
     * on state 2. The presenter receives the target in whole seconds, so 95500 ms becomes 95.
     */
    private void seekToPosition(int position, boolean waitForPlaying) {
        LivePlayer livePlayer = this.player;
        if (livePlayer != null && livePlayer.isSeekable()) {
            this.player.seekTo(position);
            this.setInteractive(false);
            this.scheduleInteractionEnable();
            if (waitForPlaying) {
                this.awaitPlaying();
            }

            if (this.presenter != null) {
                this.presenter.onSwipeProgress((int) TimeUnit.MILLISECONDS.toSeconds(position));
            }
        }
    }

    /**
     * An unknown type leaves pendingPresenter null, so the next play(item) builds a presenter from
     * its own argument.
     */
    private void setPendingItem(@NonNull PlayerItem item) {
        LivePlayerPresenter itemPresenter = this.createPresenter(item);
        this.pendingPresenter = itemPresenter;
        if (itemPresenter == null) {
            return;
        }
        itemPresenter.onRetry();
    }

    @UiThread
    private void setInteractive(boolean enabled) {
        this.interactive = enabled;
        this.view.setInteractive(enabled);
    }

    private void awaitPlaying() {
        // Calls play() on the main thread once state 2 is seen.
        this.addDisposable(this.stateSubject.filter(state -> PlayerPresenter.isPlayingState(state))
                .first(2).observeOn(AndroidSchedulers.mainThread()).subscribe(state -> play()));
    }

    /**
     * stateSubject is a PublishSubject, so only codes published after this subscription count.
     */
    private void scheduleInteractionEnable() {
        this.addDisposable(
                this.awaitActiveState().observeOn(AndroidSchedulers.mainThread()).subscribe(state -> resumeInteraction())
        );
    }

    /**
     * The new quality is always recorded, but changeQuality is called only when there was no
     * previous quality or the bitrate or bandwidth mode differs; AUTO followed by AUTO is skipped.
     * With no player, only the record changes.
     */
    private void applyQuality(@NonNull LivePlayerQuality quality) {
        LivePlayerQuality previous = this.currentQuality;
        boolean sameBwMode = false;
        if (previous == null) {
            this.currentQuality = quality;
        } else {
            boolean sameBitrate = previous.getBitrate() == quality.getBitrate();

            if (previous.getBwMode() == quality.getBwMode()) {
                sameBwMode = true;
            }

            this.currentQuality = quality;
            if (sameBitrate && sameBwMode) {
                return;
            }
        }

        LivePlayer livePlayer = this.player;
        if (livePlayer != null) {
            livePlayer.changeQuality(quality.getBitrate(), quality.getBwMode());
        }
    }

    // Picks up to three bitrates: highest, middle and lowest.
    @Nullable
    private LivePlayerQuality[] buildQualities(@Nullable VideoInfo info) {
        // Null info or null bitrates give null, which setQualities ignores; an empty bitrates
        // array gives an empty result.
        if (info != null) {
            int[] bitrates = info.bitrates;
            if (bitrates != null) {
                List<Integer> sorted = new ArrayList<>();
                for (int bitrate : bitrates) {
                    sorted.add(Integer.valueOf(bitrate));
                }

                Collections.sort(sorted);
                // sorted holds every bitrate, so limit equals count and offset is 0.
                int limit = bitrates.length > 3 ? 3 : bitrates.length;
                int count = sorted.size() > 3 ? 3 : sorted.size();

                int offset = limit - count;
                LivePlayerQuality[] result = new LivePlayerQuality[count];
                int size = sorted.size();
                // Above three bitrates, the result holds the highest, the middle and the lowest as
                // types 1 to 3. Otherwise it holds every bitrate in descending order; with 800 and
                // 1500, slot 0 gets 1500 as type 1 and slot 1 gets 800 as type 2.
                if (size > 3) {
                    result[0] = new LivePlayerQuality(QUALITY_TYPES[0], sorted.get(size - 1), 1);
                    // The middle index for size 5 is 5/2 + 1 - 1 = 2; for size 4 it is 4/2 + 0 - 1
                    // = 1, the lower of the two middle values.
                    result[1] = new LivePlayerQuality(QUALITY_TYPES[1], sorted.get(size / 2 + size % 2 - 1), 1);
                    result[2] = new LivePlayerQuality(QUALITY_TYPES[2], sorted.get(0), 1);

                } else {
                    for (int index = count - 1; index >= 0; index--) {
                        int slot = count - index - 1;
                        result[slot] = new LivePlayerQuality(
                                QUALITY_TYPES[slot + offset],
                                sorted.get(index), 1
                        );
                    }
                }

                return result;
            }
        }

        return null;
    }

    /**
     * The listener is removed first, so the old player no longer feeds stateSubject or the view.
     */
    private void releasePlayer() {
        LivePlayer livePlayer = this.player;
        if (livePlayer != null) {
            livePlayer.removeVideoListener(this.playerListener);
            this.player.destroy();
            this.player = null;
        }
    }

    /**
     * Captures the current presenter when called; the url is fetched when the Single is
     * subscribed.
     */
    @CheckResult
    @NonNull
    private Single<String> loadUrl() {
        return Single.just(this.presenter).map(itemPresenter -> PlayerPresenter.urlOf(itemPresenter));
    }

    public int currentPosition() {
        LivePlayer livePlayer = this.player;
        return livePlayer == null ? 0 : livePlayer.getCurrentPosition();
    }

    /**
     * Defers createPlayer until play subscribes, then passes TRUE to PlayStartObserver.
     */
    private Single<Boolean> preparePlayer() {
        return Single.just(Boolean.TRUE).doOnSuccess(ready -> createPlayer(ready));
    }

    /**
     * type must be non-null, because a String switch on null throws NullPointerException. A
     * obretro_vod item must carry a ObretroVodItemInfo, or the cast fails. Unknown types return
     * null.
     */
    @Nullable
    protected LivePlayerPresenter createPresenter(@NonNull PlayerItem item) {
        LivePlayerPresenter presenter;
        String type = item.getType();

        switch (type) {
            case "video_link":
                presenter = new NewsPlayerPresenter(this, item);
                break;

            case "obretro_vod":
                presenter = (((ObretroVodItemInfo) item.getInfo()).isSerial()
                        ? new SeriesPresenter(this, item)
                        : new MoviePresenter(this, item)
                );
                break;

            case "vod":
                presenter = new VodPlaybackPresenter(this, item);
                break;

            case "channel":
                presenter = new ChannelPresenter(
                        this, item, AppServicesKt.getContentRepository()
                );
                break;

            default:
                presenter = null;
                break;
        }

        return presenter;
    }

    @CheckResult
    @NonNull
    private Single<Integer> awaitActiveState() {
        // Emits the first state 2 or 3 published after subscription.
        return this.stateSubject.filter(state -> PlayerPresenter.isActiveState(state)).first(2);
    }

    private boolean isReloading() {
        return this.reloadCount == 1;
    }

    /**
     * The quality is reset to AUTO before the player is released, so any needed changeQuality
     * still reaches the existing player.
     */
    @Override
    public void onDestroy() {
        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter != null) {
            itemPresenter.destroy();
        }
        this.applyQuality(LivePlayerQuality.AUTO);
        this.releasePlayer();
        this.ticker.stopTicking();
    }

    /**
     * Loading is shown in every case. With a presenter but no player, such as after onDestroy,
     * currentItem is replayed from scratch; with both, the presenter is asked to carry on.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.view.showLoading();
        if (this.presenter != null) {
            if (this.player == null) {
                this.play(this.currentItem);
            } else {
                this.presenter.onSingleTap();
            }
        }
    }

    @Override
    public void onEpgRequested() {
        this.view.showChannel(this.getChannel());
    }

    /**
     * Saved and applied only when a player exists: 1 for on, 0 for off.
     */
    @Override
    public void setScaleEnabled(boolean enabled) {
        if (this.player != null) {
            this.settings.setScaleMode(enabled ? 1 : 0);
            this.player.scaleMode(enabled ? 1 : 0);
        }
    }

    /**
     * Next channel, or next episode for the items that have one.
     */
    @Override
    public void selectNextChannel() {
        if (this.presenter != null) {
            this.presenter.playNext();
        }
    }

    @Override
    public void selectPreviousChannel() {
        if (this.presenter != null) {
            this.presenter.playPrevious();
        }
    }

    @Nullable
    public Channel getChannel() {
        if (this.presenter != null)
            return this.presenter.getChannel();

        return null;
    }

    /**
     * Looks up type 3 and does nothing when no built quality has it.
     */
    @Override
    public void selectQuality360p() {
        LivePlayerQuality[] available = this.qualities;
        LivePlayerQuality quality;
        if (available == null) {
            quality = LivePlayerQuality.findByType(EMPTY_QUALITIES, 3);
        } else {
            quality = LivePlayerQuality.findByType(available, 3);
        }

        if (quality == null) {
            return;
        }
        this.applyQuality(quality);
    }

    public LivePlayer getPlayer() {
        return this.player;
    }

    /**
     * Gives the context to the presenter, then tears everything down when the view is finishing.
     */
    @Override
    public void release(boolean finishing) {
        LivePlayerPresenter itemPresenter = this.presenter;
        if (itemPresenter != null) {
            itemPresenter.attach(this.context);
        }

        if (this.view.isFinishing()) {
            this.onDestroy();
        }

    }

    public boolean isInteractive() {
        return this.interactive;
    }

    /**
     * Looks up type 2 and does nothing when no built quality has it.
     */
    @Override
    public void selectQuality480p() {
        LivePlayerQuality[] available = this.qualities;
        LivePlayerQuality quality;
        if (available == null) {
            quality = LivePlayerQuality.findByType(EMPTY_QUALITIES, 2);
        } else {
            quality = LivePlayerQuality.findByType(available, 2);
        }

        if (quality == null) {
            return;
        }
        this.applyQuality(quality);
    }

    /**
     * Each tick asks the player for video info. A non-null answer makes the next tick ask for
     * changed info, and a null answer switches back to full info.
     */
    @NonNull
    private final HandlerTimer.Callback timerCallback = new HandlerTimer.Callback() {
        private boolean useVideoInfo = true;

        @Override
        public void onTimerTick() {
            String info = null;
            if (useVideoInfo) {
                final LivePlayer player = PlayerPresenter.this.player;
                if (player != null) {
                    info = player.getVideoInfo();
                }
            } else {
                final LivePlayer player = PlayerPresenter.this.player;
                if (player != null) {
                    info = player.getChangedVideoInfo();
                }
            }

            useVideoInfo = info == null;
            if (!TextUtils.isEmpty(info)) {
                info.replace("\n", "");
            }
        }
    };
    /**
     * Main-looper handler that carries the delayed reload from applyScaleMode.
     */
    private Handler mainHandler;
    /**
     * Counts applyScaleMode calls since loadVideoPath last reset it; isReloading tests it for 1.
     */
    private int reloadCount;
    private PlaybackTicker ticker;
    /**
     * Republishes every player state code; awaitPlaying and awaitActiveState filter it.
     */
    private PublishSubject<Integer> stateSubject;

    /**
     * Returns the same flag as isInteractive.
     */
    public boolean isActive() {
        return this.interactive;
    }

}
