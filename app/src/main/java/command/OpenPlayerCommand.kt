/*
 * Wraps an Obretro VOD item as a command that can be written to and read back from a Parcel; the
 * companion CREATOR rebuilds it through the Parcel constructor.
 */
package command

import android.os.Parcel
import android.os.Parcelable
import base.BaseItem
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo

data class OpenPlayerCommand(val info: ObretroVodItemInfo) : BaseItem, Parcelable {

    /**
     * Reads back the one parcelable written by writeToParcel, and !! throws NullPointerException
     * if the parcel held null.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<ObretroVodItemInfo>(ObretroVodItemInfo::class.java.classLoader)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(info, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpenPlayerCommand> {
        override fun createFromParcel(parcel: Parcel): OpenPlayerCommand {
            return OpenPlayerCommand(parcel)
        }

        override fun newArray(size: Int): Array<OpenPlayerCommand?> = arrayOfNulls(size)
    }
}
