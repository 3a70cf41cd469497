/*
 * Holds the Epg lists by channel id, filled in by NearEpgResponseDeserializer.
 */
package com.galbero.natbase.data.network.entity

import com.galbero.natbase.data.entity.Epg

class NearEpgResponseResult(val epgByChannel: MutableMap<String, List<Epg>>)
