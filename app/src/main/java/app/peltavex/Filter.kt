/*
 * Groups a filter id, its selectable items and the mutable current choice, and exposes that
 * choice's title.
 */
package app.peltavex

import com.galbero.nat.obretro.data.entity.FilterItem

class Filter(
        val id: String,
        val items: List<FilterItem>,
        var currentItem: FilterItem
) {

    val currentTitle: String
        get() = currentItem.title
}
