/*
 * Pairs a group title with its editorial picks, kept in order.
 */
package fi.selbenix.maggio.library.editorialpicks

data class EditorialPicksGroup(val title: String, val items: List<EditorialPick>)
