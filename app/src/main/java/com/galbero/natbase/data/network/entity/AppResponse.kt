/*
 * Generic HTTP reply wrapper holding the status, the parsed result, the error and the headers.
 */
package com.galbero.natbase.data.network.entity

import com.google.gson.annotations.SerializedName

import okhttp3.Headers

open class AppResponse<T> {
    var statusCode = STATUS_CODE_UNDEFINED
    /**
     * True for codes 200 to 299; the unset value of -1 reads false.
     */
    val success: Boolean
        get() = statusCode in STATUS_CODE_OK until 300
    /**
     * Accepts either "result" or "Result" as the key.
     */
    @SerializedName(value = "result", alternate = ["Result"])
    var result: T? = null
    var error: ResponseError? = null
    var headers: Headers? = null
}
