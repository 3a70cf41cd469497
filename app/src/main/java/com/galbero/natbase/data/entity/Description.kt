package com.galbero.natbase.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A named text of the app (NewsFooter, AboutDescription, SubscriptionTitle...).
 */
@Entity(tableName = "description")
data class Description(
    @PrimaryKey
    val name: String,
    val value: String
)
