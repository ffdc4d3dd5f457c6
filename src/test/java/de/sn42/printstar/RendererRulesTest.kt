/*
 * Checks renderer rules by their output: threshold, dithering and density on grey, the crop chosen
 * by zoom and offsets, row packing and even heights, and text colour. Image cases compare the
 * share of dark dots.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RendererRulesTest {
    private fun grey(value: Int, width: Int = 384, height: Int = 64) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(value, value, value)) }

    /**
     * Dots with red below 128 over all dots: 0 for all white, 1 for all black.
     */
    private fun blackShare(bitmap: Bitmap) = blackDots(bitmap).toFloat() / (bitmap.width * bitmap.height)

    @Test
    fun thresholdCutsHigherThanDitherAndDensityShiftsTheGrey() {
        val lightGrey = grey(140)
        // Grey 140 printing all black shows the plain threshold sits above 140; dithering the same
        // grey keeps 30 to 60 percent black.
        assertEquals(1f, blackShare(printed(lightGrey)))
        assertTrue(blackShare(printed(lightGrey, options = LabelRenderer.ImageOptions(useDithering = true))) in 0.3f..0.6f)
        val midGrey = grey(128)
        // Density 150 turns grey 128 all black and density 50 turns it all white.
        assertEquals(1f, blackShare(printed(midGrey, options = LabelRenderer.ImageOptions(densityPercent = 150))))
        assertEquals(0f, blackShare(printed(midGrey, options = LabelRenderer.ImageOptions(densityPercent = 50))))
    }

    @Test
    fun zoomAndOffsetsChooseTheCrop() {
        val halves = Bitmap.createBitmap(384, 384, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawRect(0f, 0f, 192f, 384f, Paint().apply { color = Color.BLACK })
        }
        fun crop(zoom: Int, horizontal: Int) =
            blackShare(printed(halves, 384, LabelRenderer.ImageOptions(zoomPercent = zoom, horizontalOffsetPercent = horizontal)))
        // Zoom 200 shows half the width: offset 0 keeps the black half, 100 the white half, and 50
        // the middle with half of each.
        assertEquals(0.5f, crop(100, 0), 0.01f)
        assertEquals(1f, crop(200, 0), 0.01f)
        assertEquals(0f, crop(200, 100), 0.01f)
        assertEquals(0.5f, crop(200, 50), 0.01f)
        assertEquals(0.5f, crop(50, 100), 0.01f)
    }

    @Test
    fun rowsArePackedMostSignificantBitFirstInEvenRowCounts() {
        val source = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            setPixel(0, 0, Color.BLACK)
            setPixel(9, 0, Color.BLACK)
            setPixel(15, 1, Color.BLACK)
        }
        // 16 dots make 2 bytes a row: dot 0 is 0x80 of byte 0, dot 9 is 0x40 of byte 1, and dot 15
        // of row 1 is 0x01 of byte 3.
        val packed = LabelRenderer.toPackedRows(source, widthDots = 16)
        assertEquals(32, packed.size)
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0x40, 0, 1), packed.copyOfRange(0, 4))
        assertEquals(listOf(98, 96), listOf(LabelRenderer.alignRows(97), LabelRenderer.alignRows(96)))
        val text = LabelRenderer.renderText("")
        assertTrue(text.height >= 96 && text.height % 2 == 0)
        // Asked for 17 rows, the preview comes out 18.
        assertEquals(18, LabelRenderer.renderImagePreview(grey(255, 8, 8), widthDots = 16, targetHeightDots = 17).height)
    }

    @Test
    fun textColourFollowsBrightness() {
        // Values past 0 and 100 give the same colours as 0 and 100; 50 gives mid grey.
        assertEquals(
            listOf(Color.BLACK, Color.WHITE, Color.rgb(128, 128, 128), Color.BLACK, Color.WHITE),
            listOf(100, 0, 50, 150, -20).map(LabelRenderer::textColor),
        )
    }
}
