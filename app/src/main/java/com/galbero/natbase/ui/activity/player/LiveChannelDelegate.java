/*
 * Runs live playback over a list of TV channels for a player presenter. It loads the channel list,
 * selects the start channel and steps to the previous or next channel. Each switch goes through a
 * subject that resets the controls at once and, after a debounce, loads the programme guide for
 * that channel. Each guide result shows the programme running now and schedules another load for
 * when that programme ends. The channel subscription lives only between resume and pause or
 * destroy, and the view settings are rebuilt from the channel count.
 */
package com.galbero.natbase.ui.activity.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbero.natbase.App;
import com.galbero.natbase.data.entity.Channel;
import com.galbero.natbase.data.entity.ChannelInfo;
import com.galbero.natbase.data.entity.Epg;
import com.galbero.natbase.player.ChannelController;
import com.galbero.natbase.ui.view.LiveCommonHintView;

import app.core.AppServicesKt;
import app.data.ContentRepository;
import app.data.ResourceProvider;
import app.rx.observers.CrashReportingMaybeObserver;
import app.rx.observers.CrashReportingSingleObserver;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import liveplayer.NewsPlayerView;
import liveplayer.PlayerDelegate;
import liveplayer.PlayerLayout;
import liveplayer.PlayerSettings;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.nat.ektb4.R;

/**
 * Abstract because subclasses decide through shouldEnterPip whether the settings are pushed again
 * when entering picture-in-picture.
 */
public abstract class LiveChannelDelegate extends PlayerDelegate {
    private PlayerPresenter playerHost;
    private NewsPlayerView controls;
    @NonNull
    private final ContentRepository channelSource;
    @NonNull
    private final ResourceProvider resources;
    @NonNull
    private ChannelController channelController;
    @Nullable
    private Epg currentEpg;
    private PublishSubject<Channel> channelSubject;
    /**
     * Set by pause and cleared by resume, so only a resume that follows a pause refreshes the
     * scale mode or reloads the channel list.
     */
    private boolean resumePending = false;
    @NonNull
    private PlayerItem playerItem;
    @NonNull
    private ChannelInfo channelInfo;
    /**
     * Null whenever no channel subscription exists; subscribeChannelChanges checks this, so
     * repeated resume calls never subscribe twice.
     */
    private Disposable channelDisposable;

    LiveChannelDelegate(@NonNull PlayerPresenter host,
                               @NonNull PlayerItem item,
                               @NonNull ContentRepository channelSource) {
        super(host);
        this.playerHost = host;
        this.controls = playerHost.view;
        this.playerItem = item;
        // Assumes the item's info is a ChannelInfo; any other type makes this cast throw
        // ClassCastException.
        this.channelInfo = (ChannelInfo) item.getInfo();
        this.channelController = new ChannelController();
        this.channelSubject = PublishSubject.create();
        this.channelSource = channelSource;
        this.resources = AppServicesKt.getResourceProvider();
    }

    // Values are view visibilities: the channel arrows are hidden when there is only one channel.
    @NonNull
    private PlayerLayout buildControlsState() {
        PlayerLayout layout = new PlayerLayout();
        layout.setSwitcherVisibility(View.VISIBLE);
        layout.setNextVisibility(channelController.getChannelCount() > 1 ? View.VISIBLE : View.GONE);
        layout.setPreviousVisibility(channelController.getChannelCount() > 1 ? View.VISIBLE : View.GONE);

        return layout;
    }

    private Single<List<Epg>> loadEpg(String channelId) {
        return channelSource.getEpg(2, channelId);
    }

    private Single<List<Channel>> loadChannelList(@NonNull ContentRepository channelSource,
                                               @NonNull String startChannelId) {
        return channelSource
                .getChannels()
                .doOnSuccess(allChannels -> selectChannelInList(startChannelId, allChannels));
    }

    @CheckResult
    @NonNull
    private Single<List<Epg>> scheduleEpgAfterEnd(@NonNull Epg epg,
                                               @NonNull String channelId) {
        // Example: if the programme ends at 10:30:00 and it is now 10:29:30, the delay is 30000
        // ms; a programme that has already ended gives a negative value, which is clamped to 0 so
        // the reload fires at once.
        long delay = epg.getEndAt() - System.currentTimeMillis();

        return Single
                .timer(delay < 0 ? 0 : delay, TimeUnit.MILLISECONDS)
                .flatMap(interval -> loadEpgDelayed(channelId, interval));
    }

