package com.galbero.natbase.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The device as the users service registered it; id is the iid tokens are issued for.
 */
data class RegisteredDevice(
    @SerializedName("Id")
    val id: String
)
