/*
 * Request body holding only the iid value, sent under the iid key.
 */
package com.galbero.natbase.data.network.entity

data class IidBody (
    val iid: String
)
