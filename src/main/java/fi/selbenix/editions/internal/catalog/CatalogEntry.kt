package fi.selbenix.editions.internal.catalog

import fi.selbenix.editions.Edition

/** An issue as the catalog lists it: the catalog's entries are the editions of its products. */
typealias CatalogEntry = Edition
