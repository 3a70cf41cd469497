/*
 * Builds a News from one JSON object with PascalCase keys and turns the "Date" string into epoch
 * milliseconds through one shared formatter.
 */
package com.galbero.natbase.data.network.entity

import android.annotation.SuppressLint
import com.galbero.natbase.data.entity.News
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.text.SimpleDateFormat

class NewsDeserializer: JsonDeserializer<News>{
    companion object {
        /**
         * SimpleDateFormat is not thread-safe, so this single shared instance is only used inside
         * a synchronized block on itself.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz")
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): News? {
        // A null element yields no News.
        json ?: return null
        // Throws if the element is not an object, such as an array or JSON null.
        val jsonObject = json.asJsonObject
        // A missing Id or Name throws, Active defaults to false, a missing Date gives 0, and a
        // malformed Date throws a ParseException.
        return News(
            id = jsonObject["Id"].asString,
            active = jsonObject["Active"]?.asBoolean ?: false,
            name = jsonObject["Name"].asString,
            announce = jsonObject["Announce"]?.asString,
            description = jsonObject["Description"]?.asString,
            imageLink = jsonObject["ImageLink"]?.asString,
            videoLink = jsonObject["VideoLink"]?.asString,
            dateTimeUnix = jsonObject["Date"]?.asString?.let { synchronized(DATE_FORMAT) { DATE_FORMAT.parse(it) }.time } ?: 0
        )
    }
}
