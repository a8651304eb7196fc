/*
 * One titled detail row whose value and accessibility text may be absent.
 */
package fi.selbenix.booklibraryui.fragments.details

internal data class DetailItem(
  val title: String,
  val value: String?,
  val accessibilityValue: String? = null,
)
