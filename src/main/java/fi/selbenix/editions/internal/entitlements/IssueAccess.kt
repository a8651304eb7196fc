package fi.selbenix.editions.internal.entitlements

/** The answer to whether the user may read an issue or product: yes, no, or not known yet (no entitlements loaded). */
enum class IssueAccess {
    HAS_ACCESS,
    NO_ACCESS,
    UNKNOWN,
}
