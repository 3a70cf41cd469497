package com.galbero.natbase.data.entity

/**
 * The user's subscription state of a service: status "on", "suspend" or none.
 */
data class Indent(
    val status: String?
)
