/*
 * Maps a web view callback URL to an editor action by exact string match; any other URL, including
 * near matches, yields UNKNOWN.
 */
package fi.selbenix.maggio.library.localnews

class LocalNewsEditorWebViewCallbacks private constructor() {
    enum class Callback {
        CLOSE_VIEW,
        OPEN_EDITOR,
        UNKNOWN
    }

    companion object {
        fun onCallback(url: String): Callback = when (url) {
            "maggio-callback:///skip-screen" -> Callback.CLOSE_VIEW
            "maggio-callback:///local_feed_editor" -> Callback.OPEN_EDITOR
            else -> Callback.UNKNOWN
        }
    }
}
