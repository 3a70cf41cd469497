/*
 * Holds one catalogue title as both a Room row in vod_item and a Gson-mapped record, and every
 * field but the id is nullable, so incomplete entries still load.
 */
package vod

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Room cannot store List columns on its own, so seasons and countries rely on a type converter
 * registered with the database.
 */
@Entity(tableName = "vod_item")
data class VodItem(
    @PrimaryKey
    @SerializedName("Id")
    val id: String,
    @SerializedName("Title")
    val title: String?,
    @ColumnInfo(name = "orig_title")
    @SerializedName("OrigTitle")
    val origTitle: String?,
    @ColumnInfo(name = "poster")
    @SerializedName("PosterOriginals")
    val posterUrl: String?,
    @SerializedName("PosterVertical")
    val verticalPosterUrl: String?,
    @ColumnInfo(name = "play_url")
    @SerializedName("PlayUrl")
    val playUrl: String?,
    @ColumnInfo(name = "total_contents")
    @SerializedName("TotalContents")
    val totalContents: Int?,
    @SerializedName("Description")
    val description: String?,
    @SerializedName("Duration")
    val duration: Int?,
    @SerializedName("Seasons")
    val seasons: List<Int>?,
    @SerializedName("Active")
    val active: Boolean?,
    @SerializedName("Country")
    val countries: List<Int>?,
)
