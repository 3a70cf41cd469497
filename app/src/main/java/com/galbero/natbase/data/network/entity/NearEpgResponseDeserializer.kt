/*
 * Gson adapter that turns a JSON object keyed by channel id into a map from each channel id to its
 * parsed Epg list.
 */
package com.galbero.natbase.data.network.entity

import com.galbero.natbase.data.entity.Epg
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class NearEpgResponseDeserializer : JsonDeserializer<NearEpgResponseResult> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NearEpgResponseResult {
        // The TypeToken keeps the generic List<Epg> type, so the context knows to build Epg
        // elements.
        val epgListType = object : TypeToken<List<Epg>>() {}.type
        val nearEpgResponseResult = NearEpgResponseResult(mutableMapOf())
        // A null payload throws on the !!, and a payload that is not a JSON object throws on the
        // asJsonObject call.
        val epgByChannel = json!!.asJsonObject
        for (channelId in epgByChannel.keySet()) {
            nearEpgResponseResult.epgByChannel[channelId] =
                context!!.deserialize(epgByChannel[channelId], epgListType)
        }
        return nearEpgResponseResult
    }
}
