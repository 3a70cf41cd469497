package base

import android.os.Parcelable

/**
 * A command handed between screens and their hosts: it travels in fragment arguments and back
 * stacks, so it is Parcelable.
 */
interface BaseItem : Parcelable
