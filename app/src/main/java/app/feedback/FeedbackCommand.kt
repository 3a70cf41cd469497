/*
 * Wraps one feedback text as a parcelable command item, which FeedbackPresenterImpl.onCommand
 * turns into a send.
 */
package app.feedback

import android.os.Parcel
import android.os.Parcelable
import base.BaseItem

class FeedbackCommand(val text: String) : BaseItem {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    /**
     * Reads back the single string that writeToParcel wrote. The !! throws if that slot holds
     * null, so the write and read order must stay matched.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackCommand> {
            override fun createFromParcel(parcel: Parcel): FeedbackCommand {
                return FeedbackCommand(parcel)
            }

            override fun newArray(size: Int): Array<FeedbackCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