    private void selectChannelInList(String startChannelId, List<Channel> allChannels) throws Exception {
        int nextIndex = -1;
        for (int i = 0; i < allChannels.size(); i++) {
            if (allChannels.get(i).getId().equals(startChannelId)) {
                nextIndex = i;
                break;
            }
        }

        // If the start channel id is not in the list, the controller is left unchanged, so the
        // loaded list is dropped rather than stored without a current position.
        if (nextIndex >= 0) {
            channelController.setChannels(allChannels);
            channelController.setCurrent(nextIndex);
        }
    }

    private SingleSource<List<Epg>> loadEpgDelayed(String channelId, Long interval) throws Exception {
        return loadEpg(channelId);
    }

    private void emitChannel(@Nullable Channel channel) {
        if (channel != null) {
            channelSubject.onNext(channel);
        }
    }

    // Channel switches are debounced before the EPG of the new channel is loaded.
    private void subscribeChannelChanges() {
        if (channelDisposable == null) {
            // doOnNext sits before debounce, so every switch resets the title and shows loading at
            // once, but only the last switch within 700 ms loads a guide. Example: three presses
            // of next 300 ms apart reset the controls three times and load one guide, for the
            // third channel, 700 ms after the last press.
            channelDisposable = channelSubject
                    .doOnNext(this::resetControls)
                    .debounce(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new CrashReportingMaybeObserver<Channel>() {
                        @Override
                        public void onError(@NonNull Throwable e) {
                            super.onError(e);

                            controls.hideLoading();
                            controls.showError(e);
                        }

                        @Override
                        public void onNext(@NonNull Channel channel) {
                            // Guides load only while the presenter is active or the player is
                            // visible in picture-in-picture; otherwise the switch only changes the
                            // controls.
                            if (playerHost.isActive() || (playerHost.view.isInPipMode() && playerHost.view.isPlayerVisible())) {
                                playerHost.applyScaleMode();
                                playerHost.subscribe(loadEpg(channel.getId()), new EpgObserver(channel.getId()));
                            }
                        }
                    });
        }
    }

    private void scheduleEpgLoad(@NonNull Epg epg,
                                 @NonNull String channelId) {
        playerHost.subscribe(scheduleEpgAfterEnd(epg, channelId), new EpgObserver(channelId));
    }

    private void resetControls(Channel channel) {
        controls.hideMessage();
        controls.showLoading();
        controls.onPlaybackProgress(0L, 0L);
        controls.setTitle(channel.getTitle());
        controls.setDescription("");
    }

    private void updateNavigation() {
        controls.setNextChannel(channelController.getNextChannel());
        controls.setPreviousChannel(channelController.getPreviousChannel());
    }

    private void switchToChannel(@NonNull Channel channel) {
        // Replacing playerItem and channelInfo makes getItem, openItem and a later loadChannels
        // refer to the new channel.
        playerItem = PlayerItem.CREATOR.createChannel(channel.getId(), "bbl", channel.getProviders());
        channelInfo = (ChannelInfo) this.playerItem.getInfo();
    }

    @Override
    public void share(Context ctx) {

    }

    @Override
    public void restart() {

    }

