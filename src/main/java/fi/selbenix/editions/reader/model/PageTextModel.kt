package fi.selbenix.editions.reader.model

import fi.selbenix.common.Log
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ar6
import unnamed.foc
import unnamed.oe8
import unnamed.pq9
import unnamed.mi5

/**
 * Paragraphs and words that fail validation are dropped while parsing, so every stored word range
 * lies inside fullText.
 */
class PageTextModel(val fullText: String, val paragraphs: List<ContentDataParagraph>) {
    companion object {
        fun parse(json: JSONObject): PageTextModel {
            // A missing "text" becomes empty, which makes every word range fail the bounds check
            // below, leaving no paragraphs.
            val fullText = json.optString("text", "")
            val paragraphJsons = json.optJSONArray("paragraphs")
                ?: return PageTextModel(fullText, emptyList())
            val paragraphs = ArrayList<ContentDataParagraph>(paragraphJsons.length())
            for (i in 0 until paragraphJsons.length()) {
                // Entries that are not objects are skipped silently rather than failing the whole
                // page.
                val paragraphJson = paragraphJsons.optJSONObject(i) ?: continue
                val paragraph = parseParagraph(paragraphJson, fullText.length) ?: continue
                paragraphs.add(paragraph)
            }
            return PageTextModel(fullText, paragraphs)
        }

        private fun parseParagraph(json: JSONObject, fullTextLength: Int): ContentDataParagraph? {
            val r = parseRect(json.optJSONArray("r")) ?: return null
            val wordJsons = json.optJSONArray("words") ?: return null
            val words = ArrayList<ContentDataWord>(wordJsons.length())
            for (i in 0 until wordJsons.length()) {
                val wordJson = wordJsons.optJSONObject(i) ?: continue
                val word = parseWord(wordJson, fullTextLength) ?: continue
                words.add(word)
            }
            // A paragraph with no valid words is dropped, as is one whose "r" is missing or does
            // not have 4 values.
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
            // A range ending exactly at the end of the text passes, because index + length may
            // equal fullTextLength.
            if (index < 0 || length <= 0 || index + length > fullTextLength) {
                Log.warn("Word range [${index}, ${length}] is outside the page text of ${fullTextLength} characters.")
                return null
            }

            val tetragonsJson = json.optJSONArray("p") ?: return null
            val tetragons = ArrayList<ContentDataTetragon>(tetragonsJson.length())
            for (i in 0 until tetragonsJson.length()) {
                val tetragonJson = tetragonsJson.optJSONArray(i) ?: continue
                // One malformed tetragon discards the whole word, while entries that are not
                // arrays are only skipped.
                val tetragon = parseTetragon(tetragonJson) ?: return null
                tetragons.add(tetragon)
            }
            return if (tetragons.isEmpty()) {
                null
            } else {
                ContentDataWord(index until (index + length), tetragons)
            }
        }

        private fun parseRect(json: JSONArray?): pq9? {
            json ?: return null
            return if (json.length() != 4) {
                null
            } else pq9(json.getDouble(0).toFloat(), json.getDouble(1).toFloat(), json.getDouble(2).toFloat(), json.getDouble(3).toFloat())
        }

        private fun parseTetragon(json: JSONArray): ContentDataTetragon? {
            if (json.length() != 8) {
                Log.warn("Expected 8 values in a tetragon, got ${json.length()}: ${json}")
                return null
            }
            return ContentDataTetragon(parseTetragonPoint(json, 0), parseTetragonPoint(json,
                2
            ), parseTetragonPoint(json, 4), parseTetragonPoint(json, 6))
        }

        // Packs the x and y floats into a single long, x in the high and y in the low 32 bits.
        private fun parseTetragonPoint(json: JSONArray, index: Int): Long {
            val x = json.getDouble(index).toFloat()
            val y = json.getDouble(index + 1).toFloat()
            // The mask is needed because toLong() sign-extends, and a negative y would otherwise
            // set every high bit and overwrite x.
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }

        private const val PLACEHOLDER_WIDTH = 2f
    }

