/*
 * Builds a player hint overlay from one of two layouts and keeps its recommendation badge and
 * player container in step with state held in fields. Each inflate, from the constructor or a show
 * call, replaces the whole child tree, looks its views up again and reapplies recommendedType and
 * channelSwitcherVisibility, so values set earlier survive a layout switch. Taps on the fake
 * toolbar area are passed to an optional HintToolbarClickListener.
 */
package com.galbero.natbase.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import ru.nat.ektb4.R;

public class LiveCommonHintView extends FrameLayout implements View.OnClickListener {

    /**
     * Optional; while null, toolbar taps are ignored.
     */
    private HintToolbarClickListener hintListener;

    public enum RecommendedType {
        NONE, FILM, SERIAL
    }

    private View playerContainer;
    private ImageView recommendationImage;
    private View recommendationArrowImage;
    private View recommendationArrowText;

    private int portraitLayout = R.layout.view_player_hint_common;
    private int landscapeLayout = R.layout.view_player_hint_common_land;
    /**
     * Holds a View visibility constant for player_container, kept here so it can be reapplied
     * after every re-inflation.
     */
    private int channelSwitcherVisibility = View.VISIBLE;
    /**
     * Defaults to FILM, so a fresh view shows the badge with the recommend icon.
     */
    private RecommendedType recommendedType = RecommendedType.FILM;

    public LiveCommonHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCommonHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, R.layout.view_player_hint_common);
    }

    private void inflateLayout(Context context, @LayoutRes int layoutRes) {
        int layoutId;

        // The current configuration overrides the argument: in landscape the landscape layout is
        // used whatever was passed, so showPortraitLayout called while the device is landscape
        // still yields the landscape layout.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = landscapeLayout;
        } else {
            layoutId = layoutRes;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the inflated root loses its XML layout params, and addView gives it
        // FrameLayout's default match-parent params instead.
        View layout = inflater.inflate(layoutId, null, false);

        layout.findViewById(R.id.fake_toolbar_click_area).setOnClickListener(this);
        Toolbar hintToolbar = layout.findViewById(R.id.toolbar_hint);

        addView(layout);

        // These lookups must follow each inflate, because the previous tree was removed and the
        // fields would otherwise point at detached views.
        playerContainer = layout.findViewById(R.id.player_container);
        recommendationImage = layout.findViewById(R.id.player_hint_recommendation);
        recommendationArrowImage = layout.findViewById(R.id.img_recommendation_arrow);
        recommendationArrowText = layout.findViewById(R.id.text_recommendation_arrow);

        updateRecommendation();
        updatePlayerContainer();
    }

    private void updatePlayerContainer() {
        playerContainer.setVisibility(channelSwitcherVisibility);
    }

    private void updateRecommendation() {
        // NONE hides the image, arrow and arrow text together; FILM and SERIAL show all three.
        int visibility = (recommendedType == RecommendedType.NONE) ? GONE : VISIBLE;

        recommendationImage.setVisibility(visibility);
        recommendationArrowText.setVisibility(visibility);
        recommendationArrowImage.setVisibility(visibility);

        // The icon is set even while hidden: SERIAL picks the episodes drawable, FILM and NONE the
        // recommend drawable.
        recommendationImage.setImageResource(recommendedType == RecommendedType.SERIAL ?
                R.drawable.ic_episodes :
                R.drawable.ic_recommend);
    }


    public void showLandscapeLayout() {
        // Clearing first keeps a single child; without it each switch would stack another layout
        // on top.
        removeAllViews();
        inflateLayout(getContext(), landscapeLayout);
    }

    public void showPortraitLayout() {
        removeAllViews();
        inflateLayout(getContext(), portraitLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the fake toolbar area registers this listener, and the id check keeps any other
        // view from firing the callback.
        if (v.getId() == R.id.fake_toolbar_click_area) {
            if(hintListener != null) {
                hintListener.onHintToolbarClick();
            }
        }
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE; applied now and stored for later inflates.
     */
    public void setChannelSwitcherVisibility(int visibility) {
        this.channelSwitcherVisibility = visibility;
        updatePlayerContainer();
    }

    public void setHintToolbarClickListener(HintToolbarClickListener listener) {
        this.hintListener = listener;
    }

    /**
     * Applied now and stored, so the choice is kept when the layout is rebuilt.
     */
    public void setRecommendedType(RecommendedType type) {
        this.recommendedType = type;
        updateRecommendation();
    }


    public interface HintToolbarClickListener {
        void onHintToolbarClick();
    }
}
