package fi.selbenix.common.extensions

import android.net.Uri
import java.net.URL

/** The same address as an Android [Uri], for building on with [Uri.buildUpon]. */
fun URL.toAndroidUri(): Uri = Uri.parse(toString())
