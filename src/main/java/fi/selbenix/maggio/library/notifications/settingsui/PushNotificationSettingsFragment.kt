/*
 * Fragment that shows a master switch and a list of per-topic switches for push notification
 * settings. onCreate builds the interactor only when a push config exists and registers the
 * fragment as its listener. onCreateView inflates the layout and wires the master switch, the
 * close button, the dark background and the insets. onStart and every onViewModelUpdate redraw the
 * screen through updateViews from an interactor view model. Switch changes go to the interactor,
 * and closing goes through the navigation coordinator.
 */
package fi.selbenix.maggio.library.notifications.settingsui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsets
import fi.selbenix.maggio.library.ui.config.colors.AppColorScheme
import fi.selbenix.maggio.library.ui.config.colors.MaterialSwitchColorsKt

public class PushNotificationSettingsFragment : Fragment(), PushNotificationSettingsInteractor.Listener {
    /**
     * These dependencies are read from Provider.static when the fragment is constructed, not when
     * it is attached.
     */
    private val notificationsManager: NotificationsManager = Provider.static.notificationsManager
    private val userProfile: UserProfile = Provider.static.userProfile
    private val pushNotificationConfigProvider: PushNotificationConfigProvider = Provider.static.pushNotificationConfigProvider

    private lateinit var interactor: PushNotificationSettingsInteractor

    // region View Holder

    public class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // endregion
    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Without a push config, interactor stays uninitialized. onStart and the master switch
         * check for that before reading it.
         */
        val config = pushNotificationConfigProvider.getPushNotificationConfig() ?: return

        interactor = PushNotificationSettingsInteractor(notificationsManager, PushNotificationSettings(userProfile, config), config)

        interactor.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.m_fragment_push_notification_settings_ui, container, false)
        // If either the topics list or the dark background is missing from the layout, the
        // fragment gets no view at all.
        val topicsListView = root.findViewById<RecyclerView>(R.id.push_notifications_ui_topics_list) ?: return null
        val darkBackground = root.findViewById<View>(R.id.m_push_notification_settings_ui_dark_background) ?: return null

        topicsListView.layoutManager = object : LinearLayoutManager(context) {}

        // A missing master switch throws here instead of returning null like the views above.
        val masterSwitch = root.findViewById<MaterialSwitch>(R.id.push_notifications_ui_master_switch)!!

        MaterialSwitchColorsKt.applyColorScheme(masterSwitch, getColorScheme())

        // The listener stays attached, so when updateViews later sets isChecked to a different
        // value, that change is also passed to the interactor.
        masterSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (::interactor.isInitialized) interactor.setMasterSwitchEnabled(isChecked)
        }
        darkBackground.setOnClickListener { dismissFragment() }
        setupCloseButton(root)
        localizeViews(root)

        // On compact layouts only the top and bottom insets become padding, and the existing left
        // and right padding is kept.
        if (isCompactLayout()) {
            applyEdgeToEdgeInsets {
                val view: View = root.findViewById<View>(R.id.m_push_notification_settings_ui_root)!!
                view.setPadding(view.paddingLeft, it.top, view.paddingRight, it.bottom)
            }
        }

        return root
    }

    override fun onStart() {
        super.onStart()
        if (!::interactor.isInitialized) return

        // The view exists by onStart, so the first render happens here. The interactor may only
        // report later changes.
        updateViews(interactor.viewModel())
    }

    // endregion
    // region PushNotificationSettingsInteractor.Listener

    override fun onViewModelUpdate(viewModel: PushNotificationSettingsInteractor.ViewModel) =
        updateViews(viewModel)

    // endregion
    // region Private

    private fun isCompactLayout(): Boolean =
        resources.getBoolean(R.bool.is_compact_layout)

    /**
     * The coordinator is nullable; when none is set, dismissFragment does nothing.
     */
    private fun getNavigationCoordinator(): NavigationCoordinator? =
        Provider.navigationCoordinator.value as NavigationCoordinator?

    private fun dismissFragment() {
        getNavigationCoordinator()?.closePushNotificationSettingsUI()
    }

    private fun updateViews(viewModel: PushNotificationSettingsInteractor.ViewModel) {
        // A view model update can arrive while no view exists; in that case it is dropped.
        val view = getView() ?: return
        val masterSwitch = view.findViewById<MaterialSwitch>(R.id.push_notifications_ui_master_switch) ?: return
        val topicsListView = view.findViewById<RecyclerView>(R.id.push_notifications_ui_topics_list) ?: return
        val topicsDescription = view.findViewById<TextView>(R.id.push_notifications_ui_topics_description)!!

        masterSwitch.isChecked = viewModel.masterSwitchOn

        topicsDescription.text = viewModel.topicsDescription

        val layoutInflater = this.layoutInflater

        // A new adapter is set on every update and captures this viewModel, so every row is
        // rebound from the latest data.
        topicsListView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val settingView = layoutInflater.inflate(R.layout.m_push_notification_topic_setting, parent, false)
                settingView.findViewById<View>(R.id.push_notification_topic_switch).let {
                    MaterialSwitchColorsKt.applyColorScheme(it as MaterialSwitch, getColorScheme())
                }
                return ViewHolder(settingView)
            }

            override fun getItemCount(): Int =
                viewModel.topics.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val settingView = holder.itemView
                val settingSwitch = settingView.findViewById<MaterialSwitch>(R.id.push_notification_topic_switch) ?: return
                val settingDescription = settingView.findViewById<TextView>(R.id.push_notification_topic_description) ?: return

                val topic = viewModel.topics[position]
                settingSwitch.isEnabled = topic.enabled
                // The old listener is removed before isChecked is set. Otherwise a recycled holder
                // would report the new topic's state to the interactor as a change of the topic it
                // showed before.
                settingSwitch.setOnCheckedChangeListener(null)
                settingSwitch.isChecked = topic.checked
                settingSwitch.text = topic.name

                settingDescription.text = topic.description

                // The interactor is used without the isInitialized check. That holds because
                // updateViews, which creates this adapter, only runs after onStart's check or from
                // a callback of the interactor itself.
                settingSwitch.setOnCheckedChangeListener { _, isChecked ->
                    interactor.setTopicEnabled(topic.id, isChecked)
                }
            }
        }
    }

    private fun localizeViews(root: View) {
        root.findViewById<MaterialSwitch>(R.id.push_notifications_ui_master_switch)!!.text =
            getString(R.string.ui_enable_push_notifications)
    }

    private fun setupCloseButton(root: View) {
        val closeButton = root.findViewById<Button>(R.id.m_push_notification_settings_close_button)!!
        closeButton.setOnClickListener { dismissFragment() }
    }

    /**
     * This is null when there is no app config or no colors configuration, and that null is passed
     * on to applyColorScheme as it is.
     */
    private fun getColorScheme(): AppColorScheme? =
        userProfile.getAppConfig()?.colorsConfiguration?.colorScheme

    // endregion
    // region Static Methods

    companion object {
        /**
         * The fragment takes no arguments, and the Bundle it gets is empty.
         */
        public fun newInstance(): Fragment {
            val arguments = Bundle()
            val fragment = PushNotificationSettingsFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    // endregion
}
