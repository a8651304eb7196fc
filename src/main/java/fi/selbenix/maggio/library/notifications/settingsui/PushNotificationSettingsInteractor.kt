package fi.selbenix.maggio.library.notifications.settingsui

import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.maggio.library.analytics.onMasterSwitchChange
import fi.selbenix.maggio.library.analytics.onTopicDidChangeSelection
import fi.selbenix.maggio.library.notifications.NotificationsManager

/**
 * Controller that manages the state of the user's push notification settings.
 *
 * This can be used by implementations of push notification settings UI to interact with the
 * push settings and [NotificationsManager].
 *
 * @property notificationsManager Notifications manager used for updating the registration.
 * @property pushSettings Settings manager used to store the user's topic selections.
 * @property pushNotificationConfig The push notification configuration to use with this interactor.
 */
class PushNotificationSettingsInteractor(
    private val notificationsManager: NotificationsManager,
    private val pushSettings: PushNotificationSettings,
    private val pushNotificationConfig: PushNotificationsConfiguration,
) {

    /**
     * Holds a single listener, so each call to addListener replaces the previous one.
     */
    private var listener: Listener? = null

    /**
     * Represents a push notification topic that is selectable by the user.
     *
     * @property id Identifier of the topic.
     * @property name The displayed human-readable name of the topic.
     * @property description An extra description of the topic, if any.
     * @property checked Whether the topic is currently enabled.
     * @property enabled Whether the topic is in a state where topic toggling is enabled.
     *         Equivalent to the master switch state.
     */
    data class Topic(
        val id: String,
        val name: String,
        val description: String?,
        val checked: Boolean,
        val enabled: Boolean,
    )

    /**
     * Model that represents data needed for rendering the user facing topic selection UI.
     *
     * @property masterSwitchOn The master push notifications switch state.
     *         Represents the global opt-in status.
     * @property topicsDescription A description text that may be shown to the user when listing the
     *         topics.
     * @property topics List of the available topics to subscribe to. May be empty.
     */
    data class ViewModel(
        val masterSwitchOn: Boolean,
        val topicsDescription: String,
        val topics: List<Topic>,
    )

    /**
     * Listener for receiving updated state pushed from the controller.
     */
    interface Listener {
        /**
         * Signals that the model has been updated.
         */
        fun onViewModelUpdate(viewModel: ViewModel)
    }

    /**
     * Does nothing when no listener is set; the view model is built only when one is present.
     */
    private fun postViewModelUpdate() {
        listener?.onViewModelUpdate(viewModel())
    }

    private fun updateRegistration() {
        notificationsManager.updateRegistration()
    }

    /**
     * Sets the listener that will receive updated state when the model changes.
     *
     * Listener method will be called immediately upon adding to set the initial view state.
     */
    fun addListener(listener: Listener) {
        this.listener = listener
        // The first update is posted at once so the UI starts from the stored settings rather than
        // waiting for a change.
        postViewModelUpdate()
    }

    /**
     * Sets the master switch state.
     *
     * The state is used for global user-visible push notification opt-in.
     */
    fun setMasterSwitchEnabled(enabled: Boolean) {
        onMasterSwitchChange(enabled)
        // The setting is stored before the update is posted, so the posted view model already
        // shows the new value.
        pushSettings.areUserVisiblePushNotificationsEnabled = enabled
        updateRegistration()
        postViewModelUpdate()
    }

    /**
     * Sets the enabled state for a topic.
     *
     * @param topicId ID of the topic to set.
     * @param enabled Whether the topic is enabled.
     */
    fun setTopicEnabled(topicId: String, enabled: Boolean) {
        onTopicDidChangeSelection(topicId, enabled)
        // The setting is stored before the update is posted, so the posted view model already
        // shows the new value.
        pushSettings.setTopicEnabled(topicId, enabled)
        updateRegistration()
        postViewModelUpdate()
    }

    /**
     * Returns the view model that represents the current push notification settings.
     *
     * Topics without a name are left out.
     */
    fun viewModel(): ViewModel {
        val areUserVisiblePushNotificationsEnabled = pushSettings.areUserVisiblePushNotificationsEnabled

        // Topics with a null or empty name are dropped here, which is what makes the name!! below
        // non-null.
        val topics = pushNotificationConfig.topics
            .filter { !it.name.isNullOrEmpty() }
            .map {
                // A topic keeps its own checked state while the master switch is off; only its
                // enabled flag follows the switch.
                val enabled = pushSettings.isTopicEnabled(it.id)
                Topic(
                    it.id,
                    it.name!!,
                    it.description,
                    enabled,
                    areUserVisiblePushNotificationsEnabled
                )
            }

        return ViewModel(
            areUserVisiblePushNotificationsEnabled,
            pushNotificationConfig.topicsDescription,
            topics
        )
    }
}
