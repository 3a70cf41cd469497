/*
 * Declares lookups of formatted string and boolean resources by resource id.
 */
package app.data

import androidx.annotation.BoolRes
import androidx.annotation.StringRes

interface ResourceProvider {

    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String

    fun getBoolean2(@BoolRes resId: Int): Boolean
}
