@file:JvmName("DarkModeKt")

package fi.selbenix.common.utils

import android.content.Context
import android.content.res.Configuration

/** True while the device shows the night (dark) UI mode. */
fun isDarkModeEnabled(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

@JvmName("isDarkModeEnabledFor")
fun Context.isDarkModeEnabled(): Boolean = isDarkModeEnabled(this)
