/*
 * A country filter row keyed by id; it adds country_id set to the id, and supported is stored
 * alongside.
 */
package com.galbero.nat.obretro.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galbero.natbase.data.entity.DataParameter

@Entity(tableName = "video_country_filter")
data class ObretroVideoCountryFilter(
    @PrimaryKey
    override val id: String,
    override val title: String,
    val supported: Boolean
) : FilterItem {
    override val params: List<DataParameter>
        get() = listOf(DataParameter("country_id", id))
}