    private val wordAtOffset: Map<Int, ContentDataWord> by lazy {
        val offsets = HashMap<Int, ContentDataWord>()
        for (paragraph in paragraphs) {
            for (word in paragraph.words) {
                // Every offset in the word's range maps to that word; where ranges overlap, the
                // later word wins.
                for (index in word.range.o..word.range.p) {
                    offsets[index] = word
                }
            }
        }
        offsets
    }

    val characterRects: List<pq9> by lazy {
        val rects = ArrayList<pq9>(fullText.length)
        for (i in 0 until fullText.length) {
            val word = wordAtOffset[i]?.takeIf { it.tetragons.isNotEmpty() }
            // Newlines and characters outside any word get a narrow placeholder after the previous
            // rect, so there is one rect per character of fullText.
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
    private fun characterRect(word: ContentDataWord, offset: Int): pq9 {
        val tetragonRects = word.tetragons.map { it.selectionRect }
        // Use arc length as a measure of character index weighting.
        val tetragonLengths = tetragonRects.map { (it.c - it.a).toDouble() }
        val arcLength = tetragonLengths.sum()
        val characterCount = word.range.count()
        var remainingSteps = offset - word.range.o
        var currentIndex = 0
        var currentArcLength = 0.0
        tetragonLengths.forEachIndexed { sublineIndex, lineLength ->
            currentArcLength += lineLength
            // The last tetragon always ends at characterCount, so no character is lost to the
            // scaling of earlier boundaries.
            val upToIndex = if (sublineIndex == tetragonLengths.size - 1 || arcLength == 0.0) {
                // If the total arc length is zero, all the characters will be piled to the first
                // rectangle.
                characterCount
            } else {
                // With tetragon lengths 30 and 10 and 8 characters, the first tetragon gets
                // characters 0-5 and the last gets 6-7.
                ar6.f((currentArcLength / arcLength) * characterCount)
            }
            val steps = upToIndex - currentIndex
            // A tetragon given zero characters is never chosen, because remainingSteps is never
            // negative, so steps is never a zero divisor here.
            if (remainingSteps < steps) {
                // In the example above, relative offset 7 falls in the second tetragon at step 1
                // with width 10 / 2 = 5, covering a + 5 to a + 10.
                val fraction = (tetragonRects[sublineIndex].c - tetragonRects[sublineIndex].a) / steps
                return pq9(
                    tetragonRects[sublineIndex].a + remainingSteps * fraction, tetragonRects[sublineIndex].b,
                    tetragonRects[sublineIndex].a + (remainingSteps + 1) * fraction, tetragonRects[sublineIndex].d
                )
            }
            remainingSteps -= steps
            currentIndex = upToIndex
        }
        // Reached only if offset lies outside the word's range; the placeholder is then built from
        // pq9.e.
        return placeholderRectAfter(null)
    }

    /**
     * Returns the offset of the word character under [point], or else of the word character closest to it.
     * Returns null if no character belongs to a word.
     */
    fun closestOffset(point: Long): Int? {
        if (characterRects.isEmpty()) return null

        for (i in 0 until characterRects.size) {
            // Characters that do not belong to any word, such as newlines or line separators, are skipped.
            val letterRect = this.characterRects[i]
            if (this.wordAtOffset[i] == null) continue
            if (letterRect.a(point)) return i
        }

        // If no rect contains the point, fall back to the nearest word character, using the
        // squared distance, which keeps the same order.
        var indexWithShortestDistance = -1
        var shortestDistance = Float.MAX_VALUE
        for (i in 0 until characterRects.size) {
            if (this.wordAtOffset[i] == null) continue

            val rectPoint = characterRects[i].c()
            val force = oe8.e(rectPoint, point)
            // The result is unpacked the same way parseTetragonPoint packs a point: x in the high
            // 32 bits, y in the low.
            val forceX = Float.fromBits((force shr 32).toInt())
            val forceY = Float.fromBits((force and 0xffffffffL).toInt())
            val distance = (forceY * forceY) + (forceX * forceX)
            if (distance < shortestDistance) {
                indexWithShortestDistance = i
                shortestDistance = distance
            }
        }

        // The index stays -1 only when no character belongs to a word.
        return if (indexWithShortestDistance < 0) {
            null
        } else {
            indexWithShortestDistance
        }
    }

    private fun placeholderRectAfter(rect: pq9?): pq9 {
        val r = rect ?: pq9.e
        return pq9(r.c, r.b, r.c + PLACEHOLDER_WIDTH, r.d)
    }

    private fun lineRectContainingSameLine(lines: List<pq9>, line: pq9, i: Int): Boolean {
        // If the current character is a new line, don't treat this as the same row even if the bounds end up identical.
        return fullText[i] != '\n' && lines[i].b == line.b && lines[i].d == line.d
    }

    private fun lineRectContaining(i: Int): pq9 {
        var line = characterRects[i]
        var j = i - 1

        // Extend the line to beginning of the row.
        while (j >= 0 && lineRectContainingSameLine(characterRects, line, j)) {
            if (wordAtOffset[j] != null) {
                line = pq9(Math.min(line.a, characterRects[j].a), line.b, line.c, line.d)
            }
            j -= 1
        }

        j = i + 1

        // Extend the line to the end of the row.
        while (j < characterRects.size && lineRectContainingSameLine(characterRects, line, j)) {
            if (wordAtOffset[j] != null) {
                line = pq9(line.a, line.b, Math.max(line.c, characterRects[j].c), line.d)
            }
            j += 1
        }

        return line
    }

    fun pointOnLine(i: Int, x: Float): Long {
        val lineRect = lineRectContaining(i)

        // Clamp x to the line horizontally and place the point at the line's vertical center.
        val clampedX = foc.d(x, lineRect.a, lineRect.c)
        val centerY = Float.fromBits((lineRect.c() and 0xffffffffL).toInt())
        return (clampedX.toRawBits().toLong() shl 32) or (centerY.toRawBits().toLong() and 0xffffffffL)
    }

    fun wordRangeContaining(point: Long): mi5? {
        // Only characters that belong to a word are hit-tested.
        for (i in 0 until characterRects.size) {
            val word = wordAtOffset[i] ?: continue
            if (characterRects[i].a(point)) {
                return word.range
            }
        }

        return null
    }

    fun wordRangeAt(offset: Int): mi5? {
        return wordAtOffset[offset]?.range
    }

    fun selectionRects(range: mi5): List<pq9> {
        val results = ArrayList<pq9>()
        var currentRect: pq9? = null
        for (i in range.o..range.p) {
            // Out-of-range offsets are skipped, so the range may reach past the text.
            if (i < 0 || i >= characterRects.size) {
                continue
            }

            if (fullText[i] == '\n') {
                // Manually ensure that the end of each line is split to a separate rectangle.
                if (currentRect != null) {
                    results.add(currentRect)
                }
                currentRect = null
                continue
            }

            val char = characterRects[i]
            // Consecutive characters with equal b and d merge into one rect. A change in either
            // starts a new rect.
            if (currentRect != null && currentRect.d == char.d && currentRect.b == char.b) {
                currentRect = pq9(Math.min(currentRect.a, char.a), currentRect.b, Math.max(currentRect.c, char.c), currentRect.d)
            } else {
                if (currentRect != null) {
                    results.add(currentRect)
                }
                currentRect = char
            }
        }

        if (currentRect != null) {
            results.add(currentRect)
        }

        return results
    }

    fun text(range: mi5): String {
        val startIndex = foc.e(range.o, 0, fullText.length)
        val endIndex = foc.e(range.p + 1, startIndex, fullText.length)
        return fullText.substring(startIndex, endIndex)
    }
}
