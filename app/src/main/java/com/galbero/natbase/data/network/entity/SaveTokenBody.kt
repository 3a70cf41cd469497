package com.galbero.natbase.data.network.entity

/**
 * Push target of this install: its client (advertising) id and its push token, null to remove.
 */
data class SaveTokenBody(
    val clientToken: String?,
    val pushToken: String?
)
