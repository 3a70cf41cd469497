/*
 * Gson request body with a token, package name and product id under capitalized JSON keys.
 */
package com.galbero.natbase.data.network.entity

import com.google.gson.annotations.SerializedName

data class ReceiptBody (
    @SerializedName("Token")
    val token: String,
    @SerializedName("PackageName")
    val packageName: String,
    @SerializedName("ProductId")
    val productId: String)
