/*
 * Checks screen switching in the launched activity: at start the home screen shows with every
 * other screen gone, and each module button swaps home for its screen until the matching back
 * button swaps them back.
 */
package de.sn42.printstar

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @Test
    fun startShowsHomeWithModuleCardsPrinterStatusAndLog() {
        val activity = launchMain()
        val b = activity.binding
        assertEquals(View.VISIBLE, b.homeScreen.visibility)
        listOf(b.textScreen, b.qrScreen, b.imageScreen, b.labelsScreen, b.setupScreen).forEach { assertEquals(View.GONE, it.visibility) }
        listOf(b.openTextModuleButton, b.openQrModuleButton, b.openLabelsModuleButton, b.openImageModuleButton)
            .forEach { assertEquals(View.VISIBLE, it.visibility) }
        // Before any connection the home status shows the disconnected text.
        assertEquals(activity.getString(R.string.status_disconnected), b.homeStatusText.text.toString())
        // A line passed to onLog must show up in the log view once idle() has run.
        activity.onLog("Hallo Protokoll")
        idle()
        assertTrue(b.logText.text.contains("Hallo Protokoll"))
    }

    @Test
    fun eachModuleOpensItsScreenAndBackReturnsHome() {
        val activity = launchMain()
        val b = activity.binding
        // Each triple is an open button, its screen and its back button; one activity serves all
        // five passes, so each pass also checks that the previous back left home showing.
        listOf(
            Triple(b.openTextModuleButton, b.textScreen, b.backFromTextButton),
            Triple(b.openQrModuleButton, b.qrScreen, b.backFromQrButton),
            Triple(b.openLabelsModuleButton, b.labelsScreen, b.backFromLabelsButton),
            Triple(b.openImageModuleButton, b.imageScreen, b.backFromImageButton),
            Triple(b.openHeaderSetupButton, b.setupScreen, b.backFromSetupButton),
        ).forEach { (open, screen, back) ->
            open.performClick()
            assertEquals(View.VISIBLE, screen.visibility)
            assertEquals(View.GONE, b.homeScreen.visibility)
            back.performClick()
            assertEquals(View.VISIBLE, b.homeScreen.visibility)
            assertEquals(View.GONE, screen.visibility)
        }
    }
}
