/*
 * Holds the player options that a presenter fills in through createPlayerConfig. Controls start
 * visible, and hasSystemPip defaults to true only on API level 26 and above.
 */
package liveplayer

import android.os.Build
import com.galbero.natbase.ui.view.LiveCommonHintView

class PlayerSettings {
    var fullscreen = false
    var pipEnabled = false
    var chromeVisible = false
    var controlsVisible = true
    var hintStyle = LiveCommonHintView.RecommendedType.FILM
    var hasSystemPip = Build.VERSION.SDK_INT >= 26
    var lockedOrientation = false
    var layout = PlayerLayout()

    // Has no effect.
    fun setSubtitles(value: Boolean) {
    }

    // Has no effect.
    fun setTimeBar(value: Boolean) {
    }
}
