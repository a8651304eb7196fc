// Stand-in for readium kotlin-toolkit's EpubPreferences (org.readium.r2.navigator.epub), which no
// registry serves. Written for this app's calls only: how the EPUB navigator shows the text.
package org.readium.r2.navigator.epub

import org.readium.r2.navigator.preferences.Color
import org.readium.r2.navigator.preferences.Spread

data class EpubPreferences(
    val backgroundColor: Color? = null,
    val columnCount: Int? = null,
    val fontFamily: String? = null,
    /** 1.0 is the publication's own size. */
    val fontSize: Double? = null,
    val fontWeight: Double? = null,
    val hyphens: Boolean? = null,
    val textColor: Color? = null,
    val spread: Spread? = null,
)
