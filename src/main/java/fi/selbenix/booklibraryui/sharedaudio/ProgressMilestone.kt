/*
 * Ordered progress thresholds with helpers that map a percentage to the last milestone passed and
 * list the milestones crossed between two of them.
 */
package fi.selbenix.booklibraryui.sharedaudio

enum class ProgressMilestone(val intValue: Int) {
    Progress0Percent(0),
    Progress10Percent(10),
    Progress25Percent(25),
    Progress50Percent(50),
    Progress75Percent(75),
    Progress100Percent(100);

    /**
     * Returns the milestones after this one up to and including other. For example,
     * Progress10Percent to Progress50Percent gives [25, 50], and a milestone to itself gives an
     * empty list.
     */
    fun milestonesTo(other: ProgressMilestone): List<ProgressMilestone> {
        val start = entries.indexOf(this)
        val end = entries.indexOf(other)

        if (start != -1 && end != -1) {
            return entries.subList(start + 1, end + 1)
        }

        return emptyList()
    }

    /**
     * Only the intermediate milestones count for analytics.
     */
    fun usedInAnalytics(): Boolean {
        return this != Progress0Percent && this != Progress100Percent
    }

    companion object {
        /**
         * Exactly reaching a milestone does not count as passing it. For example, 30 returns
         * Progress25Percent, 10 returns Progress0Percent, 100 returns Progress75Percent, and only
         * values above 100 return Progress100Percent.
         */
        fun latestPassedMilestone(progress: Int): ProgressMilestone {
            if (progress <= 0) {
                return Progress0Percent
            }

            // Any progress above 0 skips index 0, whose value is 0, so index - 1 is never
            // negative.
            entries.forEachIndexed { index, milestone ->
                if (progress <= milestone.intValue) {
                    return entries[index - 1]
                }
            }

            return Progress100Percent
        }
    }
}
