package fi.selbenix.maggio.library.ui

/**
 * A tab page that lists issues and can scroll one of them into view; callback tells whether the
 * issue was found.
 */
interface IssueViewDisplayer {
    fun scrollToDisplayIssue(issueId: String, callback: (Boolean) -> Unit)
}
