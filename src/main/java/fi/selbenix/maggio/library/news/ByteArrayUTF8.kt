package fi.selbenix.maggio.library.news

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

/** The bytes as UTF-8 text, or null when they are not valid UTF-8 (nothing is decoded lossily). */
internal fun ByteArray.asOptionalUTF8(): String? =
    try {
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(this))
            .toString()
    } catch (e: CharacterCodingException) {
        null
    }
