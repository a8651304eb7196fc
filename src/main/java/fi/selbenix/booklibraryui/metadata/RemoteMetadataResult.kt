/*
 * Carries a remote metadata outcome: either the download result or the error thrown.
 */
package fi.selbenix.booklibraryui.metadata

sealed class RemoteMetadataResult {
  data class Success(val downloadResult: MultiMetadataDownloadResult) : RemoteMetadataResult()
  data class Failure(val error: Throwable) : RemoteMetadataResult()
}
