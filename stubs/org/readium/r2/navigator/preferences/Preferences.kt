// Stand-in for readium kotlin-toolkit's navigator preferences (org.readium.r2.navigator.preferences),
// which no registry serves. Written for this app's calls only.
package org.readium.r2.navigator.preferences

/** An ARGB colour int. */
data class Color(val int: Int)

enum class Spread { AUTO, NEVER, ALWAYS }
