package com.galbero.natbase.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.concurrent.TimeUnit

/**
 * One programme of a channel. The server sends its start and end in epoch seconds.
 */
@Entity(tableName = "epg")
data class Epg(
    @PrimaryKey
    val id: String,
    val title: String,
    val startAtInSeconds: Long,
    val endAtInSeconds: Long
) {
    /** Start in epoch milliseconds. */
    val startAt: Long
        get() = TimeUnit.SECONDS.toMillis(startAtInSeconds)

    /** End in epoch milliseconds. */
    val endAt: Long
        get() = TimeUnit.SECONDS.toMillis(endAtInSeconds)

    /**
     * Whether the programme is on at the given time (epoch milliseconds).
     */
    fun playedAt(timeMillis: Long): Boolean = timeMillis in startAt until endAt
}
