/*
 * Shows touch gesture hints: a tap-to-zoom view plus left and right tap containers whose presence
 * depends on tapToScroll. Each inflate rebuilds the child tree and calls updateLayout, which
 * toggles the side containers and moves the zoom hint's top margin, so the flag set through
 * setTapToScrollVisible carries over layout switches.
 */
package com.galbero.natbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import ru.nat.ektb4.R;

public class LiveTouchHintView extends FrameLayout {

    private View tapToZoomView;
    private View tapLeftContainer;
    private View tapRightContainer;
    /**
     * Both orientation fields name the same resource, so either show call rebuilds an identical
     * tree and mainly reapplies tapToScroll.
     */
    private int portraitLayout = R.layout.view_player_hint_touch;
    private int landscapeLayout = R.layout.view_player_hint_touch;
    /**
     * Defaults to true: side containers visible and no extra top margin on the zoom hint.
     */
    private boolean tapToScroll = true;

    public LiveTouchHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveTouchHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, R.layout.view_player_hint_touch);
    }

    private void inflateLayout(Context context, @LayoutRes int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(layoutRes, null, false);
        addView(layout);

        tapToZoomView = layout.findViewById(R.id.tap_to_zoom);
        tapLeftContainer = layout.findViewById(R.id.tap_left_container);
        tapRightContainer = layout.findViewById(R.id.tap_right_container);

        updateLayout();
    }

    private void updateLayout() {
        // With the side hints shown the zoom hint sits at padding_none; when they are hidden it
        // moves down by player_scale_hint_margin_top.
        int verticalMarginId = tapToScroll ?
                R.dimen.padding_none :
                R.dimen.player_scale_hint_margin_top;

        int visibility = tapToScroll ? VISIBLE : GONE;

        tapLeftContainer.setVisibility(visibility);
        tapRightContainer.setVisibility(visibility);

        int verticalMargin = getResources().getDimensionPixelSize(verticalMarginId);
        // The cast needs the zoom view's parent to give it margin params; the later
        // setLayoutParams call is what makes the changed margin take effect in a new layout pass.
        MarginLayoutParams params = (MarginLayoutParams) tapToZoomView.getLayoutParams();
        params.topMargin = verticalMargin;

        tapToZoomView.setLayoutParams(params);
    }

    public void showLandscapeLayout() {
        removeAllViews();
        inflateLayout(getContext(), landscapeLayout);
    }

    public void showPortraitLayout() {
        removeAllViews();
        inflateLayout(getContext(), portraitLayout);
    }

    public void setTapToScrollVisible(boolean visible) {
        tapToScroll = visible;
        updateLayout();
    }
}
