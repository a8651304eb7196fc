/*
 * Evaluates expression trees to plain values. Literals come back as they are and sized numbers go
 * through the context's scaler. A reference looks up its first name in the context namespace, and
 * resolve then walks the remaining name, index and call steps. Operations evaluate the left side
 * first and return early for nil-coalescing, AND and OR; otherwise they hand both sides to helpers
 * for equality, ordering, text joining and arithmetic. The file shares the ExpressionEvaluatorKt
 * class with ExpressionValues.kt through the multifile annotations.
 */
@file:JvmName("ExpressionEvaluatorKt")
@file:JvmMultifileClass

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier

/**
 * Evaluates a layout expression against the names of [context]. A name that is not found gives
 * null; an optional reference step on null gives null, a required one throws MissingValue.
 */
fun evaluate(node: ExpressionTreeNode, context: EvaluationContext): Any? =
    when (node) {
        is ExpressionTreeNode.Atom -> evaluateAtom(node, node.atom, context)
        is ExpressionTreeNode.Operation -> evaluateOperation(node, context)
    }

/**
 * The JVM name keeps this extension apart from the top-level evaluate, whose JVM signature it
 * would otherwise share, since both take the node and the context.
 */
@JvmName("evaluateNode")
fun ExpressionTreeNode.evaluate(context: EvaluationContext): Any? = evaluate(this, context)

/** Like evaluate, but a null value throws MissingValue. */
fun ExpressionTreeNode.requireEvaluate(context: EvaluationContext): Any =
    evaluate(this, context) ?: throw EvaluationError.MissingValue(this)

/**
 * A condition must give a Boolean; nil or any other value throws.
 */
fun evaluateConditional(node: ExpressionTreeNode, context: EvaluationContext): Boolean =
    when (val value = evaluate(node, context)) {
        is Boolean -> value
        null -> throw EvaluationError.MissingValue(node)
        else -> throw EvaluationError.BadExpressionType(node, "Boolean", value::class.toString())
    }

private fun evaluateAtom(node: ExpressionTreeNode, atom: ExpressionTreeAtom, context: EvaluationContext): Any? =
    when (atom) {
        is ExpressionTreeAtom.Number -> atom.number
        is ExpressionTreeAtom.NumberAndUnit -> context.scaler.scale(atom.number, atom.unit)
        is ExpressionTreeAtom.String -> atom.string
        is ExpressionTreeAtom.Reference -> {
            val first = atom.ref
            // A reference must start with a name; a leading index or call has no base value to act
            // on.
            if (first !is ExpressionTreeReferenceSpecifier.Name)
                throw EvaluationError.BadExpressionType(node, "name", first::class.toString())
            if (first.name.isEmpty()) throw EvaluationError.EmptyName
            resolve(node, context.namespace.get(first.name), first.next, context)
        }
    }

/**
 * Applies one step per call and recurses on the next as a tail call, so a long chain does not grow
 * the stack. Example for a.b.c where a holds a map without b: step b gives null, then step c
 * throws MissingValue for the whole reference node, or gives null if c is marked optional.
 */
private tailrec fun resolve(
    node: ExpressionTreeNode,
    base: Any?,
    step: ExpressionTreeReferenceSpecifier?,
    context: EvaluationContext,
): Any? {
    // No steps left: the value is returned as it is, so a last name that is not found gives null,
    // not an error.
    if (step == null) return base
    if (base == null) {
        if (step.optional) return null
        throw EvaluationError.MissingValue(node)
    }
    // A Macro receives the unevaluated argument expressions and the context; an AnyFunc receives
    // them already evaluated, nulls included.
    val value: Any? = when (step) {
        is ExpressionTreeReferenceSpecifier.Name -> {
            if (step.name.isEmpty()) throw EvaluationError.EmptyName
            val namespace = base.asNamespace()
                ?: throw EvaluationError.BadType("EvaluationNamespace", base::class.toString())
            namespace.get(step.name)
        }
        is ExpressionTreeReferenceSpecifier.Index -> {
            val list = EvaluationNamespaceCollectionWrapperKt.asList(base)
                ?: throw EvaluationError.BadType("List", base::class.toString())
            // Example: an index of 1.9 selects element 1, since toInt truncates; an index that is
            // null or not a number throws MissingValue for the index expression.
            val index = evaluate(step.index, context)?.asDouble()?.toInt()
                ?: throw EvaluationError.MissingValue(step.index)
            // An index out of range, negative ones included, gives null rather than throwing.
            list.getOrNull(index)
        }
        is ExpressionTreeReferenceSpecifier.Call -> when (base) {
            is Macro -> base.run(step.arguments, context)
            is AnyFunc -> base.run(step.arguments.map { evaluate(it, context) })
            else -> throw EvaluationError.BadType("function", base::class.toString())
        }
    }
    return resolve(node, value, step.next, context)
}

/**
 * Example: AND of false and a missing name gives false without looking the name up. A left side
 * that is not a Boolean throws before the right side is reached.
 */
