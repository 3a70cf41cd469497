/*
 * Categories, genres, country and year filters all implement this, each mapping itself to request
 * parameters.
 */
package com.galbero.nat.obretro.data.entity

import com.galbero.natbase.data.entity.DataParameter

/**
 * One choice of a catalogue filter; params are the query parameters it adds to a video list request.
 */
interface FilterItem {
    val id: String
    val title: String
    val params: List<DataParameter>
}
