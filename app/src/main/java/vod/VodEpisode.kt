/*
 * Describes one episode as both a Room row in vod_episode and a Gson-mapped record, keeping the
 * publication date as raw text and parsing it each time it is read.
 */
package vod

import android.annotation.SuppressLint
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date

@Entity(tableName = "vod_episode")
data class VodEpisode(
    @PrimaryKey
    @SerializedName("Id")
    var id: String,
    @SerializedName("ContentId")
    var contentId: String,
    @ColumnInfo(name = "vod_id")
    @SerializedName("VodId")
    var vodId: String,
    @ColumnInfo(name = "season_number")
    @SerializedName("SeasonNumber")
    var seasonNumber: Int,
    @SerializedName("Number")
    var number: Int,
    @SerializedName("Title")
    var title: String,
    @SerializedName("Description")
    var description: String,
    @ColumnInfo(name = "vod_title")
    @SerializedName("VodTitle")
    var vodTitle: String?,
    @SerializedName("Poster")
    var poster: String?,
    @ColumnInfo(name = "play_url")
    @SerializedName("PlayUrl")
    var playUrl: String?,
    @SerializedName("Active")
    var active: Boolean?,
    @SerializedName("Duration")
    var duration: Int,
    @ColumnInfo(name = "publication_date")
    @SerializedName("DatePublication")
    var publicationDateString: String,
) {
    /**
     * A new Date is parsed on every access with the shared formatter, and parse throws
     * ParseException when the start of the text does not match the pattern.
     */
    val publicationDate: Date?
        get() = dateFormat.parse(publicationDateString)

    companion object {
        // One formatter is shared by every episode, but SimpleDateFormat is not thread-safe, and
        // this one uses the device's default locale.
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
    }
}
