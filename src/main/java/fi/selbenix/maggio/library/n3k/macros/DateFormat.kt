package fi.selbenix.maggio.library.n3k.macros

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.maggio.library.n3k.EvaluationContext
import fi.selbenix.maggio.library.n3k.Macro
import fi.selbenix.maggio.library.n3k.RunError
import fi.selbenix.maggio.library.n3k.evaluate
import fi.selbenix.maggio.library.n3k.isDateOnly
import java.util.Date

/**
 * dateFormat(date, formatName): formats a date with one of the specification's named date
 * formats. A macro, as the format's conditions are evaluated in the caller's context. A nil date
 * gives nil.
 */
object DateFormat : Macro {
    override fun run(parameter: List<ExpressionTreeNode>, evaluationContext: EvaluationContext): Any? {
        if (parameter.size != 2) throw RunError.BadNumberOfArguments(2, parameter.size)
        val value = evaluate(parameter[0], evaluationContext) ?: return null
        val date = value as? Date
            ?: throw RunError.ParameterConversionFailure(0, value, Date::class.toString())
        val name = evaluate(parameter[1], evaluationContext)
        val formatName = name as? String
            ?: throw RunError.ParameterConversionFailure(1, name, String::class.toString())
        return evaluationContext.dateFormatters.formatDate(date, isDateOnly(date), formatName, evaluationContext)
    }
}
