/*
 * A year-range filter row that adds two parameters. For example, from 1990 to 1999 gives
 * year_from=1990 and year_to=1999.
 */
package com.galbero.nat.obretro.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galbero.natbase.data.entity.DataParameter

/**
 * A range of production years, from and to inclusive.
 */
@Entity(tableName = "video_year_filter")
data class ObretroVideoYearFilter(
    @PrimaryKey
    override val id: String,
    override val title: String,
    val from: Int,
    val to: Int
) : FilterItem {
    override val params: List<DataParameter>
        get() = listOf(DataParameter("year_from", from.toString()), DataParameter("year_to", to.toString()))
}
