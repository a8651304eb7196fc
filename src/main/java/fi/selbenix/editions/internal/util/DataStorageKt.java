package fi.selbenix.editions.internal.util;

/**
 * Names of storage folders and caches, read by DataStorage in this package.
 */
public final class DataStorageKt {
    static final String EDITIONS_COVER_CACHE = "EditionsCoverCache";
    static final String EDITION_CATALOG_DB_FOLDER_NAME = "CatalogDB";
    static final String ISSUES_DIR_NAME = "issues";
    static final String REFLOW_DIR_NAME = "Reflow";
}
