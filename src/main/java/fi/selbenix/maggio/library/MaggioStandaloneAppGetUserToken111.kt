/*
 * Settles a Single with the result of a user-token download and reports each outcome to the app's
 * launch log listener.
 */
package fi.selbenix.maggio.library

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.common.Log
import fi.selbenix.rxjava.SingleEmitter

class MaggioStandaloneAppGetUserToken111(
  val app: MaggioStandaloneApp,
  val emitter: SingleEmitter<String>,
) : IAnalyticsUserTokenDownloader.TokenListener {
  override fun onFailedTokenDownload() {
    app.launchLogListener.onLogChanged("Getting user token, failed!")
    Log.error("could not get user token")
    // The error message is the USER_TOKEN launch error code, so callers can tell which launch step
    // failed.
    emitter.onError(Exception(LaunchError.USER_TOKEN.code))
  }

  override fun onReceivedToken(userToken: String) {
    // The step is marked complete and logged before the token is emitted to the subscriber.
    app.launchLogListener.onStepCompleted(LaunchCompletedSteps.GET_USER_TOKEN.value)
    app.launchLogListener.onLogChanged("Getting user token, done!")
    emitter.onSuccess(userToken)
  }
}
