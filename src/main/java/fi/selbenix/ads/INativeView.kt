package fi.selbenix.ads

/** A native ad view that an AdView hosts. */
interface INativeView {
    fun didAppear()
    fun dispose()
}
