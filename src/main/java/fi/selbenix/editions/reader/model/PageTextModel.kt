/*
 * Builds a per-character geometry model of one page's text from JSON and answers hit-testing and
 * selection queries against it. The companion's parse reads the page text and nests paragraphs,
 * words and tetragons, dropping anything malformed. The model then lazily derives two shared
 * tables: wordAtOffset, which maps each text index to its word, and characterRects, which holds
 * exactly one rectangle per character of fullText. Every query method reads these two tables.
 * Points cross the public API as Longs that hold raw float bits, with x in the high 32 bits and y
 * in the low 32 bits; pointOnLine packs them and offsetOf unpacks them.
 */
package fi.selbenix.editions.reader.model

import fi.selbenix.common.Log
import org.json.JSONArray
import org.json.JSONObject
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.math.roundToInt

class PageTextModel(val fullText: String, val paragraphs: List<ContentDataParagraph>) {
    companion object {
        fun parse(json: JSONObject): PageTextModel {
            // A missing "text" key yields an empty page, and every word range is then rejected
            // because it cannot fit.
            val fullText = json.optString("text", "")
            val paragraphJsons = json.optJSONArray("paragraphs")
                ?: return PageTextModel(fullText, emptyList())
            val paragraphs = ArrayList<ContentDataParagraph>(paragraphJsons.length())
            for (i in 0 until paragraphJsons.length()) {
                val paragraphJson = paragraphJsons.optJSONObject(i) ?: continue
                // Word ranges are validated against the full text length here, so every stored
                // range indexes fullText safely.
                val paragraph = parseParagraph(paragraphJson, fullText.length) ?: continue
                paragraphs.add(paragraph)
            }
            return PageTextModel(fullText, paragraphs)
        }

        private fun parseParagraph(json: JSONObject, fullTextLength: Int): ContentDataParagraph? {
            // A paragraph is dropped whole if its "r" rectangle or its "words" array is missing or
            // malformed.
            val r = parseRect(json.optJSONArray("r")) ?: return null
            val wordJsons = json.optJSONArray("words") ?: return null
            val words = ArrayList<ContentDataWord>(wordJsons.length())
            for (i in 0 until wordJsons.length()) {
                val wordJson = wordJsons.optJSONObject(i) ?: continue
                val word = parseWord(wordJson, fullTextLength) ?: continue
                words.add(word)
            }
            return if (words.isEmpty()) {
                null
            } else {
                ContentDataParagraph(r, words)
            }
        }

        private fun parseWord(json: JSONObject, fullTextLength: Int): ContentDataWord? {
            val offset = json.optJSONArray("wi") ?: return null
            if (offset.length() != 2) {
                return null
            }
            val index = offset.getInt(0)
            val length = offset.getInt(1)
            // For example, with a 10-character text, [8, 2] is accepted as 8..9, while [8, 3] is
            // rejected because 8 + 3 > 10.
            if (index < 0 || length <= 0 || index + length > fullTextLength) {
                Log.warn("Word range [${index}, ${length}] is outside the page text of ${fullTextLength} characters.")
                return null
            }

            val tetragonsJson = json.optJSONArray("p") ?: return null
            val tetragons = ArrayList<ContentDataTetragon>(tetragonsJson.length())
            for (i in 0 until tetragonsJson.length()) {
                // Non-array entries are skipped, but a tetragon array of the wrong size rejects
                // the whole word on the next line.
                val tetragonJson = tetragonsJson.optJSONArray(i) ?: continue
                val tetragon = parseTetragon(tetragonJson) ?: return null
                tetragons.add(tetragon)
            }
            return if (tetragons.isEmpty()) {
                null
            } else {
                ContentDataWord(index until (index + length), tetragons)
            }
        }

        private fun parseRect(json: JSONArray?): Rect? {
            json ?: return null
            // The four values are read in Rect constructor order: left, top, right, bottom.
            return if (json.length() != 4) {
                null
            } else Rect(json.getDouble(0).toFloat(), json.getDouble(1).toFloat(), json.getDouble(2).toFloat(), json.getDouble(3).toFloat())
        }

        private fun parseTetragon(json: JSONArray): ContentDataTetragon? {
            if (json.length() != 8) {
                Log.warn("Expected 8 values in a tetragon, got ${json.length()}: ${json}")
                return null
            }
            // The eight numbers are taken as four x,y pairs at indices 0, 2, 4 and 6.
            return ContentDataTetragon(parseTetragonPoint(json, 0), parseTetragonPoint(json,
                2
            ), parseTetragonPoint(json, 4), parseTetragonPoint(json, 6))
        }

        private fun parseTetragonPoint(json: JSONArray, index: Int): Offset {
            val x = json.getDouble(index).toFloat()
            val y = json.getDouble(index + 1).toFloat()
            return Offset(x, y)
        }

        /** A point packed as x in the high and y in the low 32 bits, as an Offset. */
        private fun offsetOf(point: Long): Offset =
            Offset(Float.fromBits((point shr 32).toInt()), Float.fromBits((point and 0xffffffffL).toInt()))

        /**
         * Width in the page's coordinate units of the rectangle given to characters that have no
         * word geometry, and to newlines.
         */
        private const val PLACEHOLDER_WIDTH = 2f
    }

    /**
     * Every index in a word's range points to that word; if ranges overlap, the word parsed later
     * wins the index.
     */
    private val wordAtOffset: Map<Int, ContentDataWord> by lazy {
        val offsets = HashMap<Int, ContentDataWord>()
        for (paragraph in paragraphs) {
            for (word in paragraph.words) {
                for (index in word.range.first..word.range.last) {
                    offsets[index] = word
                }
            }
        }
        offsets
    }

    /**
     * A character gets a placeholder if it belongs to no word or is a newline. Placeholders sit
     * just right of the previous rectangle and share its top and bottom, so they stay on the same
     * row.
     */
    val characterRects: List<Rect> by lazy {
        val rects = ArrayList<Rect>(fullText.length)
        for (i in 0 until fullText.length) {
            val word = wordAtOffset[i]?.takeIf { it.tetragons.isNotEmpty() }
            if (word == null || fullText[i] == '\n') {
                rects.add(placeholderRectAfter(rects.lastOrNull()))
                continue
            }
            rects.add(characterRect(word, i))
        }
        rects
    }

    /**
     * Returns a rectangle that covers character [offset] of text in this model.
     */
    private fun characterRect(word: ContentDataWord, offset: Int): Rect {
        // A word may span several tetragons, for example when it wraps. Its characters are shared
        // out across them in proportion to each selection rect's width.
        val tetragonRects = word.tetragons.map { it.selectionRect }
        // Use arc length as a measure of character index weighting.
        val tetragonLengths = tetragonRects.map { (it.right - it.left).toDouble() }
        val arcLength = tetragonLengths.sum()
        val characterCount = word.range.count()
        var remainingSteps = offset - word.range.first
        var currentIndex = 0
        var currentArcLength = 0.0
        tetragonLengths.forEachIndexed { sublineIndex, lineLength ->
            currentArcLength += lineLength
            // For example, a 6-character word over widths 30 and 10 gives round(30 / 40 * 6) = 5
            // characters to the first tetragon, each 6 wide, and the last character gets all 10 of
            // the second.
            val upToIndex = if (sublineIndex == tetragonLengths.size - 1 || arcLength == 0.0) {
                // If the total arc length is zero, all the characters will be piled to the first
                // rectangle.
                characterCount
            } else {
                ((currentArcLength / arcLength) * characterCount).roundToInt()
            }
            // A tetragon whose rounded boundary equals the previous one gets zero steps and is
            // passed over.
            val steps = upToIndex - currentIndex
            if (remainingSteps < steps) {
                val fraction = (tetragonRects[sublineIndex].right - tetragonRects[sublineIndex].left) / steps
                return Rect(
                    tetragonRects[sublineIndex].left + remainingSteps * fraction, tetragonRects[sublineIndex].top,
                    tetragonRects[sublineIndex].left + (remainingSteps + 1) * fraction, tetragonRects[sublineIndex].bottom
                )
            }
            remainingSteps -= steps
            currentIndex = upToIndex
        }
        // Reached only if offset lies outside the word's range; the placeholder is then built from
        // Rect.Zero.
        return placeholderRectAfter(null)
    }

    /**
     * Returns the offset of the word character under [point], or else of the word character closest to it.
     * Returns null if no character belongs to a word.
     */
    fun closestOffset(point: Long): Int? {
        // An empty text has no characters to test.
        if (characterRects.isEmpty()) return null

        for (i in 0 until characterRects.size) {
            // Characters that do not belong to any word, such as newlines or line separators, are skipped.
            val letterRect = this.characterRects[i]
            if (this.wordAtOffset[i] == null) continue
            if (letterRect.contains(offsetOf(point))) return i
        }

        // This runs only when no word character contains the point; it picks the word character
        // whose center has the smallest squared distance to the point, and the earliest index wins
        // ties.
        var indexWithShortestDistance = -1
        var shortestDistance = Float.MAX_VALUE
        for (i in 0 until characterRects.size) {
            if (this.wordAtOffset[i] == null) continue

            val rectPoint = characterRects[i].center
            val force = rectPoint - offsetOf(point)
            val forceX = force.x
            val forceY = force.y
            val distance = (forceY * forceY) + (forceX * forceX)
            if (distance < shortestDistance) {
                indexWithShortestDistance = i
                shortestDistance = distance
            }
        }

        return if (indexWithShortestDistance < 0) {
            null
        } else {
            indexWithShortestDistance
        }
    }

