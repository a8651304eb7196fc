package fi.selbenix.maggio.library.editorialpicks

/**
 * One pick of an editorial picks group: the headline shown under its image.
 */
data class EditorialPick(val headline: String, val imageUrl: String?)
