/*
 * Holds the partner access token and reports whether it is non-empty and not yet expired.
 */
package com.galbero.nat.obretro.data.entity

/**
 * The partner session; the access token is valid until expiresAt (epoch milliseconds).
 */
data class Tokens(
    val accessToken: String,
    val expiresAt: Long
) {
    val accessTokenValid: Boolean
        get() = accessToken.isNotEmpty() && System.currentTimeMillis() < expiresAt
}
