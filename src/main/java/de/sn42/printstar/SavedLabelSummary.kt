package de.sn42.printstar

/**
 * One saved template as the gallery lists it; previewPath is null when no preview file exists.
 */
data class SavedLabelSummary(
    val fileName: String,
    val id: String,
    val name: String,
    val updatedAt: Long,
    val elementCount: Int,
    val previewPath: String?
)
