/*
 * Room table row that Gson also fills from the API, keyed by id; the indent and product fields are
 * flattened into the same table's columns.
 */
package com.galbero.natbase.data.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "service_item")
data class ServiceItem(
    @PrimaryKey
    @SerializedName("Id")
    val id: String,
    @SerializedName("Code")
    val code: String,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Description")
    val description: String?,
    @SerializedName("Indent")
    @Embedded
    val indent: Indent?,
    @SerializedName("Product")
    @Embedded
    val product: Product
) {
    val hasIndent: Boolean
        get() = indent != null
}
