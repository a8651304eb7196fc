package fi.selbenix.editions.internal.provider

/**
 * The columns of the optional issues_ext table; they follow the [IssueColumn]s in a row.
 */
internal enum class IssueExtColumn(val dbName: String) {
    FEATURED_UNTIL("featured_until"),
    ;

    val index: Int get() = ordinal

    val innerQueryName: String get() = "issues_ext.$dbName AS $dbName"

    companion object {
        val orderedCases: List<IssueExtColumn> get() = entries.sortedBy { it.index }
    }
}
