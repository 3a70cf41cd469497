package com.galbero.natbase.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A live channel; liveUrl is its stream, providers the stream providers it can be played with.
 */
@Entity(tableName = "channel")
data class Channel(
    @PrimaryKey
    val id: String,
    val title: String,
    val number: Int,
    val imageUrl: String?,
    val screenshotUrl: String?,
    val liveUrl: String?,
    val providers: List<String>
)
