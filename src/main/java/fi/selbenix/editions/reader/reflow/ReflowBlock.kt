package fi.selbenix.editions.reader.reflow

/**
 * Immutable value holder. The asset and the ornament may be null; every other field is required.
 * The argument order is id, kind, treatment, asset, ornament.
 */
class ReflowBlock(
    val id: String,
    val kind: String,
    val treatment: ReflowTreatment,
    val asset: ReflowAsset?,
    val ornament: ReflowOrnament?,
)
