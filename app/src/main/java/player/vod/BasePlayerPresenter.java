/*
 * Drives VOD playback for one player item along two paths. startLoading runs loadSourcesChain: it
 * checks the session, fetches an access token only when the check returns true, loads the VOD
 * item, records it on the main thread through onItemLoaded, makes sure a service item is cached,
 * then asks the subclass's loadSources for the sources, which SourcesObserver validates and
 * stores. checkAccess and startPlayback instead zip the trailer flag with a service lookup into a
 * PlaybackState, and ServiceItemObserver either runs a ready action or shows the buy dialog. The
 * chains write currentItem, accessToken, serviceItem and sources, which getStreamUrl and the
 * subclasses read later.
 */
package player.vod;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.core.AppServicesKt;
import app.core.Option;
import app.core.PipSupport;
import app.data.AccountRepository;
import app.data.SessionStorage;
import app.obretro.ObretroRepository;
import app.player.commands.NextItemCommand;
import app.rx.observers.ConsumerSingleObserver;
import app.rx.observers.CrashReportingSingleObserver;

import io.reactivex.functions.Consumer;

import com.galbero.nat.obretro.data.entity.ObretroVodItem;
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo;
import com.galbero.nat.obretro.data.entity.Sources;
import com.galbero.nat.obretro.data.entity.Tokens;
import com.galbero.natbase.App;
import com.galbero.natbase.data.entity.ServiceItem;
import com.galbero.natbase.data.entity.ServiceItemKt;
import com.galbero.natbase.player.LivePlayer;
import com.galbero.natbase.ui.activity.player.PlayerItem;
import com.galbero.natbase.ui.activity.player.PlayerPresenter;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import base.BaseItem;

import kotlin.Unit;

import liveplayer.BasePresenter;
import liveplayer.NewsPlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * Base presenter for Obretro VOD playback. Subclasses supply loadSources; this class checks the
 * session, gets the token and item, looks up the service item and stores the resulting sources.
 */
abstract class BasePlayerPresenter extends BasePresenter {

    @NonNull
    private final PlayerItem itemInfoHolder;
    @NonNull
    private final AccountRepository catalogRepository;
    @NonNull
    private final ObretroRepository obretroRepository;
    @NonNull
    private final SessionStorage sessionStorage;
    @NonNull
    private PlayerPresenter activity;
    @NonNull
    private NewsPlayerView viewController;

    /**
     * Cast once in the constructor; the trailer flag, the item id and every loadSources call read
     * from it.
     */
    @NonNull
    private final ObretroVodItemInfo itemInfo;
    /**
     * Set by onItemLoaded; when it is non-null, onAttach goes straight to startPlayback(false)
     * instead of reloading.
     */
    @Nullable
    private ObretroVodItem currentItem;
    /**
     * Set only after SourcesObserver accepts a result, so getSourcesUrl returns null until then.
     */
    @Nullable
    private Sources sources;

    /**
     * Cached by loadSourcesForItem and overwritten on every ServiceItemObserver success; while
     * non-null, loadSourcesForItem skips the service lookup.
     */
    @Nullable
    private ServiceItem serviceItem;
    /**
     * Written on the main thread by storeAccessToken and read by requestSources; it is null until
     * a token has been fetched.
     */
    @Nullable
    private String accessToken;

    BasePlayerPresenter(@NonNull PlayerPresenter activity,
                        @NonNull PlayerItem itemInfoHolder) {
        super(activity);
        this.activity = activity;
        this.sessionStorage = AppServicesKt.getSessionStorage();
        this.catalogRepository = AppServicesKt.getAccountRepository();
        this.obretroRepository = AppServicesKt.getObretroRepository();
        this.viewController = this.activity.view;

        this.itemInfoHolder = itemInfoHolder;
        // The holder's info must be a ObretroVodItemInfo, or construction fails with
        // ClassCastException.
        this.itemInfo = (ObretroVodItemInfo) itemInfoHolder.getInfo();
    }

    /**
     * Wraps the current trailer flag in a Single so observePlaybackState can zip it with the
     * service lookup; being protected and non-final, a subclass can supply the flag another way.
     */
    @NonNull
    protected Single<Boolean> isTrailerObservable() {
        return Single.just(isTrailer());
    }


    // --- live-player-view ---

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void seekTo(long position) {
        isTrailer();
    }

