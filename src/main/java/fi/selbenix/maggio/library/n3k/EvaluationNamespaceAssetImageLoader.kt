/*
 * Treats the property name as an image asset name and wraps any drawable it finds with the scaler,
 * so expressions can query its size. Names with no matching asset give null.
 */
package fi.selbenix.maggio.library.n3k

internal data class EvaluationNamespaceAssetImageLoader(
    val assetAccess: AssetAccess,
    val valueScaler: ValueScaler,
) : EvaluationNamespace {
    override fun get(property: String): Any? {
        assetAccess.image(property)?.let { image ->
            return EvaluationNamespaceDrawableWrapper(
                drawable = image,
                scaler = valueScaler,
            )
        }

        return null
    }
}
