/*
 * Exposes a BlueConic profile to the expression evaluator as a namespace. Looking up
 * setProfileValueOnTap gives a two-string function that returns a tap action. The profile value is
 * written only when that action runs, not when the function is called. Any other name resolves to
 * null. create returns null when the analytics dependency is unavailable.
 */
package fi.selbenix.maggio.library.n3k

import android.app.Activity

import fi.selbenix.blueconicanalytics.BlueConicProfile
import fi.selbenix.maggio.library.Dependencies

class SdkBlueConic(private val blueConicProfile: BlueConicProfile) : EvaluationNamespace {

    companion object {
        private fun isAvailable(): Boolean =
            Dependencies.hasBlueConicAnalytics

        fun create(activity: Activity): SdkBlueConic? {
            if (!isAvailable()) {
                return null
            }

            return SdkBlueConic(
                BlueConicProfile.create(activity)
            )
        }
    }

    private fun setProfileValueLazy(
        attribute: String,
        value: String
    ): TapAction = TapAction {
        blueConicProfile.setProfileValue(attribute, value)
    }

    override fun get(memberName: String): Any? {
        if (memberName == "setProfileValueOnTap") {
            return object : AnyFunc {
                override fun run(parameters: List<Any?>): Any? {
                    // A wrong argument count fails before either argument is converted.
                    if (parameters.size != 2) {
                        throw RunError.BadNumberOfArguments(
                            2,
                            parameters.size
                        )
                    }
                    // The lazy message block throws its own error, so a non-string argument
                    // reports its index through ParameterConversionFailure instead.
                    val attribute: String = requireNotNull(parameters[0] as? String) {
                        throw RunError.ParameterConversionFailure(
                            0,
                            parameters[0],
                            String::class.toString()
                        )
                    }
                    val value: String = requireNotNull(parameters[1] as? String) {
                        throw RunError.ParameterConversionFailure(
                            1,
                            parameters[1],
                            String::class.toString()
                        )
                    }
                    return setProfileValueLazy(attribute, value)
                }
            }
        }
        return null
    }
}
