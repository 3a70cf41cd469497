package com.galbero.natbase.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The store product a service is bought as.
 */
data class Product(
    @SerializedName("ProductId")
    val productId: String
)
