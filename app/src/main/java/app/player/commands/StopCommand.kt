/*
 * A Parcelable stop command with no fields: nothing is written or read, so unparcelling just
 * builds a new StopCommand through the no-argument constructor.
 */
package app.player.commands

import android.os.Parcel
import android.os.Parcelable
import base.BaseItem

class StopCommand() : BaseItem {
    constructor(parcel: Parcel) : this() {
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<StopCommand> {
        override fun createFromParcel(parcel: Parcel) = StopCommand(parcel)
        override fun newArray(size: Int): Array<StopCommand?> = arrayOfNulls(size)
    }
}
