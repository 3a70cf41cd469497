/*
 * Email confirmation request body; the email is sent under the UserName key.
 */
package com.galbero.natbase.data.network.entity

import com.google.gson.annotations.SerializedName

data class ConfirmEmailBody(
    @SerializedName("IID")
    val iid: String,
    @SerializedName("UserName")
    val email: String,
    @SerializedName("Code")
    val code: String
)
