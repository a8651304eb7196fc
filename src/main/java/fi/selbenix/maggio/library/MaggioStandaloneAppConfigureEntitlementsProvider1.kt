/*
 * Logs the user out through a LogOutInteractor built from the app's application, then writes a
 * debug message that cites an entitlements HTTP 401.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.ui.LogOutInteractor

internal class MaggioStandaloneAppConfigureEntitlementsProvider1(
  val app: MaggioStandaloneApp,
) : Function1<Unit, Unit> {
  override operator fun invoke(it: Unit): Unit {
    LogOutInteractor(app.application).logOut()
    Log.debug { "Force logout because entitlements update got HTTP 401" }
  }
}
