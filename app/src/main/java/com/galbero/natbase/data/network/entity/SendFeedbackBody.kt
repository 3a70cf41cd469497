/*
 * Gson request body pairing a title and a description under capitalized JSON keys.
 */
package com.galbero.natbase.data.network.entity

import com.google.gson.annotations.SerializedName

data class SendFeedbackBody (
    @SerializedName("Title")
    val title: String,
    @SerializedName("Description")
    val description: String)
