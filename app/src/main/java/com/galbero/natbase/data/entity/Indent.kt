package com.galbero.natbase.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The user's subscription state of a service: status "on", "suspend" or none.
 */
data class Indent(
    @SerializedName("Status")
    val status: String?
)
