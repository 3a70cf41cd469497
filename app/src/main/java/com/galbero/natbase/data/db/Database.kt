/*
 * Declares the Room database behind natbase.db, with seven entity tables and one DAO accessor for
 * each. App builds the single instance and passes it to the URL source and the repositories.
 * Converters supplies the column conversions for fields Room cannot store directly, such as
 * Block's parameter list and Channel's provider list.
 */
package com.galbero.natbase.data.db

import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.data.local.ApiUrlDao
import app.data.local.BlockDao
import app.data.local.ChannelDao
import app.data.local.Converters
import app.data.local.DescriptionDao
import app.data.local.EpgDao
import app.data.local.NewsDao
import app.data.local.ServiceItemDao
import com.galbero.natbase.data.entity.ApiUrl
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.ServiceItem

/**
 * The app's content store: service addresses, blocks, channels, EPG, news, services and texts.
 */
@androidx.room.Database(
    entities = [ApiUrl::class, Block::class, Channel::class, Epg::class, News::class, ServiceItem::class, Description::class],
    version = 1,
    exportSchema = false
)
/**
 * At version 1 with no exported schema, changing any entity needs a version bump and a migration,
 * or Room fails when the file opens.
 */
@TypeConverters(Converters::class)
abstract class Database : RoomDatabase() {
    abstract fun getApiUrlsDao(): ApiUrlDao
    abstract fun getBlockDao(): BlockDao
    abstract fun getChannelDao(): ChannelDao
    abstract fun getEpgDao(): EpgDao
    abstract fun getNewsDao(): NewsDao
    abstract fun getServiceItemDao(): ServiceItemDao
    abstract fun getDescriptionDao(): DescriptionDao
}
