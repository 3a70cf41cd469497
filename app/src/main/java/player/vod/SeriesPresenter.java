/*
 * Plays one episode of a series, or the series trailer, and tracks its neighbouring episodes. When
 * the base chain loads the item, onItemLoaded resolves the season and episode numbers from
 * itemInfo, records the previous and next episode with their seasons, sets a season and episode
 * caption and reapplies the settings. loadSources resolves the same season and episode again to
 * fetch that episode's sources. playPrevious, playNext and close hand the stored neighbours to the
 * activity, and createConfig turns their presence into two settings. For a trailer, only the first
 * season is selected and the sources for the trailer id are loaded.
 */
package player.vod;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.core.AppServicesKt;
import app.data.ResourceProvider;
import app.obretro.ObretroRepository;

import com.galbero.nat.obretro.data.entity.ObretroEpisode;
import com.galbero.nat.obretro.data.entity.ObretroVodItem;
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo;
import com.galbero.nat.obretro.data.entity.ObretroVodSeason;
import com.galbero.nat.obretro.data.entity.Sources;
import com.galbero.natbase.App;
import com.galbero.natbase.ui.activity.player.PlayerItem;
import com.galbero.natbase.ui.activity.player.PlayerPresenter;
import com.galbero.natbase.ui.view.LiveCommonHintView;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import kotlin.Pair;

import liveplayer.NewsPlayerView;
import liveplayer.PlayerLayout;
import liveplayer.PlayerSettings;

import ru.nat.ektb4.R;

public class SeriesPresenter extends BasePlayerPresenter {

    @NonNull
    private PlayerPresenter activity;
    @NonNull
    private NewsPlayerView playerController;

    @NonNull
    private final ObretroRepository sourceRepository;
    @NonNull
    private final ResourceProvider featureFlags;
    /**
     * Same cast as the base class's itemInfo, read by close and loadSources's callers.
     */
    @NonNull
    private final ObretroVodItemInfo itemInfo;

    /**
     * previousSeason and previousEpisode are set together from findPreviousEpisodeWithSeason, and
     * nextSeason and nextEpisode together from findNextEpisodeWithSeason; each pair is cleared
     * together when no neighbour is found. They are only filled for non-trailers.
     */
    @Nullable
    private ObretroVodSeason previousSeason;
    @Nullable
    private ObretroEpisode previousEpisode;
    @Nullable
    private ObretroVodSeason nextSeason;
    @Nullable
    private ObretroEpisode nextEpisode;
    /**
     * Set on every item load, to the first season for trailers; while non-null, onResume disables
     * the controls and shows this season.
     */
    @Nullable
    private ObretroVodSeason selectedSeason;

    public SeriesPresenter(@NonNull PlayerPresenter activity,
                           @NonNull PlayerItem itemHolder) {
        super(activity, itemHolder);

        this.activity = activity;

        this.itemInfo = (ObretroVodItemInfo) itemHolder.getInfo();
        this.sourceRepository = AppServicesKt.getObretroRepository();
        this.featureFlags = AppServicesKt.getResourceProvider();
        this.playerController = this.activity.view;
    }

    // region - Activity -

    @Override
    public void onResume() {

        if (selectedSeason != null) {
            playerController.setControlsEnabled(false);
            playerController.showObretroSeason(selectedSeason);
        }
    }

    @Override
    public void playPrevious() {

        // Both halves of the pair are required; with no previous neighbour nothing happens.
        if (previousSeason != null && previousEpisode != null) {
            activity.playEpisode(getItemInfo(), previousSeason, previousEpisode);
        }
    }

    @Override
    public void playNext() {

        if (nextSeason != null && nextEpisode != null) {
            activity.playEpisode(getItemInfo(), nextSeason, nextEpisode);
        }
    }

    @Override
    @SuppressLint("Range")
    public void close() {

        // Moves on to the next episode only when a season is selected, the current episode number
        // is positive and a next episode exists; otherwise the player closes. For example, episode
        // 3 of season 1 with an episode 4 calls playEpisode with season 1 and episode 4. Trailers
        // never set the next pair, so they always close.
        if (selectedSeason == null
                || itemInfo.getEpisodeNumber() == null
                || itemInfo.getEpisodeNumber() <= 0
                || nextSeason == null
                || nextEpisode == null) {

            playerController.close();
        } else {
            activity.playEpisode(itemInfo, nextSeason, nextEpisode);
        }
    }

    // endregion


    // region - Player settings -

