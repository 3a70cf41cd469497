/*
 * Gson-mapped user record; @JvmOverloads gives Java a two-argument constructor, with vip
 * defaulting to false.
 */
package com.galbero.natbase.data.entity

import com.google.gson.annotations.SerializedName

data class UserInfo @JvmOverloads constructor(
    @SerializedName("Id")
    val id: String,
    @SerializedName("UserName")
    val userName: String,
    @SerializedName("VIP")
    val vip: Boolean = false
)
