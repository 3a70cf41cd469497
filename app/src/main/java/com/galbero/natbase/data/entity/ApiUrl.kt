package com.galbero.natbase.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One service's base address, by service name ("live", "news", "users"...). DatabaseUrlSource
 * reads this table before its built-in addresses.
 */
@Entity(tableName = "api_url")
data class ApiUrl(
    @PrimaryKey
    val name: String,
    val urlString: String
)
