/*
 * Holds text either as a string resource id or as a literal string; both variants are Parcelable,
 * so either can be put in a Bundle.
 */
package fi.selbenix.maggio.library.ui

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

sealed interface TextContent : Parcelable {

    @Parcelize
    data class StringResource(@StringRes val id: Int) : TextContent

    @Parcelize
    data class RawString(val text: String) : TextContent
}
