package fi.selbenix.maggio.library.model

/**
 * The id under which a tab group's swiper keeps its state: the group's name, or the library's own
 * group id when no group is named.
 */
fun groupIdOrDefault(groupName: String?): String = groupName ?: DEFAULT_TAB_GROUP_ID

private const val DEFAULT_TAB_GROUP_ID = "_richie_library_"
