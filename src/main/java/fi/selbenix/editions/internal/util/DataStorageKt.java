package fi.selbenix.editions.internal.util;

/**
 * Names of storage folders and caches, kept private to this file.
 */
public final class DataStorageKt {
    private static final String EDITIONS_COVER_CACHE = "EditionsCoverCache";
    private static final String EDITION_CATALOG_DB_FOLDER_NAME = "CatalogDB";
    private static final String ISSUES_DIR_NAME = "issues";
    private static final String REFLOW_DIR_NAME = "Reflow";
}
