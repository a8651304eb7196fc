/*
 * Pairs a number with its size unit, which ValueScaler.scale converts to dps.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.SizeUnit

data class ValueUnit(val value: Double, val unit: SizeUnit)
