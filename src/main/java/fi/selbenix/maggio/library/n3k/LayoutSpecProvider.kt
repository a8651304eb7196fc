package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification

/** Gives the n3k layout specification currently selected for the section fronts (null: none). */
interface LayoutSpecProvider {
    val layoutSpec: LayoutSpecification?
}
