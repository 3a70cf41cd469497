/*
 * A filter choice with a caller-supplied title, no request parameters and the fixed id "id_empty".
 */
package app.peltavex

import com.galbero.nat.obretro.data.entity.FilterItem
import com.galbero.natbase.data.entity.DataParameter

class EmptyFilterItem(override val title: String) : FilterItem {
    override val params = listOf<DataParameter>()
    override val id = "id_empty"
}
