package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.HStackNode

// Captures the values needed to size an item of an HStack for a given evaluation context.
internal class SizeCalculatorLambda9(
    private val node: HStackNode,
    private val size: Double,
    private val calculator: SizeCalculator,
    private val info: ItemInfo,
    private val fallbackSize: Double?,
    private val index: Int,
    private val modifiers: StylingLayoutModifiers,
    private val namespace: SplitNamespace
) : (EvaluationContext) -> Any? {

    /**
     * Passes the captured values and the given context to SizeCalculator.r8Lambda, in an order
     * that differs from the constructor's.
     */
    public override fun invoke(it: EvaluationContext): Any? = SizeCalculator.r8Lambda(this.node, this.calculator, this.namespace, this.size, this.info, this.fallbackSize, this.index, this.modifiers, it)
}
