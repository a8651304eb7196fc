/*
 * Describes one downloaded ad by its id and source address, and derives its on-disk locations
 * under a container folder. It can be sent through an Android Parcel and serialized with kotlinx,
 * with UUID, URL and File handled by contextual serializers.
 */
package fi.selbenix.ads

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import java.io.File
import java.net.URL
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class Ad(
    @Contextual
    val uuid: UUID,
    val identifier: String,
    @Contextual
    val remoteURL: URL,
    @Contextual
    val containerDir: File,
) : Parcelable {

    @IntDef(UNKNOWN_AD, NATIVE_AD, NATIVE_MULTI_PAGE_AD, MRAID_AD)
    @Retention(AnnotationRetention.SOURCE)
    annotation class AdType

    init {
        // Construction, including from a parcel or from JSON, throws IllegalArgumentException for
        // an empty identifier.
        require(identifier.isNotEmpty()) { "identifier cannot be blank" }
    }

    val dir: File
        get() = File(containerDir, uuid.toString())

    val localIndex: File
        get() = File(dir, "index.html")

    val localIndexURL: String
        get() = localIndex.toURI().let { uri ->
            "${uri.scheme}://${uri.path}"
        }

    val tempDir: File
        get() = File(containerDir, "RichieTempDir")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel.
        parcel.writeSerializable(uuid)
        parcel.writeString(identifier)
        parcel.writeSerializable(remoteURL)
        parcel.writeSerializable(containerDir)
    }

    class Creator : Parcelable.Creator<Ad> {
        override fun createFromParcel(parcel: Parcel): Ad = Ad(
            parcel.readSerializable() as UUID,
            parcel.readString()!!,
            parcel.readSerializable() as URL,
            parcel.readSerializable() as File
        )

        override fun newArray(size: Int): Array<Ad?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ad> = Creator()

        const val UNKNOWN_AD = 0
        const val NATIVE_AD = 1
        const val NATIVE_MULTI_PAGE_AD = 2
        const val MRAID_AD = 3
    }
}
