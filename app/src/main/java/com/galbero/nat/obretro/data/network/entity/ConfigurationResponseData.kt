package com.galbero.nat.obretro.data.network.entity

import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter

/**
 * The catalogue configuration; a missing section leaves the stored one as it is.
 */
class ConfigurationResponseData(
    val categories: List<ObretroCategory>?,
    val genres: List<ObretroGenre>?,
    val countryFilters: List<ObretroVideoCountryFilter>?,
    val yearFilters: List<ObretroVideoYearFilter>?
)
