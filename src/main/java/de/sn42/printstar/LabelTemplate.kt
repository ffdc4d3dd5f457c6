/*
 * Mutable model of one label: its id, name, millimetre dimensions, gap and ordered elements.
 */
package de.sn42.printstar

import java.util.UUID

data class LabelTemplate(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "Neues Etikett",
    var widthMm: Int = 50,
    var lengthMm: Int = 40,
    var gapMm: Int = 2,
    val elements: MutableList<LabelElement> = mutableListOf()
)
