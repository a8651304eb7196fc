/*
 * Indexes a tar archive, which may be AES/CBC encrypted, so that single files can be read without
 * unpacking the whole archive. TarIndex.create turns the hex key and iv into bytes, then scan
 * reads the decrypted archive once. For each non-directory entry it records the header offset and
 * size, plus the ciphertext block just before that offset when the archive is encrypted.
 * entryStream later opens the raw file at that offset and decrypts from there, while extract and
 * decrypt stream the whole file from the start with the archive iv. The file, key, iv and entries
 * all go through a Parcel, so the index need not be rebuilt after being passed on.
 */
package fi.selbenix.editions.reader.loading

import android.os.Parcel
import android.os.Parcelable

import fi.selbenix.common.Log
import fi.selbenix.editions.reader.util.StringUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.io.RandomAccessFile
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

private const val BUFFER_SIZE = 8192

// True when this file resolves to the given directory or somewhere below it
private fun File.isInside(dir: File): Boolean {
    // Canonical paths resolve .. segments and symbolic links before the comparison, and the
    // separator suffix keeps a sibling such as dir2 from matching dir.
    val dirPath = dir.canonicalPath
    val path = canonicalPath
    return path == dirPath || path.startsWith(dirPath + File.separator)
}

private const val AES_BLOCK = 16
private const val TAR_RECORD = 512L

/** This stream decrypted with AES/CBC (no padding, so offsets stay those of the file), or as it is without a key. */
private fun InputStream.stream(key: ByteArray?, iv: ByteArray?): InputStream {
    if (key == null || iv == null) return this
    val cipher = Cipher.getInstance("AES/CBC/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
    return CipherInputStream(this, cipher)
}

/** Counts the bytes read through it. */
private class CountingInputStream(input: InputStream) : FilterInputStream(input) {
    var count = 0L

    override fun read(): Int = super.read().also { if (it >= 0) count++ }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) count += it }

    /**
     * Skips also add to the count, because scan skips over entry data instead of reading it and
     * still needs the position.
     */
    override fun skip(n: Long): Long = super.skip(n).also { count += it }
}

/**
 * Reads the whole archive once and records where each file's header starts. In CBC mode an entry is decrypted from
 * its offset with the ciphertext block before it as its IV (the archive's iv at offset 0). Null when the archive
 * can't be read.
 */
private fun scan(file: File, key: ByteArray?, iv: ByteArray?): Map<String, TarIndex.Entry>? = try {
    val entries = LinkedHashMap<String, TarIndex.Entry>()
    RandomAccessFile(file, "r").use { raw ->
        CountingInputStream(file.inputStream().stream(key, iv)).use { counting ->
            val tarIs = TarArchiveInputStream(counting)
            while (true) {
                // The previous entry's data was read to its end, so its header-aligned end is where the next one starts.
                val offset = (counting.count + TAR_RECORD - 1) / TAR_RECORD * TAR_RECORD
                val entry = tarIs.nextTarEntry ?: break
                if (!entry.isDirectory) {
                    // CBC decrypts each block using its own ciphertext and the ciphertext block
                    // just before it. Reading the 16 raw bytes ahead of offset therefore lets
                    // decryption start in the middle of the file, and offset is a multiple of 512,
                    // so it is block aligned.
                    val fileIv = if (key == null) null else if (offset == 0L) iv else ByteArray(AES_BLOCK).also {
                        raw.seek(offset - AES_BLOCK)
                        raw.readFully(it)
                    }
                    // A repeated name replaces the earlier entry, so the last occurrence in the
                    // archive wins but keeps the position where the name was first inserted in the
                    // LinkedHashMap.
                    entries[entry.name] = TarIndex.Entry(entry.name, offset, entry.size, fileIv)
                }
                tarIs.skip(entry.size)
            }
        }
    }
    entries
} catch (e: Exception) {
    Log.error(e)
    null
}

