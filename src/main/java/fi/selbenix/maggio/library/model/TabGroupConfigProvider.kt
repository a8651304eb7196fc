package fi.selbenix.maggio.library.model

/**
 * Looks up a tab group of the appconfig by its name.
 */
fun interface TabGroupConfigProvider {
    fun getGroupConfig(groupName: String): TabGroupConfig?
}
