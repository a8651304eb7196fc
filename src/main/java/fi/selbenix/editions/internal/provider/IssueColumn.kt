package fi.selbenix.editions.internal.provider

/**
 * The columns of an organization catalog's issues table, in the order the queries select them;
 * index is the column's position in a result row.
 */
internal enum class IssueColumn(val dbName: String) {
    UUID("uuid"),
    PUBLISHED_AT("published_at"),
    NAME("name"),
    ISSUE_DESCRIPTION("description"),
    PRODUCT_NAME("product_name"),
    ORGANIZATION_TAG("org_tag"),
    PRODUCT_TAG("product_tag"),
    IS_AVAILABLE_FREE("is_available_free"),
    MASTER_COVER_JSON("master_cover"),
    METADATA_VERSION("metadata_version"),
    PACKAGE_VERSION("package_version"),
    ;

    val index: Int get() = ordinal

    /**
     * Qualified by table, since issues_ext, when joined, has a uuid column too.
     */
    val innerQueryName: String get() = "issues.$dbName AS $dbName"

    companion object {
        val orderedCases: List<IssueColumn> get() = entries.sortedBy { it.index }
    }
}