    @Override
    public void onPauseRequested() {
        // Pauses only when a player exists and is playing; with no player, or one that is not
        // playing, the request does nothing.
        final LivePlayer player = activity.getPlayer();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onResumeRequested() {
        // Acts only on a paused player; if pause() returns false while the activity is
        // interactive, handleResumeFailure receives whether the user is not seeking.
        final LivePlayer player = activity.getPlayer();
        if (player != null && player.isPause()) {
            boolean pause = player.pause();
            boolean interactive = activity.isInteractive();
            if (!pause && interactive) {
                handleResumeFailure(!activity.isUserSeeking());
            }
        }
    }

    @Override
    public void clearSession() {
        // Marking the hints as shown makes later updateSettings calls stop pushing settings to the
        // view.
        sessionStorage.setObretroHintsShown();
    }


    @Override
    public void resumeIfAllowed() {
        final LivePlayer player = activity.getPlayer();
        // Proceeds when a player exists and either PiP is supported or the player is playing or
        // paused; the same failure handling as onResumeRequested follows.
        if (player != null
                && (PipSupport.isSupported(App.Companion.getInstance()) || player.isPlayingOrPause())) {
            final boolean interactive = activity.isInteractive();
            if (!player.pause() && interactive) {
                handleResumeFailure(!activity.isUserSeeking());
            }
        }
    }

    @Override
    public void updateSettings() {
        // Settings from createConfig reach the view only while the hints are not yet recorded as
        // shown.
        if (!sessionStorage.isObretroHintsShown()) {
            viewController.onSettingsUpdated(createConfig());
        }
    }

    @Override
    public final void checkAccess() {
        // The Boolean from the session check goes to onPlaybackAvailable; the method is final, so
        // every subclass shares this access flow.
        activity.subscribe(catalogRepository.checkSession(),
                new ConsumerSingleObserver<>(this::onPlaybackAvailable));
    }

    @Override
    @CallSuper
    public void pause() {
        super.pause();
        activity.pause();
    }

    @CallSuper
    @Override
    public void onAttach() {
        super.onAttach();

        // A loaded item means the sources chain already ran, so only the service check and play
        // are repeated; otherwise the full load starts.
        if (currentItem != null) {
            startPlayback(false);
        } else {
            startLoading();
        }
    }

    @Override
    @NonNull
    public PlayerItem getItem() {
        return itemInfoHolder;
    }


    // --- Internally ---

    @NonNull
    protected ObretroVodItemInfo getItemInfo() {
        return itemInfo;
    }

    protected boolean isTrailer() {
        return itemInfo.isTrailer();
    }


    // region - Load and play sources -

    @Override
    @CallSuper
    public void startLoading() {
        activity.subscribe(loadSourcesChain(), new SourcesObserver());
    }

    @NonNull
    private Single<PlaybackState> observePlaybackState() {

        // Both inputs must succeed, but observeServiceItem turns an empty or failed lookup into an
        // empty Option, so the service side never fails the zip; the Option's value becomes
        // PlaybackState.serviceItem.
        return Single
                .zip(isTrailerObservable(),
                        observeServiceItem(),
                        (isTrailer, entity) -> new PlaybackState(isTrailer, entity.getValue()));
    }

    @Nullable
    private String getStreamUrlForTrailer() {
        return getSourcesUrl();
    }

    @WorkerThread
    protected void onSourcesLoaded(@NonNull ObretroVodItem item) {
    }

    @Nullable
    private String getSourcesUrl() {
        // Returns null both when no sources are stored and when their URL is empty, so callers get
        // either a real URL or null.
        if (sources != null && !TextUtils.isEmpty(sources.getUrl())) {
            return sources.getUrl();
        }
        return null;
    }

    /**
     * Returns Unit because checkAccess hands it to ConsumerSingleObserver as the callback. With a
     * session, the service state decides between resumePlayback and the buy dialog with a
     * NextItemCommand; without one, authorization is shown with the same command.
     */
    private Unit onPlaybackAvailable(Boolean hasSession) {
        if (hasSession) {
            activity.subscribe(observePlaybackState(),
                    new ServiceItemObserver(
                            this::resumePlayback,
                            new NextItemCommand(itemInfoHolder)));
        } else {
            viewController.showAuthorization(new NextItemCommand(itemInfoHolder));
        }
        return Unit.INSTANCE;
    }

    private void startPlayback(boolean isReload) {

        // Passes no fallback, so a missing or inactive service item opens the buy dialog with
        // null; isReload selects both the ready and the error action.
        activity.subscribe(observePlaybackState(),
                new ServiceItemObserver(
                        () -> showLoading(isReload),
                        null,
                        (e) -> showPlaybackError(isReload, e)));
    }

    private void showLoading(boolean isReload) {
        // true calls applyScaleMode and false calls play on the activity.
        if (isReload) {
            activity.applyScaleMode();
        } else {
            activity.play();
        }
    }

    private void showPlaybackError(boolean isReload, Throwable e) throws Exception {
        // On error a reload stops playback, while a first start only pauses.
        if (isReload) {
            activity.stopPlayback();
        } else {
            activity.pause();
        }
    }

    private void resumePlayback() {
        activity.play(itemInfoHolder);
    }


    private boolean isSourcesValid(@NonNull Sources sources) {
        // Trailers pass whatever the URL; any other item needs a non-empty URL, or SourcesObserver
        // routes it to onError.
        return isTrailer() || !TextUtils.isEmpty(sources.getUrl());
    }

    // endregion


    // region - Load and save state -

    @CheckResult
    @NonNull
    protected abstract Single<Sources> loadSources(@NonNull ObretroVodItemInfo itemInfo,
                                                  @NonNull ObretroVodItem item,
                                                  @NonNull String token);

    @CheckResult
    @NonNull
    private Single<Sources> loadSourcesChain() {

        // Order matters: onItemLoaded runs on the main thread and sets currentItem before
        // requestSources reads it, and the switch back to io keeps onSourcesLoaded and the network
        // calls off the main thread. The token string is not used by loadVodItem; it reaches
        // loadSources only through accessToken. Any failure along the way ends in
        // SourcesObserver.onError.
        return catalogRepository
                .checkSession()
                .flatMap(this::tokenOrEmpty)
                .flatMap(this::loadVodItem)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::onItemLoaded)
                .observeOn(Schedulers.io())
                // callback
                .doOnSuccess(this::onSourcesLoaded)
                .flatMap(this::loadSourcesForItem)
                .flatMap(this::requestSources);
    }

