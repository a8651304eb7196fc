package fi.selbenix.maggio.library.n3k

/**
 * The plain evaluation context: fixed capabilities and one namespace.
 */
internal data class DefaultContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    override val namespace: EvaluationNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext
