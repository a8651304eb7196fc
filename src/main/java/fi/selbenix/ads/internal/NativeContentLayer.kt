package fi.selbenix.ads.internal

/** A content layer of a native ad page that holds resources until disposed. */
interface NativeContentLayer {
    fun dispose()
}
