package com.galbero.nat.obretro.data.network.entity

/**
 * The partner API's reply: status "ok" with data, or an error message.
 */
class ObretroResponse<T>(val status: String?, val message: String?, val data: T?)
