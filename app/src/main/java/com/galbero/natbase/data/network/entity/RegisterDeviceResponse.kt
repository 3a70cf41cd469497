/*
 * Extends the user reply with the registered device and a token; each is null when the reply lacks
 * it.
 */
package com.galbero.natbase.data.network.entity

import com.galbero.natbase.data.entity.RegisteredDevice
import com.galbero.natbase.data.entity.UserInfo
import com.google.gson.annotations.SerializedName

/**
 * Reply of device registration and e-mail confirmation: the user, the device and a new token.
 */
class RegisterDeviceResponse : AppResponse<UserInfo>() {
    /**
     * Gson accepts either the lower-case or the capitalised key.
     */
    @SerializedName(value = "device", alternate = ["Device"])
    var device: RegisteredDevice? = null
    @SerializedName(value = "token", alternate = ["Token"])
    var token: String? = null
}
