/*
 * Holds the gallery scrim string given at construction, which may be null.
 */
package fi.selbenix.editions.reader.reflow

class ReflowTreatment(scrim: String?) {
    val galleryScrim: String? = scrim
}
