package fi.selbenix.maggio.library.n3k

class BindingsEvaluationContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    val splitNamespace: SplitNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext {
    companion object {
        /**
         * The given names are the only ones visible; the parent's namespace is not consulted.
         * Assets, fonts, formatters, scaler and metrics are still taken from the parent.
         */
        fun makeWithOnlyNames(
            context: EvaluationContext,
            names: Map<String, Any?>,
        ): BindingsEvaluationContext {
            return BindingsEvaluationContext(
                assetAccess = context.assetAccess,
                dateFormatters = context.dateFormatters,
                fonts = context.fonts,
                scaler = context.scaler,
                splitNamespace = SplitNamespace(EmptyNamespace, names),
                typefaceMetrics = context.typefaceMetrics,
            )
        }

        /**
         * These names sit over the parent's namespace, so a parent name stays visible unless a
         * name here with the same key covers it.
         */
        fun makeWithOverlayNames(
            context: EvaluationContext,
            names: Map<String, Any?>,
        ): BindingsEvaluationContext {
            return BindingsEvaluationContext(
                assetAccess = context.assetAccess,
                dateFormatters = context.dateFormatters,
                fonts = context.fonts,
                scaler = context.scaler,
                splitNamespace = SplitNamespace(context.namespace, names),
                typefaceMetrics = context.typefaceMetrics,
            )
        }
    }

    override val namespace: EvaluationNamespace
        get() = splitNamespace
}
