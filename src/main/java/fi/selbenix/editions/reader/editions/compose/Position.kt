/*
 * Parcelable holder of one model item UUID, generated by Parcelize.
 */
package fi.selbenix.editions.reader.editions.compose

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
public data class Position(val modelItemId: UUID) : Parcelable
