package com.galbero.natbase.data.network.entity

/**
 * A reply whose result is a list.
 */
open class AppArrayResponse<T> : AppResponse<List<T>>()
