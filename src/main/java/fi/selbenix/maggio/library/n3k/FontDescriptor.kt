package fi.selbenix.maggio.library.n3k

import android.graphics.Typeface

/**
 * A description that contains all required information to return a font instance.
 */
public data class FontDescriptor(val typeface: Typeface, val size: Double)
