// Stand-in for readium kotlin-toolkit's ExperimentalReadiumApi marker, which no registry serves.
package org.readium.r2.shared

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalReadiumApi
