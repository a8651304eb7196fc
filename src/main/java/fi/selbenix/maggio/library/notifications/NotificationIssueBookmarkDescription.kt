/*
 * Turns a push-notification data map into a description of an issue page to bookmark, reading the
 * values in the constructor and validating them there. The companion object supplies the list of
 * data keys, checks whether a map holds either of two key sets, and offers create, which logs any
 * exception thrown during construction and returns null instead.
 */
package fi.selbenix.maggio.library.notifications

import fi.selbenix.common.Log
import fi.selbenix.common.notifications.PushNotificationDataHandlerDataKeyProvider

class NotificationIssueBookmarkDescription private constructor(
    data: Map<String, String?>,
) {
    val body: String?
    val issueGuid: String?
    val issueTitle: String?
    val issueProductTag: String?
    val issuePage: Int?

    init {
        body = data[KEY_BODY]
        issueGuid = data[KEY_ISSUE_GUID]
        issueTitle = data[KEY_ISSUE_TITLE]
        issueProductTag = data[KEY_ISSUE_PRODUCT_TAG]
        // A page that is not a whole number, such as "3a", makes toInt throw, so create returns
        // null.
        issuePage = data[KEY_ISSUE_PAGE]?.toInt()
        // Body and page are required, plus either the GUID or both title and product tag. A missing
        // required value throws, so create returns null.
        check(
            body != null && issuePage != null &&
                (issueGuid != null || (issueTitle != null && issueProductTag != null)),
        )
    }

    /**
     * Hashes the GUID, or the title when there is no GUID, and XORs it with the page number, since
     * an Int's hash is its own value.
     */
    val notificationIdentifier: Int
        get() = (issueGuid ?: issueTitle).hashCode() xor issuePage.hashCode()

    companion object :
        PushNotificationDataHandlerDataKeyProvider {
        const val KEY_TASK_ID: String = "task_id"
        const val KEY_BODY: String = "body"

        const val KEY_ISSUE_GUID: String = "issue-guid"
        const val KEY_ISSUE_PAGE: String = "issue-page"

        /**
         * Optional fields, required only when the GUID is missing.
         */
        const val KEY_ISSUE_TITLE: String = "issue-title"
        const val KEY_ISSUE_PRODUCT_TAG: String = "issue-product-tag"

        private val dataKeys =
            listOf(
                KEY_BODY,
                KEY_ISSUE_GUID,
                KEY_ISSUE_PAGE,
                KEY_ISSUE_TITLE,
                KEY_ISSUE_PRODUCT_TAG,
                KEY_TASK_ID,
            )

        private val idKeys =
            listOf(
                KEY_BODY,
                KEY_ISSUE_GUID,
                KEY_ISSUE_PAGE,
                KEY_TASK_ID,
            )

        private val titleKeys =
            listOf(
                KEY_BODY,
                KEY_ISSUE_TITLE,
                KEY_ISSUE_PRODUCT_TAG,
                KEY_ISSUE_PAGE,
                KEY_TASK_ID,
            )

        // Checks only that the keys are present, not their values, so a key mapped to null passes
        // here while create can still return null. Both key sets include the task ID, which the
        // constructor never reads.
        fun isValidIssueBookmark(data: Map<String, String?>): Boolean {
            return data.keys.containsAll(idKeys) || data.keys.containsAll(titleKeys)
        }

        fun create(data: Map<String, String?>): NotificationIssueBookmarkDescription? =
            try {
                NotificationIssueBookmarkDescription(data)
            } catch (e: Exception) {
                Log.error(e)
                null
            }

        // The union of both key sets, which is all six keys.
        override fun getDataKeys(): List<String> = dataKeys
    }
}
