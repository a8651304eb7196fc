/*
 * Pairs a list of editions with an optional editorial products group.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import fi.selbenix.editions.Edition

data class SpringboardContent(val editions: List<Edition>, val editorialProductsContent: EditorialProductsContent?)
