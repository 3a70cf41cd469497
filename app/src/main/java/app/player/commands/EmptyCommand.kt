/*
 * A Parcelable command with no data: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so each instance unparcels as a fresh empty object.
 */
package app.player.commands

import android.os.Parcel
import android.os.Parcelable
import base.BaseItem

class EmptyCommand() : BaseItem {
    constructor(parcel: Parcel) : this() {
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<EmptyCommand> {
        override fun createFromParcel(parcel: Parcel) = EmptyCommand(parcel)
        override fun newArray(size: Int): Array<EmptyCommand?> = arrayOfNulls(size)
    }
}
