/*
 * A Parcelable command carrying one PlayerItem, which is written and read back as a nested
 * parcelable using PlayerItem's class loader.
 */
package app.player.commands

import android.os.Parcel
import android.os.Parcelable
import com.galbero.natbase.ui.activity.player.PlayerItem
import base.BaseItem

data class NextItemCommand(val item: PlayerItem): BaseItem {
    /**
     * The !! throws a NullPointerException if the parcel holds a null item, and this read must
     * mirror the single field that writeToParcel writes.
     */
    constructor(parcel: Parcel): this(parcel.readParcelable<PlayerItem>(PlayerItem::class.java.classLoader)!!)

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(
            item,
            flags
        )
    }

    companion object CREATOR : Parcelable.Creator<NextItemCommand> {
        override fun createFromParcel(parcel: Parcel) =
            NextItemCommand(
                parcel
            )

        override fun newArray(size: Int): Array<NextItemCommand?> = arrayOfNulls(size)
    }
}
