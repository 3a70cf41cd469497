/*
 * Turns a block's data parameters into a name-to-value map, and names the page and limit query
 * parameters.
 */
package com.galbero.natbase.data.network.entity

import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.DataParameter

const val HTTP_PARAM_PAGE = "page"
const val HTTP_PARAM_LIMIT = "limit"

fun Block?.getParamsMap() : Map<String,String>{
    return if (this == null) mapOf()
    else dataParameters.getParamsMap()
}

/**
 * Null or empty input gives an empty map; on duplicate names the last value wins.
 */
fun List<DataParameter>?.getParamsMap() : Map<String,String>{
    return if (this == null || this.isEmpty()) mapOf()
    else associate { it.name to it.value }
}
