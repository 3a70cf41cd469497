/*
 * Stored in the category table, keyed by id. As a filter it adds one parameter: for example, id
 * "7" gives category_id=7.
 */
package com.galbero.nat.obretro.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galbero.natbase.data.entity.DataParameter

/**
 * A catalogue category with the ids of the genres it offers (null when none: the list
 * converters store an empty list as null).
 */
@Entity(tableName = "category")
data class ObretroCategory(
    @PrimaryKey
    override val id: String,
    override val title: String,
    val genres: List<String>?,
    val supported: Boolean
) : FilterItem {
    override val params: List<DataParameter>
        get() = listOf(DataParameter("category_id", id))
}
