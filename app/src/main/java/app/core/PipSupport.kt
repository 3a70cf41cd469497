/*
 * Gates picture-in-picture. The && chain stops at the first false, so below Android O neither the
 * package manager nor the pip_enabled resource is queried.
 */
package app.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import ru.nat.ektb4.R

object PipSupport {
    /**
     * System picture-in-picture: Android O or later, the device feature and the app's pip_enabled.
     */
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                context.resources.getBoolean(R.bool.pip_enabled)
}
