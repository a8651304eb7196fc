/*
 * Builds the table of names that expressions can look up: fixed colors, boolean and platform
 * constants, macro objects, and callable functions written as AnyFunc objects.
 * makeStandardFunctions wraps that map in a MapNamespace. The map is rebuilt on each call and
 * captures the given FunctionEnvironment, which supplies the locale, the clock (nowProvider), the
 * SDK version and the sign-in entry. Each inline function first checks its argument count,
 * throwing RunError.BadNumberOfArguments on a mismatch. It then checks types, throwing
 * RunError.ParameterConversionFailure with the argument's position on a wrong type. Most of them
 * return null for a null argument.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.n3k.functions.areSameDay
import fi.selbenix.maggio.library.n3k.functions.colorLightDarkFunc
import fi.selbenix.maggio.library.n3k.functions.colorSingleFunc
import fi.selbenix.maggio.library.n3k.functions.colorWithAlphaFunc
import fi.selbenix.maggio.library.n3k.functions.getAttrFunc
import fi.selbenix.maggio.library.n3k.functions.isEmptyFunc
import fi.selbenix.maggio.library.n3k.functions.isNilFunc
import fi.selbenix.maggio.library.n3k.functions.isSameYear
import fi.selbenix.maggio.library.n3k.functions.isToday
import fi.selbenix.maggio.library.n3k.functions.lengthFunc
import fi.selbenix.maggio.library.n3k.functions.numberAsInt
import fi.selbenix.maggio.library.n3k.functions.roundFunc
import fi.selbenix.maggio.library.n3k.functions.textAlignmentFunc
import fi.selbenix.maggio.library.n3k.functions.wrapDoubleDoubleDoubleFunc2
import fi.selbenix.maggio.library.n3k.functions.wrapDoubleDoubleFunc1
import fi.selbenix.maggio.library.n3k.functions.wrapIntBoolFunc1
import fi.selbenix.maggio.library.n3k.functions.wrapStringStringFunc1
import fi.selbenix.maggio.library.n3k.functions.zeroPadFunc
import fi.selbenix.maggio.library.n3k.macros.DateFormat
import fi.selbenix.maggio.library.n3k.macros.Filter
import fi.selbenix.maggio.library.n3k.macros.If
import fi.selbenix.maggio.library.n3k.macros.LastWhere
import fi.selbenix.maggio.library.n3k.macros.OptMap

import java.util.Date

/**
 * Each call builds a new map, so values read from the environment while the map is built, such as
 * sdkVersionCode, reflect the moment of this call.
 */
fun makeStandardFunctions(environment: FunctionEnvironment) =
    MapNamespace(makeStandardFunctionsMap(environment))

/**
 * Keys are the names visible to expressions; mapOf keeps only the last value for a repeated key,
 * so adding an entry under an existing name would silently replace the earlier one. The hex color
 * literals exceed Int.MAX_VALUE and are therefore Long literals, so toInt() is needed to get a
 * signed Int.
 */
