/*
 * Supplies string and boolean resource values to data-layer code by delegating each lookup to the
 * App instance.
 */
package app.data

import androidx.annotation.BoolRes

import com.galbero.natbase.App

class AppResourceProvider(
        private val app: App
) : ResourceProvider {

    override fun getString(resId: Int, vararg formatArgs: Any?): String = app.getString(resId, *formatArgs)

    override fun getBoolean2(@BoolRes resId: Int): Boolean = app.resources.getBoolean(resId)
}
