/*
 * Carries the capabilities an expression evaluation needs and hands each field back unchanged
 * through the EvaluationContext getters.
 */
package fi.selbenix.maggio.library.n3k

/**
 * The plain evaluation context: fixed capabilities and one namespace.
 */
internal data class DefaultContext(
    @JvmField val assetAccess: AssetAccess,
    @JvmField val dateFormatters: DateFormatters,
    @JvmField val fonts: Fonts,
    @JvmField val scaler: ValueScaler,
    @JvmField val namespace: EvaluationNamespace,
    @JvmField val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext {
    /**
     * As a data class it can be copied with one field, such as the namespace, replaced while the
     * others are kept.
     */
    override fun getAssetAccess(): AssetAccess = assetAccess
    override fun getDateFormatters(): DateFormatters = dateFormatters
    override fun getFonts(): Fonts = fonts
    override fun getScaler(): ValueScaler = scaler
    override fun getNamespace(): EvaluationNamespace = namespace
    override fun getTypefaceMetrics(): TypefaceMetrics = typefaceMetrics
}
