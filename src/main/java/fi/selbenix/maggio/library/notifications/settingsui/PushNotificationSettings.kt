package fi.selbenix.maggio.library.notifications.settingsui

import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.maggio.library.UserProfile

/**
 * The user's push notification choices, kept in the user profile's preferences: the master switch
 * (on until turned off) and each topic's selection (a topic not chosen yet is on when the appconfig
 * auto-enables it).
 */
class PushNotificationSettings(
    private val userProfile: UserProfile,
    private val config: PushNotificationsConfiguration,
) {
    var areUserVisiblePushNotificationsEnabled: Boolean
        get() = userProfile.preferences.getBoolean(KEY_USER_VISIBLE_ENABLED, true)
        set(value) = userProfile.preferences.edit().putBoolean(KEY_USER_VISIBLE_ENABLED, value).apply()

    fun isTopicEnabled(topicId: String): Boolean {
        val autoEnable = config.topics.firstOrNull { it.id == topicId }?.autoEnable ?: false
        return userProfile.preferences.getBoolean(KEY_TOPIC_PREFIX + topicId, autoEnable)
    }

    fun setTopicEnabled(topicId: String, enabled: Boolean) {
        userProfile.preferences.edit().putBoolean(KEY_TOPIC_PREFIX + topicId, enabled).apply()
    }

    private companion object {
        const val KEY_USER_VISIBLE_ENABLED = "push_notifications_user_visible_enabled"
        const val KEY_TOPIC_PREFIX = "push_notifications_topic_"
    }
}
