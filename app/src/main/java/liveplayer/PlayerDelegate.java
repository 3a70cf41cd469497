/*
 * Adapts the LivePlayerPresenter hooks to the method names that the channel presenter implements,
 * each override forwarding to one of them. The channel, its stream address, the player settings,
 * the channel loading and the item opening are abstract; the other targets are empty by default.
 * Unlike the other families, it also takes over the play button and the current channel.
 */
package liveplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbero.natbase.data.entity.Channel;
import com.galbero.natbase.ui.activity.player.PlayerPresenter;
import com.galbero.natbase.ui.view.LiveCommonHintView;

/**
 * Base of the live-channel presenter (LiveChannelDelegate). Maps the item hooks that
 * PlayerPresenter calls onto the names the channel presenter implements: the channel list loads
 * once the player exists, play and stop follow resume and pause.
 */
public abstract class PlayerDelegate extends BaseLivePlayerPresenter {

    protected PlayerDelegate(@NonNull PlayerPresenter presenter) {
        super(presenter);
    }

    public void share(Context context) {
    }

    public void restart() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void play() {
    }

    @Nullable
    public abstract Channel getCurrentChannel();

    public abstract void loadChannels();

    public abstract String getStreamUrl();

    public void close() {
    }

    @NonNull
    public abstract PlayerSettings createSettings();

    public abstract void openItem();

    public void togglePlayback() {
    }

    public void enterPip() {
    }

    public void setup() {
    }

    public void release() {
    }

    /**
     * Live channels have no recommendations or episodes to offer.
     */
    @NonNull
    protected LiveCommonHintView.RecommendedType getHintStyle() {
        return LiveCommonHintView.RecommendedType.NONE;
    }

    @Override
    public String getVideoUrl() {
        return getStreamUrl();
    }

    @NonNull
    @Override
    public PlayerSettings createPlayerConfig() {
        return createSettings();
    }

    @Override
    public void onConfigChanged() {
        setup();
    }

    @Override
    public void attach(@NonNull Context context) {
        share(context);
    }

    @Override
    public void onSeek(long position) {
        // Binds to the base class's open seekTo(Long) overload, which moves nothing unless a
        // subclass overrides it.
        seekTo(position);
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void onRetry() {
        openItem();
    }

    @Override
    public void onResumed() {
        play();
    }

    @Override
    public void onPause() {
        stop();
    }

    @Override
    public void onPlayClicked() {
        // Replaces the base class's direct call on the player; while togglePlayback stays empty,
        // the play button does nothing.
        togglePlayback();
    }

    @Nullable
    @Override
    public Channel getChannel() {
        return getCurrentChannel();
    }

    @Override
    public void onStart() {
        restart();
    }

    @Override
    public void onStop() {
        release();
    }

    @Override
    public void onHidden() {
        enterPip();
    }

    @Override
    public void onPlayerPrepared() {
        // Runs on every player prepare, so a recreated player loads the channel list again.
        loadChannels();
    }

    @Override
    public void onSingleTap() {
        resume();
    }
}
