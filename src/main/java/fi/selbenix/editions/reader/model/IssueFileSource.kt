/*
 * Lets the reader check for and open issue files by relative path, using the tar index when one is
 * present and files under issueContentsDir otherwise. It is Parcelable and carries the directory
 * and, behind a presence flag, the whole TarIndex.
 */
package fi.selbenix.editions.reader.model

import android.os.Parcel
import android.os.Parcelable

import fi.selbenix.common.Log
import fi.selbenix.editions.reader.loading.TarIndex

import java.io.File
import java.io.InputStream

class IssueFileSource @JvmOverloads internal constructor(
    val issueContentsDir: File,
    private val tarIndex: TarIndex? = null,
) : Parcelable {
    fun fileExists(path: String): Boolean {
        return if (tarIndex != null) {
            // Only non-directory entries are indexed, so a directory path gives false here,
            // whereas exists() would report true for it in the unpacked case.
            tarIndex.entries[path] != null
        } else {
            issueContentsDir.resolve(path).exists()
        }
    }

    fun fileStream(path: String): InputStream? {
        return if (tarIndex != null) {
            // A missing entry, or an error while opening it, gives null, whereas the directory
            // branch lets inputStream throw for a missing file.
            val entry = tarIndex.entries[path] ?: return null
            try {
                tarIndex.entryStream(entry)
            } catch (e: Throwable) {
                Log.warn(e)
                null
            }
        } else {
            issueContentsDir.resolve(path).inputStream()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeSerializable(issueContentsDir)
        // The 0 or 1 flag tells createFromParcel whether TarIndex data follows.
        if (tarIndex == null) {
            output.writeInt(0)
        } else {
            output.writeInt(1)
            tarIndex.writeToParcel(output, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<IssueFileSource> {
        override fun createFromParcel(input: Parcel): IssueFileSource {
            return IssueFileSource(
                issueContentsDir = input.readSerializable() as File,
                tarIndex = if (input.readInt() == 0) {
                    null
                } else {
                    TarIndex.CREATOR.createFromParcel(input)
                },
            )
        }

        override fun newArray(size: Int): Array<IssueFileSource?> {
            return arrayOfNulls(size)
        }
    }
}
