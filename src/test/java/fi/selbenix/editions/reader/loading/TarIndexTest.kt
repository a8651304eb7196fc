/*
 * Builds a tar in memory with Apache Commons Compress and encrypts it with AES-CBC under the hex
 * key and IV. It then checks that TarIndex.create indexes it, so that entryBytes returns each
 * entry's content and extract writes the files out. It also checks that a changed key yields null.
 * The entries are a directory, a 700-byte body spanning more than one 512-byte tar block, and a
 * name longer than the 100-character tar name field.
 */
package fi.selbenix.editions.reader.loading

import java.io.ByteArrayOutputStream
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An issue archive (an AES-CBC encrypted tar) indexed once and then read entry by entry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TarIndexTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Both are hex text of 16 bytes; TarIndex.create takes them as strings, and hex decodes them
     * for the test's own cipher.
     */
    private val key = "000102030405060708090a0b0c0d0e0f"
    private val iv = "f0e0d0c0b0a090807060504030201000"

    private fun archive(files: Map<String, String>): File {
        val tar = ByteArrayOutputStream()
        TarArchiveOutputStream(tar).use { out ->
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU)
            out.putArchiveEntry(TarArchiveEntry("pages/"))
            out.closeArchiveEntry()
            files.forEach { (name, text) ->
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
                out.write(text.toByteArray())
                out.closeArchiveEntry()
            }
        }
        // NoPadding works because a finished tar is a whole number of 512-byte blocks, a multiple
        // of AES's 16-byte block.
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hex(key), "AES"), IvParameterSpec(hex(iv)))
        return folder.newFile("issue.tar").apply { writeBytes(cipher.doFinal(tar.toByteArray())) }
    }

    /**
     * Each pair of hex digits becomes one byte: 32 digits give 16 bytes.
     */
    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    @Test
    fun eachEntryIsReadFromItsOwnOffsetAndTheWholeArchiveExtracts() {
        val longName = "pages/" + "p".repeat(120) + ".mdf"
        val files = linkedMapOf("toc.json" to "{\"toc\":[]}", "pages/1.txt" to "x".repeat(700), longName to "last page")
        val index = TarIndex.create(archive(files), key, iv)!!

        // The entry name is the assertion message, so a failure names the entry that came back
        // wrong.
        files.forEach { (name, text) -> assertEquals(name, text, String(index.entryBytes(index.entries[name]!!)!!)) }
        val out = folder.newFolder("out")
        index.extract(out)
        assertEquals("last page", File(out, longName).readText())
    }

    @Test
    fun aWrongKeyGivesNoIndex() {
        // Only the first key byte changes, to ff; the archive must then give null rather than
        // throw.
        assertNull(TarIndex.create(archive(mapOf("a" to "b")), "ff" + key.drop(2), iv))
    }
}