    @Override
    public PlayerItem getItem() {
        return playerItem;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public void resume() {
        super.resume();

        subscribeChannelChanges();
        // A first resume after setup skips this block; only a resume after pause refreshes the
        // scale mode, or reloads channels when none are held yet.
        if (resumePending) {
            resumePending = false;

            if (channelController.hasChannels()) {
                playerHost.applyScaleMode();
            } else {
                loadChannels();
            }
        }
    }

    @Override
    public void stop() {
        if (playerHost.player != null && playerHost.player.isPlaying()) {
            playerHost.player.stop();
        }
    }

    @Override
    public void playPrevious() {
        Channel channel = channelController.getPreviousChannel();
        // Returns without changes when the controller has no previous channel, for example before
        // the list has loaded.
        if (channel == null) {
            return;
        }

        // getPreviousIndex is read before the position moves, and updateNavigation runs after the
        // move so the arrows show the neighbours of the new channel.
        switchToChannel(channel);
        emitChannel(channel);
        channelController.updateCurrentPosition(channelController.getPreviousIndex());
        updateNavigation();
    }

    @Override
    public void playNext() {
        Channel channel = channelController.getNextChannel();
        if (channel == null) {
            return;
        }

        switchToChannel(channel);
        emitChannel(channel);
        // Same order as playPrevious: the index is read relative to the old position, then
        // navigation is refreshed.
        channelController.updateCurrentPosition(channelController.getNextIndex());
        updateNavigation();
    }

    @Override
    public void destroy() {
        // Unlike pause, destroy leaves resumePending alone; it only ends the channel subscription
        // and clears the reference so a later resume could subscribe again.
        if (channelDisposable != null && !channelDisposable.isDisposed()) {
            channelDisposable.dispose();
        }
        channelDisposable = null;
    }

    @Override
    public void play() {
        if (playerHost.player != null && !playerHost.player.isPlaying()) {
            playerHost.player.start(0);
        }
    }

    @Override
    public Channel getCurrentChannel() {
        return channelController.getCurrentChannel();
    }

    @Override
    public void loadChannels() {
        playerHost.subscribe(loadChannelList(channelSource, channelInfo.getId()), new ChannelListObserver());
    }

    @Override
    public void seekTo(long position) {

    }

    @Override
    public String getStreamUrl() {
        // Requires a current channel; before a start channel has been selected, getCurrentChannel
        // gives nothing to read the URL from.
        return channelController.getCurrentChannel().getLiveUrl();
    }

    @Override
    public void close() {
        controls.close();
    }

    @NonNull
    @Override
    public PlayerSettings createSettings() {
        // Only more than one channel makes switching possible; this one flag drives both the
        // chrome visibility and the orientation lock.
        boolean canSelectChannel = channelController.getChannelCount() > 1;
        LiveCommonHintView.RecommendedType hint = getHintStyle();

        PlayerSettings settings = new PlayerSettings();
        settings.setControlsVisible(false);
        settings.setPipEnabled(false);
        settings.setHintStyle(hint);
        settings.setLayout(buildControlsState());
        settings.setTimeBar(false);
        settings.setSubtitles(false);
        settings.setFullscreen(false);
        // System picture-in-picture needs all three: API 26 or later, the platform PiP feature,
        // and the app's boolean resource.
        settings.setHasSystemPip(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && App.Companion.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && resources.getBoolean2(R.bool.pip_enabled));
        settings.setChromeVisible(canSelectChannel);
        settings.setLockedOrientation(canSelectChannel);

        return settings;
    }

    protected abstract boolean shouldEnterPip();

    @Override
    public void openItem() {
        playerHost.play(playerItem);
    }

    @Override
    public void pause() {
        super.pause();
        playerHost.stopPlayback();

        // Lets the next resume know the player was paused and must refresh or reload.
        resumePending = true;

        if (channelDisposable != null && !channelDisposable.isDisposed()) {
            channelDisposable.dispose();
        }
        channelDisposable = null;
    }

    @Override
    public void togglePlayback() {
        if (playerHost.player != null) {
            if (playerHost.player.isPlaying()) {
                playerHost.player.stop();
            } else {
                playerHost.player.start(0);
            }
        }
    }

    @Override
    public void enterPip() {
        if (shouldEnterPip()) {
            // Settings are rebuilt so they reflect the current channel count and hint style.
            controls.onSettingsUpdated(createSettings());
        }
    }

    @Override
    public void setup() {
        controls.applySettings(createSettings());
        // If the presenter is not active yet, subscription waits for the later resume call.
        if (playerHost.isActive()) {
            resume();
        }
    }

    private final class ChannelListObserver extends CrashReportingSingleObserver<List<Channel>> {
        @Override
        public void onSuccess(List<Channel> channels) {
            // Settings are rebuilt here because the channel count, and with it the arrow and
            // chrome visibility, is known only after the list loads.
            controls.applySettings(createSettings());
            controls.setNextChannel(channelController.getNextChannel());
            controls.setPreviousChannel(channelController.getPreviousChannel());

            Channel currentChannel = channelController.getCurrentChannel();
            if (currentChannel != null) {
                // Emitting the current channel starts the debounced guide load for it.
                emitChannel(currentChannel);
            }
        }
    }

    private class EpgObserver extends CrashReportingSingleObserver<List<Epg>> {
        @NonNull
        private final String channelId;

        EpgObserver(@NonNull String channelId) {
            this.channelId = channelId;
        }

        @Override
        public void onSuccess(List<Epg> allEpg) {
            if (!allEpg.isEmpty()) {
                // Every entry whose interval contains the current time sets currentEpg, schedules
                // its own reload and overwrites the description. Because both bounds are
                // inclusive, two adjacent entries that share a boundary both match at that
                // instant, and the later one in the list is kept.
                for (Epg nextEpg : allEpg) {
                    // current epg
                    long currentTimeMillis = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                    if (currentTimeMillis >= nextEpg.getStartAt() && currentTimeMillis <= nextEpg.getEndAt()) {
                        currentEpg = nextEpg;

                        // Each scheduled load ends in another EpgObserver, so guide reloads keep
                        // following programme end times for this channel.
                        scheduleEpgLoad(currentEpg, channelId);
                        controls.setDescription(currentEpg.getTitle());
                    }
                }
            }
        }
    }
}
