/*
 * Implements all three SeekBar listener callbacks as empty bodies; the SeekBar argument is
 * nullable in each, as the listener interface declares.
 */
package widgets

import android.widget.SeekBar

/**
 * A SeekBar listener whose callbacks do nothing, so a subclass overrides only the ones it needs.
 */
open class SeekBarAdapter : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
