/*
 * Hosts one child inflated from a portrait or landscape layout resource taken from XML attributes
 * or setters. The constructor reads layout_portrait and layout_landscape from the attribute set
 * and inflates the portrait one; the two show methods swap the child, falling back to the portrait
 * resource when the requested one is unset. When neither resolves, the layout stays empty and an
 * error is logged.
 */
package com.galbero.natbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import com.galbero.natbase.R;

public class OrientationLayout extends FrameLayout {

    private int portraitLayoutRes;
    private int landscapeLayoutRes;

    public OrientationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 counts as invalid, so the portrait resource read from attrs is inflated.
        inflateLayout(-1, attrs, context);
    }

    /**
     * Zero, the default for unset fields and for getResourceId, and negative sentinels both count
     * as invalid.
     */
    private boolean isInvalidLayout(int layoutRes) {
        return layoutRes <=  0;
    }

    private void inflateLayout(@LayoutRes int layoutRes, AttributeSet attrs, Context context) {
        // Attributes are read only when attrs is non-null; the show calls pass null, so they reuse
        // values stored at construction or by the setters.
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.OrientationLayout
            );

            if (attrArray.hasValue(R.styleable.OrientationLayout_layout_portrait)) {
                setLayoutPortrait(
                        attrArray.getResourceId(
                                R.styleable.OrientationLayout_layout_portrait,
                                0
                        )
                );
            }

            if (attrArray.hasValue(R.styleable.OrientationLayout_layout_landscape)) {
                setLayoutLandscape(
                        attrArray.getResourceId(
                                R.styleable.OrientationLayout_layout_landscape,
                                0
                        )
                );
            }

            // recycle returns the TypedArray to a shared pool; it must not be touched after this.
            attrArray.recycle();
        }

        // Example: with landscapeLayoutRes never set, so 0, showLandscapeLayout inflates the
        // portrait layout instead.
        if (isInvalidLayout(layoutRes)) {
            layoutRes = portraitLayoutRes;
        }

        if (isInvalidLayout(layoutRes)) {
            Log.e("11111", " Error layout resource input: " + layoutRes);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Using this as root with attach false lets the XML root's layout params be built for a
        // FrameLayout, while addView attaches the child exactly once.
        View layout = inflater.inflate(layoutRes, this, false);
        addView(layout);
    }


    public void showLandscapeLayout() {
        removeAllViews();
        inflateLayout(landscapeLayoutRes, null, getContext());
    }

    public void showPortraitLayout() {
        removeAllViews();
        inflateLayout(portraitLayoutRes, null, getContext());
    }

    /**
     * Only stores the value; it takes effect on the next show call.
     */
    public void setLayoutLandscape(@LayoutRes int landscapeLayoutRes) {
        this.landscapeLayoutRes = landscapeLayoutRes;
    }

    public void setLayoutPortrait(@LayoutRes int portraitLayoutRes) {
        this.portraitLayoutRes = portraitLayoutRes;
    }
}
