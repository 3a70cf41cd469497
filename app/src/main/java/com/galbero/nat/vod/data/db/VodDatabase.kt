/*
 * Room database for locally kept VodItem and VodEpisode rows, reached through its two DAOs. App
 * builds the single instance and hands it to the local VOD store.
 */
package com.galbero.nat.vod.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.data.local.Converters
import app.vod.data.ItemListDao
import app.vod.data.VodItemDao
import vod.VodEpisode
import vod.VodItem

/**
 * Own VOD items and episodes kept on the device.
 */
@Database(entities = [VodItem::class, VodEpisode::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class VodDatabase : RoomDatabase() {
    /**
     * Room generates both accessor bodies, so instances must come from Room.databaseBuilder, as
     * App does.
     */
    abstract fun downloadDao(): VodItemDao
    abstract fun vodDao(): ItemListDao
}
