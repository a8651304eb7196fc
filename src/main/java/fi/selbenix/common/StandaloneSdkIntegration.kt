/*
 * Maps integration names to enum values; any other string, including other casing, gives null.
 */
package fi.selbenix.common

enum class StandaloneSdkIntegration {
    PREBID;

    companion object {
        fun parse(string: String): StandaloneSdkIntegration? {
            return when (string) {
                "prebid" -> PREBID
                else -> null
            }
        }
    }
}
