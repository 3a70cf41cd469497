package com.galbero.natbase.data.network.entity

/**
 * The error part of a reply.
 */
class ResponseError(val code: Int?, val message: String?)
