/*
 * Editions setup; storage location defaults to internal storage.
 */
package fi.selbenix.editions

import fi.selbenix.common.StorageOption

data class EditionsConfiguration(val storageLocation: StorageOption = StorageOption.INTERNAL)
