/*
 * Log message whose text comes from BookLibraryController.noticeMessage each time message is
 * called.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Log

class BookLibraryControllerNoticeMessage : Log.LogMessage {
  override fun message(): String {
    return BookLibraryController.noticeMessage()
  }
}
