package com.galbero.natbase.data.entity

/**
 * The device as the users service registered it; id is the iid tokens are issued for.
 */
data class RegisteredDevice(
    val id: String
)
