/*
 * Status code constants for response handling; -1 marks a code that has not been set.
 */
@file:JvmName("EntityUtilKt")

package com.galbero.natbase.data.network.entity

import retrofit2.Response

const val STATUS_CODE_UNDEFINED = -1
const val STATUS_CODE_OK = 200
const val STATUS_CODE_CREATED = 201
const val STATUS_CODE_ACCEPTED = 202
const val STATUS_CODE_ERROR_PAYMENT_REQUIRED = 402
const val STATUS_CODE_ERROR_FORBIDDEN = 403
const val STATUS_CODE_ERROR_CONFLICT = 409
const val STATUS_CODE_UNAUTHORIZED = 401

/**
 * True when the Retrofit response carries a parsed body.
 */
val Response<*>.hasBody: Boolean
    get() = this.body() != null
