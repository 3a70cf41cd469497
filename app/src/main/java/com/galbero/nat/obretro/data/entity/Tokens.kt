package com.galbero.nat.obretro.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The partner session; the access token is valid until expiresAt (epoch seconds).
 */
data class Tokens(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_at")
    val expiresAt: Long
) {
    val accessTokenValid: Boolean
        get() = accessToken.isNotEmpty() && System.currentTimeMillis() / 1000 < expiresAt
}
