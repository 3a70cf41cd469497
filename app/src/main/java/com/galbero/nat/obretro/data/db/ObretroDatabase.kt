/*
 * A Room database holding the four filter entity tables, with list columns going through
 * Converters. With version 1 and no exported schema, changing an entity requires raising the
 * version and adding a migration; otherwise opening an existing database fails.
 */
package com.galbero.nat.obretro.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.catalog.storage.CategoryDao
import app.catalog.storage.GenreDao
import app.catalog.storage.VideoCountryFilterDao
import app.catalog.storage.VideoYearFilterDao
import app.data.local.Converters
import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter

/**
 * The partner catalogue's configuration: categories, genres, country and year filters.
 */
@Database(
    entities = [ObretroCategory::class, ObretroGenre::class, ObretroVideoCountryFilter::class, ObretroVideoYearFilter::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class ObretroDatabase : RoomDatabase() {
    /**
     * Room generates the implementation behind each DAO getter.
     */
    abstract fun getCategoryDao(): CategoryDao
    abstract fun getGenreDao(): GenreDao
    abstract fun getVideoCountyFilterDao(): VideoCountryFilterDao
    abstract fun getVideoYearFilterDao(): VideoYearFilterDao
}