    @UiThread
    @CallSuper
    protected void onItemLoaded(@NonNull ObretroVodItem item) {
        // Must happen before requestSources, which reads this field; a non-null value also tells
        // onAttach that loading is done.
        currentItem = item;

        // update item title and desc
        viewController.setTitle(item.getTitle());
        // The description is cleared here; a subclass can set its own after calling super.
        viewController.setDescription("");
    }

    /**
     * With free access the access token is fetched, and stored as accessToken on the way. Otherwise
     * an empty string is passed on and accessToken keeps its old value.
     */
    @CheckResult
    @NonNull
    private Single<String> tokenOrEmpty(boolean freeAccess) {
        if (freeAccess) {
            return fetchAccessToken();
        }
        return Single.just("");
    }


    @CheckResult
    @NonNull
    private Single<ObretroVodItem> loadSourcesForItem(@NonNull ObretroVodItem item) {
        // A service item cached by an earlier run or by ServiceItemObserver skips the lookup.
        if (serviceItem != null) {
            return Single.just(item);
        }

        // An empty Maybe, which is what trailers always get, makes toSingle fail; onErrorReturn
        // turns that and any other lookup error into an empty Option, so this step never fails the
        // chain. The Option's value is stored as is and the original item is passed on.
        return loadServiceItemOrEmpty()
                .toSingle()
                .map(BasePlayerPresenter::mapServiceItemResult)
                .onErrorReturn(BasePlayerPresenter::mapServiceItemFallback)
                .doOnSuccess(this::storeServiceItem)
                .map(i -> keepItem(item, i))
                .subscribeOn(Schedulers.io());
    }

    private static ObretroVodItem keepItem(ObretroVodItem item, Option<ServiceItem> ignored) throws Exception {
        return item;
    }

    private void storeServiceItem(Option<ServiceItem> value) throws Exception {

        serviceItem = value.getValue();
    }

    private static Option<ServiceItem> mapServiceItemFallback(Throwable ignored) throws Exception {
        return Option.Companion.empty();
    }

    private static Option<ServiceItem> mapServiceItemResult(ServiceItem value) throws Exception {
        return Option.Companion.of(value);
    }

    @CheckResult
    @NonNull
    private Maybe<ServiceItem> loadServiceItemOrEmpty() {
        // Trailers never query services here, so their cached serviceItem comes only from
        // ServiceItemObserver.
        if (isTrailer()) {
            return Maybe.empty();
        }
        return catalogRepository.observeServices();
    }

    @CheckResult
    @NonNull
    private Single<Option<ServiceItem>> observeServiceItem() {
        // Unlike loadServiceItemOrEmpty, this queries services for trailers too;
        // ServiceItemObserver checks the trailer flag before looking at the item.
        return catalogRepository.observeServices()
                .toSingle()
                .map(BasePlayerPresenter::mapServiceItem)
                .onErrorReturn(BasePlayerPresenter::mapServiceItemError);
    }

    private static Option<ServiceItem> mapServiceItemError(Throwable ignored) throws Exception {
        return Option.Companion.empty();
    }

