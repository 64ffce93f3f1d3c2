package com.bradalia.luna.model.setup.determinator

import android.os.Parcel
import android.os.Parcelable

/** Where an answer of the door-hardware questionnaire leads. */
sealed class DeterminatorSelection : Parcelable {
    /** The door's host hardware is known. */
    data class HostHardwareId(val hostHardwareId: Int) : DeterminatorSelection()

    /** Nothing decided yet: the answer's next question follows. */
    object NoSelection : DeterminatorSelection()

    /** The hardware is not one the lock fits. */
    object UnknownType : DeterminatorSelection()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writeInt(if (this is HostHardwareId) hostHardwareId else if (this == NoSelection) -1 else -2)

    companion object CREATOR : Parcelable.Creator<DeterminatorSelection> {
        override fun createFromParcel(source: Parcel): DeterminatorSelection = when (val id = source.readInt()) {
            -1 -> NoSelection
            -2 -> UnknownType
            else -> HostHardwareId(id)
        }

        override fun newArray(size: Int) = arrayOfNulls<DeterminatorSelection>(size)
    }
}
