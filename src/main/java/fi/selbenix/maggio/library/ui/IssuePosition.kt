/*
 * Pairs an issue id with a page number; equality is by value.
 */
package fi.selbenix.maggio.library.ui

data class IssuePosition(val issueId: String, val page: Int)
