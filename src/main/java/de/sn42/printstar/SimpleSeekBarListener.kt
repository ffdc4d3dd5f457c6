/*
 * Runs one callback on every progress change, whether from the user or from code, and ignores
 * touch start and stop.
 */
package de.sn42.printstar

import android.widget.SeekBar

class SimpleSeekBarListener(
    private val onChange: () -> Unit,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        onChange()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}
