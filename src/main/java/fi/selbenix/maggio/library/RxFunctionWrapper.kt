package fi.selbenix.maggio.library

import fi.selbenix.rxjava.functions.Function

// The class id only tells the call sites apart; every case passes the value on to the wrapped function.
class RxFunctionWrapper(val classId : Int, val `function` : kotlin.Function1<Any?, Any?>) : Function<Any?, Any?> {
  /**
   * Every branch behaves the same, so an unknown class id still calls the function.
   */
  override fun apply(value: Any?): Any? = when(classId) {
    0 -> `function`(value)
    1 -> `function`(value)
    2 -> `function`(value)
    3 -> `function`(value)
    4 -> `function`(value)
    else -> `function`(value)
  }
}
