package fi.selbenix.maggio.library.news.analytics

/** The user's news access level, sent as the "AccessLevel" analytics attribute. */
enum class NewsEventAccessLevel(val analyticsValue: String) {
    METERED_ACCESS("metered_access"),
    NO_ACCESS("no_access"),
}