private fun evaluateOperation(node: ExpressionTreeNode.Operation, context: EvaluationContext): Any? {
    val lhs = evaluate(node.lhs, context)
    when (node.operator) {
        // The right side is only evaluated when the left does not decide the result.
        ExpressionOperator.NIL_COALESCE -> return lhs ?: evaluate(node.rhs, context)
        ExpressionOperator.AND -> return bool(node.lhs, lhs) && bool(node.rhs, evaluate(node.rhs, context))
        ExpressionOperator.OR -> return bool(node.lhs, lhs) || bool(node.rhs, evaluate(node.rhs, context))
        else -> {}
    }
    val rhs = evaluate(node.rhs, context)
    return when (node.operator) {
        // Equality needs no values: null equals only null and mixed types are simply unequal,
        // whereas ordering throws on null.
        ExpressionOperator.EQUALS -> same(lhs, rhs)
        ExpressionOperator.NOT_EQUALS -> !same(lhs, rhs)
        ExpressionOperator.LT -> compare(node, lhs, rhs) < 0
        ExpressionOperator.GT -> compare(node, lhs, rhs) > 0
        ExpressionOperator.LTE -> compare(node, lhs, rhs) <= 0
        ExpressionOperator.GTE -> compare(node, lhs, rhs) >= 0
        // Example: "p" + 2 gives "p2" and 1 + 2 gives the Int 3; a null on either side throws
        // MissingValue, also when joining text.
        ExpressionOperator.ADDITION ->
            if (lhs is String || rhs is String) "${text(node.lhs, lhs)}${text(node.rhs, rhs)}"
            else arithmetic(node, lhs, rhs, Int::plus, Double::plus)
        ExpressionOperator.SUBTRACTION -> arithmetic(node, lhs, rhs, Int::minus, Double::minus)
        ExpressionOperator.MULTIPLICATION -> arithmetic(node, lhs, rhs, Int::times, Double::times)
        // Division always gives a Double, so 3 / 2 is 1.5.
        ExpressionOperator.DIVISION -> arithmetic(node, lhs, rhs, null, Double::div)
        else -> throw IllegalStateException("Unhandled operator ${node.operator}")
    }
}

private fun bool(operand: ExpressionTreeNode, value: Any?): Boolean =
    value as? Boolean
        ?: throw if (value == null) EvaluationError.MissingValue(operand)
        else EvaluationError.BadExpressionType(operand, "Boolean", value::class.toString())

private fun text(operand: ExpressionTreeNode, value: Any?): String =
    when (value) {
        null -> throw EvaluationError.MissingValue(operand)
        is String -> value
        is Number -> numberText(value)
        else -> throw EvaluationError.BadExpressionType(operand, "String", value::class.toString())
    }

// Whole numbers print without a fraction, so "page " + 2.0 gives "page 2".
private fun numberText(value: Number): String {
    val d = value.toDouble()
    // Example: 3.0 prints 3 and 2.5 prints 2.5. Infinities are kept out because floor leaves them
    // unchanged, and NaN fails the equality, so it prints as NaN.
    return if (d == Math.floor(d) && !d.isInfinite()) d.toLong().toString() else d.toString()
}

// Numbers compare by value whatever their type, so 1 == 1.0.
private fun same(lhs: Any?, rhs: Any?): Boolean =
    if (lhs is Number && rhs is Number) lhs.toDouble() == rhs.toDouble() else lhs == rhs

/**
 * Numbers of any type order by their Double value. Other values order only against the same class
 * when it is Comparable, such as two strings, and any other pair throws BadType naming both
 * classes.
 */
private fun compare(node: ExpressionTreeNode.Operation, lhs: Any?, rhs: Any?): Int {
    if (lhs == null) throw EvaluationError.MissingValue(node.lhs)
    if (rhs == null) throw EvaluationError.MissingValue(node.rhs)
    if (lhs is Number && rhs is Number) return lhs.toDouble().compareTo(rhs.toDouble())
    if (lhs is Comparable<*> && lhs::class == rhs::class) {
        @Suppress("UNCHECKED_CAST")
        return (lhs as Comparable<Any>).compareTo(rhs)
    }
    throw EvaluationError.BadType(lhs::class.toString(), rhs::class.toString())
}

private fun arithmetic(
    node: ExpressionTreeNode.Operation,
    lhs: Any?,
    rhs: Any?,
    intOp: ((Int, Int) -> Int)?,
    doubleOp: (Double, Double) -> Double,
): Any {
    // A null operand gives MissingValue and any other non-number gives BadExpressionType, for the
    // side that failed.
    if (lhs !is Number) throw lhs?.let { EvaluationError.BadExpressionType(node.lhs, "Number", it::class.toString()) }
        ?: EvaluationError.MissingValue(node.lhs)
    if (rhs !is Number) throw rhs?.let { EvaluationError.BadExpressionType(node.rhs, "Number", it::class.toString()) }
        ?: EvaluationError.MissingValue(node.rhs)
    // Two Ints stay an Int, so an index or count can be passed on to int parameters.
    return if (intOp != null && lhs is Int && rhs is Int) intOp(lhs, rhs) else doubleOp(lhs.toDouble(), rhs.toDouble())
}
