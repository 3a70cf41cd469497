/*
 * Plays a single movie or its trailer. loadSources picks the id to request, the trailer id for
 * trailers or the item id otherwise, and fetches sources for it from the Obretro repository; the
 * token argument is not used. createConfig builds fixed settings: fullscreen, switcher hidden, no
 * time bar, subtitles or hints, with system PiP depending on the device and a resource flag.
 * applyConfig pushes those settings to the view.
 */
package player.vod;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import app.core.AppServicesKt;
import app.data.ResourceProvider;
import app.obretro.ObretroRepository;

import com.galbero.nat.obretro.data.entity.ObretroVodItem;
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo;
import com.galbero.nat.obretro.data.entity.Sources;
import com.galbero.natbase.App;
import com.galbero.natbase.ui.activity.player.PlayerItem;
import com.galbero.natbase.ui.activity.player.PlayerPresenter;
import com.galbero.natbase.ui.view.LiveCommonHintView;

import io.reactivex.Single;

import liveplayer.NewsPlayerView;
import liveplayer.PlayerLayout;
import liveplayer.PlayerSettings;

import ru.nat.ektb4.R;

public class MoviePresenter extends BasePlayerPresenter {

    @NonNull
    private NewsPlayerView playerController;
    @NonNull
    private final ObretroRepository sourceRepository;
    /**
     * Read only for the pip_enabled boolean in createConfig.
     */
    @NonNull
    private final ResourceProvider featureFlags;

    public MoviePresenter(@NonNull PlayerPresenter activity,
                          @NonNull PlayerItem itemInfoHolder) {
        super(activity, itemInfoHolder);

        this.sourceRepository = AppServicesKt.getObretroRepository();
        this.featureFlags = AppServicesKt.getResourceProvider();
        this.playerController = activity.view;
    }


    // region - Activity -

    @Override
    public void onResume() {
        /* no-op */
    }

    @Override
    public void close() {
        playerController.close();
    }

    // endregion


    // region - Player settings -

    @NonNull
    @Override
    public PlayerSettings createConfig() {
        // System PiP needs API 26 (O) or newer, the platform picture-in-picture feature and a true
        // pip_enabled resource; because of short-circuiting, the package manager is queried only
        // on O and later. setPipEnabled below is set to true regardless.
        boolean hasSystemPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && App.Companion.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && featureFlags.getBoolean2(R.bool.pip_enabled);

        PlayerSettings config = new PlayerSettings();
        config.setPipEnabled(true);
        config.setHintStyle(LiveCommonHintView.RecommendedType.NONE);
        PlayerLayout layout = new PlayerLayout();
        layout.setSwitcherVisibility(View.GONE);
        config.setLayout(layout);
        config.setTimeBar(false);
        config.setSubtitles(false);
        config.setFullscreen(true);
        config.setHasSystemPip(hasSystemPip);
        return config;
    }

    @Override
    public void applyConfig() {
        playerController.applySettings(createConfig());
    }

    // endregion


    // region - Load and play sources -

    @CheckResult
    @NonNull
    @Override
    protected Single<Sources> loadSources(@NonNull ObretroVodItemInfo itemInfo,
                                          @NonNull ObretroVodItem item,
                                          @NonNull String token) {
        // The chosen id is the only input to getSources; itemInfo and token are not used.
        return Single.just(item).map(this::getPlaybackId)
                .flatMap(sourceRepository::getSources);
    }

    private String getPlaybackId(ObretroVodItem value) throws Exception {
        // The trailer flag comes from the base class's itemInfo and does not change for the
        // lifetime of the presenter.
        if (isTrailer()) {
            return value.getTrailerId();
        }

        return value.getId();
    }

    // endregion
}
