/*
 * Stores a Boolean in a Parcel as one byte; any nonzero byte reads back as true.
 */
package ui.view

import android.os.Parcel

fun Parcel.readBool() = readByte().toInt() != 0

fun Parcel.writeBool(value: Boolean) {
    writeByte(if (value) 1 else 0)
}
