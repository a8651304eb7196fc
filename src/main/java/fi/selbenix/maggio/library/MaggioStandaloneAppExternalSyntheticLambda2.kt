/*
 * Dispatches a subscription by classId: 0 calls MaggioStandaloneApp.subscribeLambda0 with the app
 * and emitter, and any other value calls subscribeLambda1.
 */
package fi.selbenix.maggio.library

import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.SingleOnSubscribe

class MaggioStandaloneAppExternalSyntheticLambda2(val app : MaggioStandaloneApp, val classId : Int) :
    SingleOnSubscribe<Any> {
  override fun subscribe(emitter: SingleEmitter<Any>) {
    when(classId) {
      0 -> MaggioStandaloneApp.subscribeLambda0(app, emitter)
      else -> MaggioStandaloneApp.subscribeLambda1(app, emitter)
    }
  }
}
