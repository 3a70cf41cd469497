/*
 * Adapts the LivePlayerPresenter hooks to a second set of method names that the catalogue
 * presenters implement, each override forwarding to exactly one of them. Most targets are empty by
 * default. checkAccess, getStreamUrl and createConfig are abstract, so a subclass must supply the
 * access check, the stream address and its player settings. Both onPlayerPrepared and onSingleTap
 * end in onAttach, and onSeek reaches the base class's open seekTo(Long) rather than the player.
 */
package liveplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbero.natbase.ui.activity.player.PlayerPresenter;

/**
 * Base of the partner-catalogue presenters (player.vod). Maps the item hooks that PlayerPresenter
 * calls onto the names these presenters implement: the access check runs on retry, loading on
 * attach, the hint settings when the player is hidden behind them.
 */
public abstract class BasePresenter extends BaseLivePlayerPresenter {

    protected BasePresenter(@NonNull PlayerPresenter presenter) {
        super(presenter);
    }

    public void onAttachContext(Context context) {
    }

    public void onPauseRequested() {
    }

    public void onResumeRequested() {
    }

    public void clearSession() {
    }

    public void resumeIfAllowed() {
    }

    public void updateSettings() {
    }

    public abstract void checkAccess();

    public void onAttach() {
    }

    public void startLoading() {
    }

    @Nullable
    public abstract String getStreamUrl();

    public void close() {
    }

    @NonNull
    public abstract PlayerSettings createConfig();

    public void applyConfig() {
    }

    @Override
    public String getVideoUrl() {
        // getStreamUrl is nullable, so the video URL handed on may be null.
        return getStreamUrl();
    }

    @NonNull
    @Override
    public PlayerSettings createPlayerConfig() {
        return createConfig();
    }

    @Override
    public void onConfigChanged() {
        applyConfig();
    }

    @Override
    public void attach(@NonNull Context context) {
        onAttachContext(context);
    }

    @Override
    public void onSeek(long position) {
        // The long argument binds to the open seekTo(Long) overload, which is empty unless a
        // subclass overrides it.
        seekTo(position);
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void onRetry() {
        checkAccess();
    }

    @Override
    public void onVisible() {
        resumeIfAllowed();
    }

    @Override
    public void onResumed() {
        onResumeRequested();
    }

    @Override
    public void onPause() {
        onPauseRequested();
    }

    @Override
    public void onStop() {
        clearSession();
    }

    @Override
    public void onHidden() {
        updateSettings();
    }

    @Override
    public void onStart() {
        startLoading();
    }

    @Override
    public void onPlayerPrepared() {
        onAttach();
    }

    @Override
    public void onSingleTap() {
        onAttach();
    }
}
