/*
 * Keeps a nullable mutable copy of the rows a RecyclerView shows, and pairs each change with the
 * matching notify call so only the touched rows update. updateItem, updateItemWithPayload and
 * removeItem find the row with indexOf, so they depend on T's equals. Binding reads each row
 * through getItem and passes it to a BaseViewHolder, with the payload overload going to
 * bindPayloads.
 */
package app.epg.ui

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T>(items: List<T>? = null) :
    RecyclerView.Adapter<BaseViewHolder<T>>() {

    /**
     * A null list and an empty list both give zero rows, and toMutableList copies the list so
     * later edits by the caller do not reach the adapter.
     */
    private var items: MutableList<T>? = items?.toMutableList()

    override fun getItemCount(): Int = items?.size ?: 0

    fun clear() {
        items = null
        notifyDataSetChanged()
    }

    fun replaceItem(index: Int, item: T) {
        if ((items?.size ?: 0) > index) {
            items?.set(index, item)
            notifyItemChanged(index)
        }
    }

    fun addItems(newItems: List<T>) {
        if (items == null) {
            items = mutableListOf()
        }
        // The size is read before addAll so the inserted range starts at the old end: 5 rows plus
        // 3 new ones notifies positions 5 to 7.
        val prevItemCount = items!!.size
        val insertCount = newItems.size
        items!!.addAll(newItems)
        notifyItemRangeInserted(prevItemCount, insertCount)
    }

    fun updateItem(item: T) {
        val position = items?.indexOf(item) ?: -1
        if (position >= 0) {
            items?.set(position, item)
            notifyItemChanged(position)
        }
    }

    fun updateItemWithPayload(item: T, payload: Any) {
        // The stored element is not replaced here, so the holder rebinds the existing item with
        // the payload.
        val position = items?.indexOf(item) ?: -1
        if (position >= 0) {
            notifyItemChanged(position, payload)
        }
    }

    fun removeItem(item: T) {
        val position = items?.indexOf(item) ?: -1
        if (position >= 0) {
            items?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun setItems(items: List<T>?) {
        this.items = items?.toMutableList()
        notifyDataSetChanged()
    }

    open fun getItem(position: Int): T? {
        return items?.get(position)
    }

    protected fun getItems(): MutableList<T>? {
        return items
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        val item = getItem(position)!!
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)!!
        holder.bindPayloads(item, payloads)
    }

}
