package com.galbero.natbase.data.entity

/**
 * The store product a service is bought as.
 */
data class Product(
    val productId: String
)
