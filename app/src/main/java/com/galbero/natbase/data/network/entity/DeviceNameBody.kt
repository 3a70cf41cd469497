/*
 * Request body carrying only the device name, sent under the deviceName key.
 */
package com.galbero.natbase.data.network.entity

data class DeviceNameBody(
    val deviceName: String
)