    /**
     * Without a previous rect, the placeholder is a zero-height strip from x = 0 to 2.
     */
    private fun placeholderRectAfter(rect: Rect?): Rect {
        val r = rect ?: Rect.Zero
        return Rect(r.right, r.top, r.right + PLACEHOLDER_WIDTH, r.bottom)
    }

    /**
     * Two characters count as one row when their rects share top and bottom exactly. A newline's
     * placeholder copies the previous character's top and bottom, so the explicit check keeps a
     * row from running across a newline.
     */
    private fun lineRectContainingSameLine(lines: List<Rect>, line: Rect, i: Int): Boolean {
        // If the current character is a new line, don't treat this as the same row even if the bounds end up identical.
        return fullText[i] != '\n' && lines[i].top == line.top && lines[i].bottom == line.bottom
    }

    /**
     * Grows the rect of character i over its row in both directions. Non-word placeholders inside
     * the row are stepped over but do not widen it. Top and bottom stay those of character i.
     */
    private fun lineRectContaining(i: Int): Rect {
        var line = characterRects[i]
        var j = i - 1

        // Extend the line to beginning of the row.
        while (j >= 0 && lineRectContainingSameLine(characterRects, line, j)) {
            if (wordAtOffset[j] != null) {
                line = Rect(Math.min(line.left, characterRects[j].left), line.top, line.right, line.bottom)
            }
            j -= 1
        }

        j = i + 1

        // Extend the line to the end of the row.
        while (j < characterRects.size && lineRectContainingSameLine(characterRects, line, j)) {
            if (wordAtOffset[j] != null) {
                line = Rect(line.left, line.top, Math.max(line.right, characterRects[j].right), line.bottom)
            }
            j += 1
        }

        return line
    }

    /**
     * The result uses the same packed format that offsetOf reads, so it can be passed straight
     * back to closestOffset or wordRangeContaining.
     */
    fun pointOnLine(i: Int, x: Float): Long {
        val lineRect = lineRectContaining(i)

        // Clamp x to the line horizontally and place the point at the line's vertical center.
        val clampedX = x.coerceIn(lineRect.left, lineRect.right)
        val centerY = lineRect.center.y
        return (clampedX.toRawBits().toLong() shl 32) or (centerY.toRawBits().toLong() and 0xffffffffL)
    }

    /**
     * The whole range of the first word, in index order, that has a character containing the point
     * is returned; null means no word character was hit.
     */
    fun wordRangeContaining(point: Long): IntRange? {
        // Only characters that belong to a word are hit-tested.
        for (i in 0 until characterRects.size) {
            val word = wordAtOffset[i] ?: continue
            if (characterRects[i].contains(offsetOf(point))) {
                return word.range
            }
        }

        return null
    }

    fun wordRangeAt(offset: Int): IntRange? {
        return wordAtOffset[offset]?.range
    }

    /**
     * Indices outside the text are ignored, so a partly out-of-range selection is clipped. An
     * empty range gives an empty list.
     */
    fun selectionRects(range: IntRange): List<Rect> {
        val results = ArrayList<Rect>()
        var currentRect: Rect? = null
        for (i in range.first..range.last) {
            if (i < 0 || i >= characterRects.size) {
                continue
            }

            // A newline closes the current rect and adds nothing for itself, so a row never merges
            // with the next one even if their bounds match.
            if (fullText[i] == '\n') {
                // Manually ensure that the end of each line is split to a separate rectangle.
                if (currentRect != null) {
                    results.add(currentRect)
                }
                currentRect = null
                continue
            }

            val char = characterRects[i]
            // Consecutive characters with equal top and bottom merge into one rect. A change in either
            // starts a new rect.
            if (currentRect != null && currentRect.bottom == char.bottom && currentRect.top == char.top) {
                currentRect = Rect(Math.min(currentRect.left, char.left), currentRect.top, Math.max(currentRect.right, char.right), currentRect.bottom)
            } else {
                if (currentRect != null) {
                    results.add(currentRect)
                }
                // A character that starts a new rect may be a placeholder, so spaces inside a row
                // are covered too.
                currentRect = char
            }
        }

        if (currentRect != null) {
            results.add(currentRect)
        }

        return results
    }

    /**
     * Both ends are clamped, so out-of-range or empty ranges never throw. For example, range 3..7
     * on a 5-character text gives substring(3, 5), and range 5..4 gives an empty string.
     */
    fun text(range: IntRange): String {
        val startIndex = range.first.coerceIn(0, fullText.length)
        val endIndex = (range.last + 1).coerceIn(startIndex, fullText.length)
        return fullText.substring(startIndex, endIndex)
    }
}
