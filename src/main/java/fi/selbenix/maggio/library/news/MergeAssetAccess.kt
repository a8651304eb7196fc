package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

/** Reads the feed merge function and other merge assets by name. */
interface MergeAssetAccess {
    /** The asset's bytes, or null when there is no such asset. */
    fun data(name: String): ByteArray?

    companion object {
        /** Reads the assets from the asset pack's assets folder. */
        fun newWithAssetPack(assetPack: AssetPack): MergeAssetAccess =
            object : MergeAssetAccess {
                override fun data(name: String): ByteArray? =
                    File(assetPack.assetsDir, name).takeIf { it.isFile }?.readBytes()
            }
    }
}
