/*
 * An EvaluationContext that keeps the asset access, date formatters, fonts, scaler and typeface
 * metrics of another context but replaces its namespace with a SplitNamespace of given names. The
 * two factories differ only in what lies beneath those names: the source context's namespace or an
 * empty one. Bindings creates these contexts for every binding step and for its error fallback.
 */
package fi.selbenix.maggio.library.n3k

class BindingsEvaluationContext(
    @JvmField val assetAccess: AssetAccess,
    @JvmField val dateFormatters: DateFormatters,
    @JvmField val fonts: Fonts,
    @JvmField val scaler: ValueScaler,
    val splitNamespace: SplitNamespace,
    @JvmField val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext {
    override fun getAssetAccess(): AssetAccess = assetAccess
    override fun getDateFormatters(): DateFormatters = dateFormatters
    override fun getFonts(): Fonts = fonts
    override fun getScaler(): ValueScaler = scaler
    override fun getTypefaceMetrics(): TypefaceMetrics = typefaceMetrics
    companion object {
        /**
         * Nothing from the source context's namespace is reachable here. Bindings calls this with
         * an empty map when evaluation fails.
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
                splitNamespace = SplitNamespace(EmptyNamespace.INSTANCE, names),
                typefaceMetrics = context.typefaceMetrics,
            )
        }

        /**
         * Bindings calls this again after each binding, passing the grown names map over the same
         * parent namespace.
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

    /**
     * Expressions evaluated with this context resolve names through this SplitNamespace.
     */
    override fun getNamespace(): EvaluationNamespace = splitNamespace
}
