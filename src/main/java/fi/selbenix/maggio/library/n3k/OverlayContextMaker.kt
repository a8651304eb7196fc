/*
 * Wraps a DefaultContext as a function from namespace to evaluation context. SizeCalculator.make
 * passes one, built over an empty namespace, to LayoutSelector.
 */
package fi.selbenix.maggio.library.n3k

// Bound reference to DefaultContext.withOverlayNamespace.
internal class OverlayContextMaker(
    private val receiver: DefaultContext
) : (EvaluationNamespace) -> EvaluationContext {

    public override fun invoke(namespace: EvaluationNamespace): EvaluationContext = this.receiver.withOverlayNamespace(namespace)
}
