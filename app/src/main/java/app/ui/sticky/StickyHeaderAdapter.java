/*
 * StickyHeaderDecoration calls getHeaderId for each position. It creates and binds one holder per
 * header id, at the first position it needs for that id, and then reuses that holder.
 */
package app.ui.sticky;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter side of {@link StickyHeaderDecoration}: the list adapter also builds the day headers.
 * Written in Java, as the adapters override it with nullable and non-null parameters alike.
 * Items with equal header ids share one header; -1 means no header.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);

    long getHeaderId(int position);
}
