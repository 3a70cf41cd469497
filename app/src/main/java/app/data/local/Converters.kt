/*
 * Room type converters that store lists as JSON strings through Gson. Int and String lists map an
 * empty or null value to a null column, so an empty list reads back as null. DataParameter lists
 * map only null to null, so an empty list is stored as "[]".
 */
package app.data.local

import androidx.room.TypeConverter
import com.galbero.natbase.data.entity.DataParameter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object Converters {
    /**
     * Example: "[1,2]" becomes [1, 2], while null or "" becomes null.
     */
    @TypeConverter @JvmStatic fun toIntegerList(listOfString: String?) = if (listOfString?.isEmpty() != false) null else Gson().fromJson<List<Int>>(listOfString, object : TypeToken<ArrayList<Int>>() {}.type)
    @TypeConverter @JvmStatic fun toStringList(listOfString: String?) = if (listOfString?.isEmpty() != false) null else Gson().fromJson<List<String>>(listOfString, object : TypeToken<ArrayList<String>>() {}.type)
    @TypeConverter @JvmStatic fun serializeDataParameters(list: List<DataParameter>?) = if (list == null) null else Gson().toJson(list)
    @TypeConverter @JvmStatic fun deserializeDataParameters(json: String?) = if (json == null) null else Gson().fromJson<List<DataParameter>>(json, object : TypeToken<ArrayList<DataParameter>>() {}.type)

    /**
     * Example: listOf(1, 2) is stored as "[1,2]".
     */
    @TypeConverter
    @JvmStatic
    fun integerListToString(strings: List<Int>?) = if (strings == null || strings.isEmpty()) null else Gson().toJson(strings)

    @TypeConverter
    @JvmStatic
    fun stringListToString(strings: List<String>?) = if (strings == null || strings.isEmpty()) null else Gson().toJson(strings)
}