fun makeStandardFunctionsMap(environment: FunctionEnvironment) = mapOf(
    "clearColor" to DisplayColorVariants.clear,
    "amberColor" to DisplayColorVariants.single(0xFFFFBF00.toInt()),
    "azureColor" to DisplayColorVariants.single(0xFF007FFF.toInt()),
    "blueColor" to DisplayColorVariants.single(0xFF0000FF.toInt()),
    "blackColor" to DisplayColorVariants.single(0xFF000000.toInt()),
    "cadmiumColor" to DisplayColorVariants.single(0xFFE30022.toInt()),
    "celadonColor" to DisplayColorVariants.single(0xFFACE1AF.toInt()),
    "cyanColor" to DisplayColorVariants.single(0xFF00FFFF.toInt()),
    "greenColor" to DisplayColorVariants.single(0xFF00FF00.toInt()),
    "indigoColor" to DisplayColorVariants.single(0xFF4B0082.toInt()),
    "lavenderColor" to DisplayColorVariants.single(0xFFF4BBFF.toInt()),
    "limeColor" to DisplayColorVariants.single(0xFFBFFF00.toInt()),
    "magentaColor" to DisplayColorVariants.single(0xFFFF00FF.toInt()),
    "orangeColor" to DisplayColorVariants.single(0xFFFFA500.toInt()),
    "pinkColor" to DisplayColorVariants.single(0xFFFFC0CB.toInt()),
    "redColor" to DisplayColorVariants.single(0xFFFF0000.toInt()),
    "violetColor" to DisplayColorVariants.single(0xFFEE82EE.toInt()),
    "whiteColor" to DisplayColorVariants.single(0xFFFFFFFF.toInt()),
    "yellowColor" to DisplayColorVariants.single(0xFFFFFF00.toInt()),

    "false" to false,
    "true" to true,

    "platform" to "Android",
    "version" to environment.sdkVersionCode,

    // macro-like "functions"
    "dateFormat" to DateFormat,
    "filter" to Filter.INSTANCE,
    "if" to If.INSTANCE,
    "lastWhere" to LastWhere.INSTANCE,
    "optMap" to OptMap.INSTANCE,

    // global functions
    "areSameDay" to object : AnyFunc {
        // Requires exactly two Date arguments; unlike the one-argument functions below, a null
        // here is not passed through but fails the cast and throws a conversion error for that
        // position.
        override fun run(params: List<Any?>): Any? {
            // The count check comes before any indexing, so params[0] and params[1] can never be
            // out of range.
            if (params.size != 2)
                throw RunError.BadNumberOfArguments(expected = 2, actual = params.size)

            val date1 = params[0] as? Date
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = Date::class.toString())
            val date2 = params[1] as? Date
                ?: throw RunError.ParameterConversionFailure(position = 1, argument = params[1], type = Date::class.toString())

            return areSameDay(date1, date2)
        }
    },
    "ceil" to wrapDoubleDoubleFunc1 { Math.ceil(it) },
    "color" to colorSingleFunc,
    "colorLightDark" to colorLightDarkFunc,
    "colorWithAlpha" to colorWithAlphaFunc,
    "double" to object : AnyFunc {
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            // The early return lets a missing value flow through as null instead of raising an
            // error.
            val p0 = params[0] ?: return null
            return p0.asDouble()?.toDouble()
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = Double::class.toString())
        }
    },
    "floor" to wrapDoubleDoubleFunc1 { Math.floor(it) },
    "font" to object : AnyFunc {
        // Accepts only a String and returns it unchanged; for example font(12) throws a conversion
        // error at position 0 rather than turning the number into text.
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            val p0 = params[0] ?: return null
            return p0 as? String
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = String::class.toString())
        }
    },
    "getAttr" to getAttrFunc,
    "int" to object : AnyFunc {
        // Delegates to numberAsInt and narrows the result with toInt(); a null result from
        // numberAsInt is reported as a conversion failure, while a null input returns null.
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            if (params[0] == null)
                return null

            return numberAsInt(params[0])?.toInt()
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = Int::class.toString())
        }
    },
    "isEmpty" to isEmptyFunc,
    "isEven" to wrapIntBoolFunc1 { it % 2 == 0 },
    "isNil" to isNilFunc,
    "isOdd" to wrapIntBoolFunc1 { it % 2 != 0 },
    "isSameYear" to object : AnyFunc {
        // Compares the single date with environment.nowProvider(), which is invoked on every run,
        // so the answer follows the current clock rather than the time the map was built.
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            val p0 = params[0] ?: return null
            val date = p0 as? Date
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = Date::class.toString())
            return isSameYear(date, environment.nowProvider())
        }
    },
    "isSignedIn" to environment.isSignedIn,
    "isToday" to object : AnyFunc {
        // Same pattern as isSameYear: null in gives null out, a non-Date throws, and the date is
        // checked against a fresh nowProvider() value on each call.
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            val p0 = params[0] ?: return null
            val date = p0 as? Date
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = Date::class.toString())
            return isToday(date, environment.nowProvider())
        }
    },
    "length" to lengthFunc,
    "lowercase" to wrapStringStringFunc1 { it.lowercase(environment.locale) },
    "max" to wrapDoubleDoubleDoubleFunc2 { x, y -> maxOf(x, y) },
    "min" to wrapDoubleDoubleDoubleFunc2 { x, y -> minOf(x, y) },
    "not" to object : AnyFunc {
        // Only a real Boolean is accepted, with no truthiness rules, so not(0) or not("") throws
        // rather than returning true.
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            val p0 = params[0] ?: return null
            val b = p0 as? Boolean
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = Boolean::class.toString())
            return !b
        }
    },
    "round" to roundFunc,
    "textAlignment" to textAlignmentFunc,
    "uppercase" to wrapStringStringFunc1 { it.uppercase(environment.locale) },
    "url" to object : AnyFunc {
        // Returns the String unchanged without parsing or validating it; a non-String argument
        // throws a conversion error at position 0.
        override fun run(params: List<Any?>): Any? {
            if (params.size != 1)
                throw RunError.BadNumberOfArguments(expected = 1, actual = params.size)

            val p0 = params[0] ?: return null
            return p0 as? String
                ?: throw RunError.ParameterConversionFailure(position = 0, argument = params[0], type = String::class.toString())
        }
    },
    "zeroPad" to zeroPadFunc
)