    @NonNull
    @Override
    public PlayerSettings createConfig() {

        // Trailers report neither neighbour, even if the fields were filled.
        final boolean hasPrevious = !isTrailer()
                && previousSeason != null
                && previousEpisode != null;

        final boolean hasNext = !isTrailer()
                && nextSeason != null
                && nextEpisode != null;
        boolean hasSystemPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && App.Companion.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && featureFlags.getBoolean2(R.bool.pip_enabled);

        PlayerSettings config = new PlayerSettings();
        config.setPipEnabled(true);
        // Uses the SERIAL hint style, where MoviePresenter uses NONE; the rest matches the movie
        // settings apart from the two neighbour flags.
        config.setHintStyle(LiveCommonHintView.RecommendedType.SERIAL);
        PlayerLayout layout = new PlayerLayout();
        layout.setSwitcherVisibility(View.GONE);
        config.setLayout(layout);
        config.setTimeBar(false);
        config.setSubtitles(false);
        config.setFullscreen(true);
        config.setHasSystemPip(hasSystemPip);
        // hasPrevious feeds setLockedOrientation and hasNext feeds setChromeVisible.
        config.setLockedOrientation(hasPrevious);
        config.setChromeVisible(hasNext);
        return config;
    }

    @Override
    public void applyConfig() {
        playerController.applySettings(createConfig());
    }

    // endregion


    // region - Load and play/save state -

    @NonNull
    @Override
    protected Single<Sources> loadSources(@NonNull ObretroVodItemInfo itemInfo,
                                          @NonNull ObretroVodItem item,
                                          @NonNull String token) {
        // Trailers request sources for the trailer id and skip any season or episode lookup.
        if (isTrailer()) {
            return Single.just(item)
                    .map(ObretroVodItem::getTrailerId)
                    .flatMap(this::loadTrailerSources);
        }

        final int seasonNumber = itemInfo.getSeasonNumber();
        final int episodeNumber = itemInfo.getEpisodeNumber();

        // Season, then episode, are resolved by number from the loaded item, and that episode's id
        // is the one whose sources are requested; a null season or episode makes RxJava's map fail
        // the chain, which ends in SourcesObserver.onError. The token is not used.
        return Single.just(item)
                .map(i -> getSeason(seasonNumber, i))
                .map(i -> getEpisode(episodeNumber, i))
                .map(ObretroEpisode::getId)
                .flatMap(sourceRepository::getSources);
    }

    private SingleSource<Sources> loadTrailerSources(String id) throws Exception {
        return sourceRepository.getSources(id);
    }

    private static ObretroVodSeason getSeason(int seasonNumber, ObretroVodItem item) throws Exception {
        return item.getSeason(seasonNumber);
    }

    private static ObretroEpisode getEpisode(int episodeNumber, ObretroVodSeason season) throws Exception {
        return season.getEpisode(episodeNumber);
    }

    @UiThread
    @Override
    protected void onItemLoaded(@NonNull ObretroVodItem item) {
        // Calling super first sets currentItem and the title; the description it clears is
        // replaced below for non-trailers.
        super.onItemLoaded(item);

        final ObretroVodItemInfo itemInfo = getItemInfo();
        Pair<ObretroVodSeason, ObretroEpisode> pair = null;

        if (isTrailer()) {
            playerController.setDescription("");
            // Trailers select the first season and leave the neighbour fields untouched.
            selectedSeason = item.getFirstSeason();
        } else {
            final int seasonNumber = itemInfo.getSeasonNumber();
            final int episodeNumber = itemInfo.getEpisodeNumber();

            selectedSeason = item.getSeason(seasonNumber);

            final ObretroEpisode episode = selectedSeason == null
                    ? null
                    : selectedSeason.getEpisode(episodeNumber);

            // Throwing inside the chain's doOnSuccess fails the load, so a missing season or
            // episode reaches SourcesObserver.onError before any sources are requested.
            if (episode == null) {
                throw new IllegalStateException("Episode is null");
            }

            // A null pair means there is no neighbour in that direction, and both fields of that
            // pair are cleared.
            pair = item.findPreviousEpisodeWithSeason(selectedSeason, episode);
            previousSeason = pair == null ? null : pair.getFirst();
            previousEpisode = pair == null ? null : pair.getSecond();

            pair = item.findNextEpisodeWithSeason(selectedSeason, episode);
            nextSeason = pair == null ? null : pair.getFirst();
            nextEpisode = pair == null ? null : pair.getSecond();

            // The caption is filled with the season number, then the episode number, for example 2
            // and 5 for season 2, episode 5.
            playerController.setDescription(
                    featureFlags.getString(R.string.season_episode_caption,
                            seasonNumber, episodeNumber)
            );

            // Reapplied here because createConfig depends on the neighbours that were just found.
            playerController.applySettings(createConfig());
        }
    }

    @WorkerThread
    @Override
    protected void onSourcesLoaded(@NonNull ObretroVodItem item) { }

    // endregion
}
