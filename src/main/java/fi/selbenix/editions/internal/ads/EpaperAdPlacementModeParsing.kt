package fi.selbenix.editions.internal.ads

/**
 * The appconfig's e-paper ad placement mode, by its name in any case ("dynamic", "preplaced"); a
 * missing or unknown name means the preplaced ads.
 */
fun getEpaperAdPlacementMode(mode: String?): EpaperAdPlacementMode =
    EpaperAdPlacementMode.entries.firstOrNull { it.name.equals(mode, ignoreCase = true) }
        ?: EpaperAdPlacementMode.PREPLACED