    private static Option<ServiceItem> mapServiceItem(ServiceItem value) throws Exception {
        return Option.Companion.of(value);
    }


    /**
     * Reads currentItem set by onItemLoaded and accessToken set by fetchAccessToken, both earlier in
     * the same chain.
     */
    private SingleSource<Sources> requestSources(ObretroVodItem value) throws Exception {
        return loadSources(itemInfo, currentItem, accessToken);
    }

    private SingleSource<ObretroVodItem> loadVodItem(String token) throws Exception {
        // Only the item id from itemInfo goes into the request; the incoming token is not part of
        // it.
        return obretroRepository
                .getVodItem(itemInfo.getId());
    }

    @CheckResult
    @NonNull
    private Single<String> fetchAccessToken() {
        // Hops to the main thread to store the token, then returns to io so the following
        // loadVodItem does not run on the main thread.
        return Single.just(obretroRepository)
                .flatMap(ObretroRepository::getTokens)
                .map(Tokens::getAccessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::storeAccessToken)
                .observeOn(Schedulers.io());
    }

    private void storeAccessToken(String s) throws Exception {
        accessToken = s;
    }

    // endregion


    // region -

    @Nullable
    @Override
    @WorkerThread
    public String getStreamUrl() {
        // Both branches return the stored sources URL, so the result is null until SourcesObserver
        // has stored valid sources.
        if (isTrailer()) {
            return getStreamUrlForTrailer();
        } else {
            return getSourcesUrl();
        }
    }

    // endregion


    private class SourcesObserver extends CrashReportingSingleObserver<Sources> {

        @Override
        public void onError(@NonNull Throwable e) {
            // super.onError runs first, then the error view replaces the loading indicator.
            super.onError(e);
            viewController.showError();
            viewController.hideLoading();
        }

        @Override
        public void onSuccess(@NonNull Sources sources) {

            // Invalid sources go through onError so the user gets the retry prompt; only valid
            // sources are stored.
            if (!isSourcesValid(sources)) {
                onError(new IllegalArgumentException("playback is invalid! Probably, Play url is empty"));
                return;
            }

            BasePlayerPresenter.this.sources = sources;
            // The sources are stored before the scale mode is applied, so getStreamUrl already
            // returns the new URL from then on.
            activity.applyScaleMode();
        }
    }

    /**
     * Shared decision logic for checkAccess and startPlayback: trailers always run onReady, other
     * items need an active service item, and anything else shows the buy dialog with the given
     * fallback.
     */
    private final class ServiceItemObserver extends CrashReportingSingleObserver<PlaybackState> {

        @NonNull
        private final Runnable onReady;
        @Nullable
        private final BaseItem fallback;
        @Nullable
        private final Consumer<Throwable> onError;

        ServiceItemObserver(@NonNull Runnable onReady, @Nullable BaseItem fallback) {
            this(onReady, fallback, null);
        }

        ServiceItemObserver(@NonNull Runnable onReady,
                            @Nullable BaseItem fallback,
                            @Nullable Consumer<Throwable> onError) {
            this.onReady = onReady;
            this.fallback = fallback;
            this.onError = onError;
        }

        @Override
        public void onSuccess(@NonNull PlaybackState t) {
            viewController.hideLoading();

            final boolean isTrailer = t.trailer;
            final ServiceItem entity = t.serviceItem;

            // Stored even when null, so a later loadSourcesForItem with nothing cached queries
            // services again.
            serviceItem = entity;
            if (isTrailer) {
                onReady.run();
            } else if (entity != null) {
                // Only an entity whose status is on allows playback; an inactive or missing entity
                // leads to the same buy dialog.
                if (ServiceItemKt.isStatusOn(entity)) {
                    onReady.run();
                } else {
                    viewController.showBuyDialog(fallback);
                }
            } else {
                viewController.showBuyDialog(fallback);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            super.onError(e);
            viewController.hideLoading();
            viewController.showError(e);
            // The optional callback may throw, since Consumer.accept declares Exception; such a
            // failure is passed to super.onError instead of propagating.
            if (onError != null) {
                try {
                    onError.accept(e);
                } catch (Exception error) {
                    super.onError(error);
                }
            }
        }
    }

    /**
     * Immutable result of observePlaybackState's zip, holding the trailer flag and the possibly
     * absent service item.
     */
    private final class PlaybackState {
        final boolean trailer;
        @Nullable
        final ServiceItem serviceItem;

        PlaybackState(boolean trailer, @Nullable ServiceItem item) {
            this.trailer = trailer;
            this.serviceItem = item;
        }
    }
}
