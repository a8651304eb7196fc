package fi.selbenix.maggio.library.n3k

/**
 * Only namespace is mutable, so one context can be reassigned between evaluations.
 */
internal data class MutableNamespaceContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    override var namespace: EvaluationNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext
