package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.HStackNode

// Captures the values needed to size an item of an HStack for a given evaluation context.
internal class HStackItemInContext(
    private val node: HStackNode,
    private val availableWidth: Double,
    private val calculator: SizeCalculator,
    private val info: ItemInfo,
    private val availableHeight: Double?,
    private val columnSpan: Int,
    private val modifiers: StylingLayoutModifiers,
    private val namespace: SplitNamespace
) : (EvaluationContext) -> Any? {

    /**
     * Passes the captured values and the given context to SizeCalculator.runHStackItemInContext,
     * in an order that differs from the constructor's.
     */
    public override fun invoke(it: EvaluationContext): Any? = SizeCalculator.runHStackItemInContext(this.node, this.calculator, this.namespace, this.availableWidth, this.info, this.availableHeight, this.columnSpan, this.modifiers, it)
}
