/*
 * Builds push notification analytics events and writes each one through LibraryAnalytics: master
 * switch and per-topic toggles, the subscription status with its token and topic list, and taps on
 * notifications. Event names and attribute keys are the constants at the end. Topic arrays are
 * flattened to one sorted, comma-separated string, so the same selection yields the same value
 * whatever order it arrives in.
 */
package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics

fun onMasterSwitchChange(on: Boolean) {
    val event = Event
        .create(PUSH_NOTIFICATIONS_MASTER_SWITCH_CHANGED)
        .withAttribute(PUSH_NOTIFICATION_MASTER_STATE, on)
    LibraryAnalytics.write(event)
}

fun onTopicDidChangeSelection(topic: String, isSelected: Boolean) {
    val event = Event
        .create(PUSH_NOTIFICATIONS_TOPIC_SWITCH_CHANGED)
        .withAttribute(PUSH_NOTIFICATION_TOPIC_ID, topic)
        .withAttribute(PUSH_NOTIFICATION_TOPIC_STATE, isSelected)
    LibraryAnalytics.write(event)
}

fun sendNotificationsSubscriptionStatus(pushToken: String, selectedTopics: Array<String>?) {
    val event = Event
        .create(PUSH_NOTIFICATIONS_SUBSCRIPTION_STATUS)
        .withAttribute(PUSH_NOTIFICATION_TOKEN, pushToken)
        .withAttribute(PUSH_NOTIFICATION_SUBSCRIBED_TOPICS, selectedTopics.topicsToString())
    LibraryAnalytics.write(event)
}

/**
 * Reports a tap on a push notification; [info] tells which article it opened and whether it was
 * found, with the notification's data, and is null for notifications that open no article.
 */
fun userDidTapAPushNotification(info: PushArticleTapInfo?) {
    // A null info leaves the event without article or data attributes.
    val event = Event.create(PUSH_NOTIFICATION_TAPPED)
    if (info != null) {
        event.withAttribute(PUSH_NOTIFICATION_ARTICLE_ID, info.publisherItemId)
            .withAttribute(PUSH_NOTIFICATION_ARTICLE_FOUND, info.wasFound)
        info.data.forEach { (key, value) -> event.setAttribute(key, value) }
    }
    LibraryAnalytics.write(event)
}

/**
 * Null or empty input gives an empty string; otherwise a clone is sorted, so the caller's array
 * keeps its order, e.g. ["sport", "news"] becomes "news, sport".
 */
private fun Array<String>?.topicsToString() : String {
    return this?.takeIf { it.isNotEmpty() }?.let {
        val topics = it.clone()

        if (topics.size > 1) {
            topics.sort() }

        topics.joinToString()
    } ?: ""
}

/**
 * These strings are the names and keys seen in the written events, so renaming one changes the
 * reported data.
 */
const val PUSH_NOTIFICATIONS_MASTER_SWITCH_CHANGED: String = "Push notifications: master switch changed"
const val PUSH_NOTIFICATION_MASTER_STATE: String = "PushNotificationMasterState"
const val PUSH_NOTIFICATIONS_TOPIC_SWITCH_CHANGED: String = "Push notifications: topic switch changed"
const val PUSH_NOTIFICATION_TOPIC_ID: String = "PushNotificationTopicID"
const val PUSH_NOTIFICATION_TOPIC_STATE: String = "PushNotificationTopicState"
const val PUSH_NOTIFICATIONS_SUBSCRIPTION_STATUS: String = "Push notifications: subscription status"
const val PUSH_NOTIFICATION_TOKEN: String = "PushNotificationToken"
const val PUSH_NOTIFICATION_SUBSCRIBED_TOPICS: String = "PushNotificationSubscribedTopics"
const val PUSH_NOTIFICATION_TAPPED: String = "Push notification: tapped"
const val PUSH_NOTIFICATION_ARTICLE_ID: String = "PushNotificationArticleID"
const val PUSH_NOTIFICATION_ARTICLE_FOUND: String = "PushNotificationArticleFound"
