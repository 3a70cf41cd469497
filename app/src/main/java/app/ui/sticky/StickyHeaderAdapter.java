package app.ui.sticky;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter side of {@link StickyHeaderDecoration}: the list adapter also builds the day headers.
 * Written in Java, as the adapters override it with nullable and non-null parameters alike.
 * a creates a header holder, b binds it for the item at a position, c gives the header id of the
 * item at a position (items with equal ids share one header; -1 means no header).
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    T a(ViewGroup parent);

    void b(T holder, int position);

    long c(int position);
}
