@file:JvmName("EditionsHeatmapPayloadKt")

package fi.selbenix.editions.reader.editions.analytics.heatmap

// Session id: fixed prefix followed by ten random lowercase letters or digits.
internal fun heatmapSessionIdFactory(): String {
	// Ten picks from 36 symbols give 36^10, about 3.66×10^15, possible ids.
	return "heatmap_android1.${List(10) { "abcdefghijklmnopqrstuvwxyz0123456789".random() }.joinToString("")}"
}
