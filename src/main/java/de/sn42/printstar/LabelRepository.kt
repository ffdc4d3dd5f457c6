/*
 * Stores label templates as pretty-printed JSON files in a "labels" folder under the app's
 * internal files directory, each paired with a PNG preview that shares its base name. Saving
 * builds the base name from the template's name and id, writes the JSON and then renders the
 * preview. Listing reads every JSON file back into summaries, newest first. parseTemplate and
 * serializeTemplate convert between LabelTemplate and JSON; parsing fills defaults for missing
 * keys and clamps the label dimensions.
 */
package de.sn42.printstar

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object LabelRepository {
    /**
     * Files that fail to read or parse are dropped by runCatching plus mapNotNull, so one bad file
     * does not stop the listing. Id and name fall back to the file name without its extension, and
     * previewPath is null when no preview file exists.
     */
    fun listTemplates(context: Context): List<SavedLabelSummary> {
        return labelsDir(context).listFiles { file ->
            file.isFile && file.name.endsWith(".json")
        }.orEmpty().mapNotNull { file ->
            runCatching {
                val json = JSONObject(file.readText())
                // The preview name is derived by swapping the suffix, so "tee_1a2b3c4d.json" maps
                // to "tee_1a2b3c4d.preview.png", as saveTemplate writes it.
                val previewFile = File(labelsDir(context), file.name.removeSuffix(".json") + ".preview.png")
                SavedLabelSummary(
                    fileName = file.name,
                    id = json.optString("id", file.nameWithoutExtension),
                    name = json.optString("name", file.nameWithoutExtension),
                    updatedAt = file.lastModified(),
                    elementCount = json.optJSONArray("elements")?.length() ?: 0,
                    previewPath = previewFile.takeIf(File::isFile)?.absolutePath
                )
            }.getOrNull()
        }.sortedByDescending { it.updatedAt }
    }

    /**
     * Unlike listTemplates, nothing is caught here, so a missing file or invalid JSON throws to
     * the caller.
     */
    fun loadTemplate(context: Context, fileName: String): LabelTemplate {
        val file = File(labelsDir(context), fileName)
        val json = JSONObject(file.readText())
        return parseTemplate(json)
    }

    fun saveTemplate(context: Context, template: LabelTemplate): SavedLabelSummary {
        // For example, "Tee Dose!" with id "1a2b3c4d-..." gives "tee_dose_1a2b3c4d". Saving the
        // same template again under the same name overwrites the same pair of files.
        val baseName = slugify(template.name.ifBlank { "etikett" }) + "_" + template.id.take(8)
        val labelFile = File(labelsDir(context), "$baseName.json")
        val previewFile = File(labelsDir(context), "$baseName.preview.png")
        labelFile.writeText(serializeTemplate(template).toString(2))
        // The preview is rendered only after the JSON is written; if rendering throws, the
        // exception reaches the caller.
        writePreview(previewFile, template)
        return SavedLabelSummary(
            fileName = labelFile.name,
            id = template.id,
            name = template.name,
            updatedAt = labelFile.lastModified(),
            elementCount = template.elements.size,
            previewPath = previewFile.absolutePath
        )
    }

    /**
     * Delete results are ignored, so a file that does not exist raises no error.
     */
    fun deleteTemplate(context: Context, fileName: String) {
        val labelFile = File(labelsDir(context), fileName)
        val previewFile = File(labelsDir(context), labelFile.name.removeSuffix(".json") + ".preview.png")
        labelFile.delete()
        previewFile.delete()
    }

    /**
     * Each element encodes itself through toJson, and parseTemplate reads back the keys written
     * here.
     */
    fun serializeTemplate(template: LabelTemplate): JSONObject {
        val elements = JSONArray()
        template.elements.forEach { elements.put(it.toJson()) }
        return JSONObject()
            .put("id", template.id)
            .put("name", template.name)
            .put("widthMm", template.widthMm)
            .put("lengthMm", template.lengthMm)
            .put("gapMm", template.gapMm)
            .put("elements", elements)
    }

    /**
     * Entries whose "type" is none of the four handled values are skipped, while a missing "type"
     * key throws. Missing numeric fields take per-type defaults. An element without an id gets a
     * fresh random UUID, so parsing the same file twice can give different ids.
     */
    fun parseTemplate(json: JSONObject): LabelTemplate {
        val elements = mutableListOf<LabelElement>()
        val array = json.optJSONArray("elements") ?: JSONArray()
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            when (item.getString("type")) {
                "text" -> elements += TextLabelElement(
                    id = item.optString("id", UUID.randomUUID().toString()),
                    x = item.optDouble("x", 24.0).toFloat(),
                    y = item.optDouble("y", 24.0).toFloat(),
                    width = item.optDouble("width", 200.0).toFloat(),
                    height = item.optDouble("height", 80.0).toFloat(),
                    rotation = item.optDouble("rotation", 0.0).toFloat(),
                    text = item.optString("text", "Text"),
                    fontSizeDots = item.optInt("fontSizeDots", 32),
                    brightnessPercent = item.optInt("brightnessPercent", 100),
                    fontFamily = runCatching {
                        // An unknown font family name makes valueOf throw, and runCatching turns
                        // that into MONO.
                        LabelRenderer.FontFamily.valueOf(
                            item.optString("fontFamily", "MONO")
                        )
                    }.getOrDefault(LabelRenderer.FontFamily.MONO)
                )
                "qr" -> elements += QrLabelElement(
                    id = item.optString("id", UUID.randomUUID().toString()),
                    x = item.optDouble("x", 24.0).toFloat(),
                    y = item.optDouble("y", 24.0).toFloat(),
                    width = item.optDouble("width", 120.0).toFloat(),
                    height = item.optDouble("height", 120.0).toFloat(),
                    rotation = item.optDouble("rotation", 0.0).toFloat(),
                    content = item.optString("content", "https://labels.example")
                )
                "image" -> elements += ImageLabelElement(
                    id = item.optString("id", UUID.randomUUID().toString()),
                    x = item.optDouble("x", 24.0).toFloat(),
                    y = item.optDouble("y", 24.0).toFloat(),
                    width = item.optDouble("width", 160.0).toFloat(),
                    height = item.optDouble("height", 120.0).toFloat(),
                    rotation = item.optDouble("rotation", 0.0).toFloat(),
                    imageData = item.optString("imageData"),
                    sourceName = item.optString("sourceName", "Bild"),
                    useDithering = item.optBoolean("useDithering", true),
                    densityPercent = item.optInt("densityPercent", 100),
                    zoomPercent = item.optInt("zoomPercent", 100),
                    horizontalOffsetPercent = item.optInt("horizontalOffsetPercent", 50),
                    verticalOffsetPercent = item.optInt("verticalOffsetPercent", 50)
                )
                "shape" -> elements += ShapeLabelElement(
                    id = item.optString("id", UUID.randomUUID().toString()),
                    x = item.optDouble("x", 24.0).toFloat(),
                    y = item.optDouble("y", 24.0).toFloat(),
                    width = item.optDouble("width", 140.0).toFloat(),
                    height = item.optDouble("height", 90.0).toFloat(),
                    rotation = item.optDouble("rotation", 0.0).toFloat(),
                    shapeKind = runCatching {
                        // The same fallback applies here: an unrecognised shape name gives
                        // RECTANGLE.
                        ShapeKind.valueOf(item.optString("shapeKind", ShapeKind.RECTANGLE.name))
                    }.getOrDefault(ShapeKind.RECTANGLE),
                    strokeBrightnessPercent = item.optInt("strokeBrightnessPercent", 100),
                    fillBrightnessPercent = item.optInt("fillBrightnessPercent", 70),
                    fillEnabled = item.optBoolean("fillEnabled", false),
                    strokeWidthDots = item.optInt("strokeWidthDots", 6),
                    strokePattern = runCatching {
                        StrokePattern.valueOf(item.optString("strokePattern", StrokePattern.SOLID.name))
                    }.getOrDefault(StrokePattern.SOLID)
                )
            }
        }
        // Dimensions are clamped after reading. For example, a stored widthMm of 100 becomes 80,
        // and a lengthMm of 10 becomes 15.
        return LabelTemplate(
            id = json.optString("id", UUID.randomUUID().toString()),
            name = json.optString("name", "Etikett"),
            widthMm = json.optInt("widthMm", 50).coerceIn(20, 80),
            lengthMm = json.optInt("lengthMm", 40).coerceIn(15, 300),
            gapMm = json.optInt("gapMm", 2).coerceIn(0, 100),
            elements = elements
        )
    }

    /**
     * Called before every file access, so callers never create the folder themselves. The mkdirs
     * result is ignored; it is false when the folder already exists.
     */
    private fun labelsDir(context: Context): File {
        val dir = File(context.filesDir, "labels")
        dir.mkdirs()
        return dir
    }

    /**
     * Each run of characters outside a-z and 0-9 becomes one underscore, and edge underscores are
     * trimmed, so "Größe 2" becomes "gr_e_2". A name like "!!!" falls back to "etikett".
     */
    private fun slugify(value: String): String {
        return value.lowercase()
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
            .ifBlank { "etikett" }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect.
     */
    private fun writePreview(targetFile: File, template: LabelTemplate) {
        val previewBitmap = LabelComposer.renderGalleryPreview(template)
        targetFile.outputStream().use { output ->
            previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        }
    }
}
