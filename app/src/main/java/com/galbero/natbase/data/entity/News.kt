/*
 * Room entity for a news item, plus the shared date format for headers. The item's time is a
 * single epoch-millisecond value, read back both as timestamp and as a Date.
 */
package com.galbero.natbase.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date format of news headers.
 */
val NEWS_DATE_FORMAT = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

/**
 * A news item; dateTimeUnix (epoch milliseconds) is stored as the timestamp column.
 */
@Entity(tableName = "news")
data class News(
    @PrimaryKey
    val id: String,
    val active: Boolean,
    val name: String,
    val announce: String?,
    val description: String?,
    val imageLink: String?,
    val videoLink: String?,
    @ColumnInfo(name = "timestamp")
    val dateTimeUnix: Long
) {
    // Same value as dateTimeUnix, exposed under the column's name.
    val timestamp: Long
        get() = dateTimeUnix

    // Builds a new Date on every read, so callers may keep or change it.
    val date: Date
        get() = Date(dateTimeUnix)
}