internal class TarIndex private constructor(
    private val file: File,
    private val key: ByteArray?,
    private val iv: ByteArray?,
    val entries: Map<String, Entry>
) : Parcelable {
    /**
     * One indexed file: offset is where its tar header starts in the archive file, size is the
     * data length from that header, and fileIv is null when the archive is not encrypted.
     */
    data class Entry(val path: String, val offset: Long, val size: Long, val fileIv: ByteArray?) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(output: Parcel, flags: Int) {
            output.writeString(path)
            output.writeLong(offset)
            output.writeLong(size)
            output.writeByteArray(fileIv)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Entry> {
                override fun createFromParcel(input: Parcel): Entry {
                    // Fields are read back in the same order writeToParcel wrote them, and
                    // createByteArray returns null for a null array written with writeByteArray.
                    val path = input.readString()!!
                    val offset = input.readLong()
                    val size = input.readLong()
                    val fileIv = input.createByteArray()
                    return Entry(path, offset, size, fileIv)
                }

                override fun newArray(size: Int) = arrayOfNulls<Entry>(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeSerializable(file)
        output.writeByteArray(key)
        output.writeByteArray(iv)
        // The count comes before the pairs so that createFromParcel knows how many name and Entry
        // records to read.
        output.writeInt(entries.size)
        entries.forEach {
            output.writeString(it.key)
            it.value.writeToParcel(output, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TarIndex> {
            override fun createFromParcel(input: Parcel) = TarIndex(
                file = input.readSerializable() as File,
                key = input.createByteArray(),
                iv = input.createByteArray(),
                entries = LinkedHashMap<String, Entry>().apply {
                    repeat(input.readInt()) {
                        put(input.readString()!!, Entry.CREATOR.createFromParcel(input))
                    }
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<TarIndex>(size)
        }

        fun create(file: File, key: String?, iv: String?): TarIndex? {
            // Key and iv arrive as hex text; if either is missing, scan and the stream helpers
            // treat the archive as plain.
            val keyBytes = key?.let { StringUtils.hexStringToByteArray(it) }
            val ivBytes = iv?.let { StringUtils.hexStringToByteArray(it) }
            val entries = scan(file, keyBytes, ivBytes) ?: return null
            return TarIndex(file, keyBytes, ivBytes, entries)
        }
    }

    // Each entry is stored as its own encrypted tar starting at the entry's offset
    fun entryStream(entry: Entry): InputStream {
        val fileIs = file.inputStream()
        // The plain file stream is moved to the raw header offset before decryption starts, so
        // that ciphertext is paired with the entry's own IV.
        fileIs.skip(entry.offset)
        val entryIs = fileIs.stream(key, entry.fileIv)
        val tarIs = TarArchiveInputStream(entryIs)
        // Reading the header leaves the returned stream at this entry's data, and it reports end
        // of stream after size bytes.
        tarIs.nextTarEntry
        return tarIs
    }

    /**
     * Reads the whole entry into memory and returns null if reading fails; failures while opening
     * the stream propagate out of entryStream.
     */
    fun entryBytes(entry: Entry): ByteArray? {
        val input = entryStream(entry)
        val buffer = ByteArray(BUFFER_SIZE)
        val output = ByteArrayOutputStream(entry.size.toInt())
        var len: Int

        try {
            while (true) {
                len = input.read(buffer, 0, buffer.size)
                if (len == -1) break
                if (len >= 0) {
                    output.write(buffer, 0, len)
                }
            }
            return output.toByteArray()
        } catch (e: Exception) {
            Log.error(e)
            return null
        } finally {
            input.close()
            output.close()
        }
    }

    /**
     * Unpacks every entry into destinationDir by reading the archive in order from the start with
     * the archive iv, without using the index.
     */
    fun extract(destinationDir: File) {
        val fileIs = file.inputStream()
        try {
            val entryIs = fileIs.stream(key, iv)
            val tarIs = TarArchiveInputStream(entryIs)

            var entry = tarIs.nextTarEntry
            while (entry != null) {
                // Entries that would be written outside the destination are skipped
                if (!File(destinationDir, entry.name).isInside(destinationDir)) {
                    entry = tarIs.nextTarEntry
                    continue
                }
                if (entry.isDirectory) {
                    File(destinationDir, entry.name).mkdirs()
                } else {
                    val buffer = ByteArray(BUFFER_SIZE)
                    // Parent folders are created here because a file entry may come before its
                    // directory entry, or have none.
                    File(destinationDir, entry.name).parentFile?.mkdirs()
                    val fos = File(destinationDir, entry.name).outputStream()
                    var len: Int

                    try {
                        while (true) {
                            len = tarIs.read(buffer, 0, buffer.size)
                            if (len == -1) break
                            if (len >= 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    } finally {
                        fos.close()
                    }
                    Log.verbose("Extracted file: ${entry.name}")
                }
                entry = tarIs.nextTarEntry
            }
            tarIs.close()
        } finally {
            fileIs.close()
        }
    }

    /**
     * Writes the whole archive decrypted, still in tar form, to destinationFile; without a key
     * this is a plain copy.
     */
    fun decrypt(destinationFile: File) {
        val fileIs = file.inputStream()
        try {
            val entryIs = fileIs.stream(key, iv)
            val buffer = ByteArray(BUFFER_SIZE)
            val fos = destinationFile.outputStream()
            var len: Int

            try {
                while (true) {
                    len = entryIs.read(buffer, 0, buffer.size)
                    if (len == -1) break
                    if (len >= 0) {
                        fos.write(buffer, 0, len)
                    }
                }
            } finally {
                fos.close()
            }
            entryIs.close()
        } finally {
            fileIs.close()
        }
    }
}
