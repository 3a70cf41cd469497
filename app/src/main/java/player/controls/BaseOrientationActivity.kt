/*
 * Fixes orientation right after the base onCreate reads the large-screen flag: sensor landscape on
 * large screens, portrait otherwise.
 */
package player.controls

import android.content.pm.ActivityInfo
import android.os.Bundle

abstract class BaseOrientationActivity : BaseDialogActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation =
            if (isLargeScreen())
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

}
