/*
 * Drives a settings page as a RecyclerView adapter whose rows come from a SettingsViewModel that
 * is rebuilt in coroutineScope whenever refresh runs: at construction, on resume, on any login
 * state change and on each new news-caching status. refresh stores the built model in viewModel
 * and then either rebinds every row or only the indexes the builder reports as changed.
 * getItemViewType packs a button group's button count into its view type, so onCreateViewHolder
 * can inflate that many button rows, and onBindViewHolder fills them with text, styling and click
 * handlers that route to the interactor. The login listener added in init is only removed in
 * onDestroy.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.dpToPx
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSettingsPageBinding
import fi.selbenix.maggio.library.standalone.databinding.MViewExtraSettingsCardBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemAppVersionBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemButtonBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemToggleBinding
import fi.selbenix.maggio.library.ui.config.configureButtonStyle
import fi.selbenix.maggio.library.ui.config.configureTextButtonStyle

import java.util.ArrayList
import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.take

/**
 * The page binding holds the busy view, the list and the root background, while row views come
 * from the holders this adapter creates.
 */
internal class SettingsViewController(
    private val binding: MFragmentSettingsPageBinding,
    private val context: Activity,
    private val userProfile: UserProfile,
    private val inflater: LayoutInflater,
    private val coroutineScope: CoroutineScope,
    private val settingsNewsCache: SettingsNewsCache?,
    private val loginStateProvider: LoginStateProvider,
    private val interactor: SettingsPageInteractor,
) : RecyclerView.Adapter<SettingsItemHolder>() {

    /**
     * Null until the first refresh finishes, so the list has no rows before then; refresh also
     * reads it to decide whether to show the busy view and passes it on as the previous model.
     */
    private var viewModel: SettingsViewModel? = null

    /**
     * Skips the first status the flow emits, and every later status is handed straight to refresh
     * so it is not read from the cache again; with no cache this field is null and nothing is
     * collected.
     */
    private val newsCacheListener =
        settingsNewsCache?.cachingStatus?.drop(1)?.onEach {
            refresh(it)
        }?.launchIn(coroutineScope)

    /**
     * The new state is ignored, because refresh rebuilds the whole model and asks the login
     * provider itself.
     */
    private val loginStateListener = object : LoginStateProvider.Listener {
        override fun onUserLoggedInStatusChanged(state: LoginStateProvider.LoginState) {
            refresh()
        }
    }

    /**
     * Runs after the property initializers above, so the news-status collector is already launched
     * when the first refresh starts.
     */
    init {
        refresh()
        loginStateProvider.addLoginStateListener(loginStateListener)
    }

    /**
     * Only the login listener is removed here; the news-status collector ends with coroutineScope.
     */
    fun onDestroy() {
        loginStateProvider.removeLoginStateListener(loginStateListener)
    }

    fun onResume() {
        refresh()
    }

    override fun getItemCount(): Int {
        // Zero rows while no model exists, so no binding happens before the first refresh
        // completes.
        return viewModel?.items?.size ?: 0
    }

    // Button groups add their button count to the view type so each holder is built with the right number of buttons.
    override fun getItemViewType(position: Int): Int {
        // Returns NO_POSITION (-1) if there is no model or no item at that position.
        val model = viewModel ?: return RecyclerView.NO_POSITION
        val viewModelItem = model.items?.get(position) ?: return RecyclerView.NO_POSITION
        // For example, if BUTTON_GROUP's ordinal were 2, a group of three buttons would get view
        // type 5 and onCreateViewHolder would recover 5 - 2 = 3 buttons; the sum must not equal
        // the APP_VERSION or TOGGLE ordinal, because those are matched first.
        return if (viewModelItem is SettingsViewModelItem.ButtonGroup) {
            viewModelItem.itemType.ordinal + viewModelItem.items.size
        } else {
            viewModelItem.itemType.ordinal
        }
    }

    override fun onBindViewHolder(holder: SettingsItemHolder, position: Int) {
        val model = viewModel
        if (model == null) {
            Log.warn { "No view model available" }
            return
        }

        // getOrNull turns a position past the end of the current model into a logged no-op instead
        // of an exception.
        val item = model.items.getOrNull(position)
        if (item == null) {
            Log.warn { "No view model item found for position: $position, view model: $viewModel" }
            return
        }

        val uiDefaults = model.uiDefaults;
        when (item) {
            is SettingsViewModelItem.AppVersion -> {
                // The app version row never gets the card background and is tapped through its
                // text view rather than a button.
                holder.itemView.background = null
                val appVersionHolder = holder as SettingsItemHolder.AppVersion
                appVersionHolder.binding.appVersionTextView.text = item.text
                appVersionHolder.binding.appVersionTextView.setOnClickListener { onButtonClick(item.button) }
            }

            is SettingsViewModelItem.Toggle -> {
                // The card background is only set when a default is configured; otherwise the row
                // keeps whatever background it already has.
                uiDefaults.cardBackground?.let { holder.itemView.background = backgroundDrawable(it) }

                val toggleHolder = holder as SettingsItemHolder.Toggle
                toggleHolder.binding.settingsItemToggleToggle.setToggleButtons(item.toggleStrings)
                // The listener is set again on each bind, so a recycled holder reports the
                // selection for the item it now shows.
                toggleHolder.binding.settingsItemToggleToggle.setSelectionListener { newIndex ->
                    when (item.toggleType) {
                        ToggleType.STORAGE_SELECTION -> onStorageSelection(newIndex)
                    }
                }
                toggleHolder.binding.settingsItemToggleToggle.setSelected(item.selectedIndex)
                toggleHolder.binding.settingsItemToggleTitle.text = item.title
                uiDefaults.titleFont?.let {
                    toggleHolder.binding.settingsItemToggleTitle.typeface = it.typeface
                    toggleHolder.binding.settingsItemToggleTitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        it.size
                    )
                }
                uiDefaults.titleColor?.let {
                    toggleHolder.binding.settingsItemToggleTitle.setTextColor(
                        it.toInt()
                    )
                }

                // Toggle font and selection colour come only from the item's own config, with no
                // page-wide defaults.
                item.uiConfig?.let { config ->
                    config.toggleFont?.let { toggleFont ->
                        toggleHolder.binding.settingsItemToggleToggle.setTypeFace(
                            toggleFont.typeface,
                            toggleFont.size
                        )
                    }
                    config.toggleSelectionColor?.let { selectionColor ->
                        toggleHolder.binding.settingsItemToggleToggle.setSelectedIndicatorColor(
                            selectionColor.toInt()
                        )
                    }
                }

                // Unlike button groups, toggle descriptions take font and colour only from the
                // item's config and never fall back to uiDefaults.
                configureDescription(
                    view = toggleHolder.binding.settingsItemToggleDescription,
                    description = item.description,
                    font = item.uiConfig?.descriptionFont,
                    color = item.uiConfig?.descriptionColor,
                )
            }

            is SettingsViewModelItem.ButtonGroup -> {
                uiDefaults.cardBackground?.let { holder.itemView.background = backgroundDrawable(it) }

                val groupHolder = holder as SettingsItemHolder.ButtonGroup
                // Padding is set on every bind, so a recycled holder never keeps the zero padding
                // of an earlier item; left and right padding stay as they were.
                val containerTopPadding =
                    if (item.zeroTopContainerPadding) 0 else groupHolder.defaultContainerPaddingTop
                val containerBottomPadding =
                    if (item.zeroBottomContainerPadding) 0 else groupHolder.defaultContainerPaddingBottom
                groupHolder.binding.mExtraSettingsCardViewContainer.setPadding(
                    groupHolder.binding.mExtraSettingsCardViewContainer.paddingLeft,
                    containerTopPadding,
                    groupHolder.binding.mExtraSettingsCardViewContainer.paddingRight,
                    containerBottomPadding
                )
                if (item.title != null) {
                    groupHolder.binding.extraSettingsTitle.text = item.title
                    groupHolder.binding.extraSettingsTitle.isVisible = true

                    (item.uiConfig?.titleFont ?: uiDefaults.titleFont)?.let {
                        groupHolder.binding.extraSettingsTitle.typeface = it.typeface
                        groupHolder.binding.extraSettingsTitle.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            it.size
                        )
                    }
                    (item.uiConfig ?: uiDefaults).titleColor?.let {
                        groupHolder.binding.extraSettingsTitle.setTextColor(
                            it.toInt()
                        )
                    }

                    applyAlignment(groupHolder.binding.extraSettingsTitle, item.titleAlignment)
                    applyVerticalMargin(groupHolder.binding.extraSettingsTitle, item.titleVerticalMargin)
                } else {
                    // A group without a title hides the title view, so a recycled holder doesn't
                    // show the previous group's title.
                    groupHolder.binding.extraSettingsTitle.isVisible = false
                }

                // Spacing is converted from dp to pixels; for example 8 dp at density 2 gives 16
                // px, so the second and later buttons get a 16 px top margin and the first gets 0.
                // With no spacing, margins stay as an earlier bind left them.
                val buttonSpacing = item.buttonSpacing?.let { it.dpToPx(context).toInt() }
                item.items.forEachIndexed { index, button ->
                    val buttonBinding = groupHolder.items[index]
                    buttonSpacing?.let {
                        val layoutParams =
                            buttonBinding.button.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.topMargin = if (index == 0) 0 else it
                        buttonBinding.button.layoutParams = layoutParams
                    }

                    when (button) {
                        is SettingsButtonProgress -> {
                            // A progress entry hides the normal button and shows the progress bar
                            // with its cancel button instead.
                            buttonBinding.button.isVisible = false
                            buttonBinding.progressContainer.isVisible = true
                            buttonBinding.progressBar.progress = button.progress
                            buttonBinding.cancelButton.text = button.cancelButton.title
                            buttonBinding.cancelButton.setOnClickListener { onButtonClick(button.cancelButton) }
                            button.cancelButton.uiConfig?.let { cfg ->
                                configureTextButtonStyle(
                                    buttonBinding.cancelButton,
                                    cfg,
                                )
                            }
                            // The cancel button's enabled state is set last, after any style from
                            // its config.
                            buttonBinding.cancelButton.isEnabled = button.cancelButton.isEnabled
                        }

                        is SettingsButton -> {
                            // A plain button turns the progress area off again and drops the old
                            // cancel listener, undoing what a progress entry may have set on this
                            // recycled row.
                            buttonBinding.button.text = button.title
                            buttonBinding.button.setOnClickListener { onButtonClick(button) }
                            buttonBinding.button.isEnabled = button.isEnabled
                            button.uiConfig?.let { cfg ->
                                configureSettingsButtonStyle(
                                    buttonBinding.button,
                                    cfg,
                                )
                            }
                            buttonBinding.button.isVisible = true
                            buttonBinding.progressContainer.isVisible = false
                            buttonBinding.cancelButton.setOnClickListener(null)
                        }
                    }
                }
                // Here font and colour come from the item's config when it has one, otherwise from
                // uiDefaults, with alignment and margin from the item.
                configureDescription(
                    view = groupHolder.binding.settingsItemGroupDescription,
                    description = item.description,
                    font = (item.uiConfig ?: uiDefaults).descriptionFont,
                    color = (item.uiConfig ?: uiDefaults).descriptionColor,
                    alignment = item.descriptionAlignment,
                    margin = item.descriptionVerticalMargin,
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsItemHolder {
        // The two fixed row kinds are matched by ordinal; any other value, including an
        // out-of-range one that getOrNull maps to null, goes to the button group branch.
        return when (SettingsItemType.entries.getOrNull(viewType)) {
            SettingsItemType.APP_VERSION -> {
                val itemBinding =
                    Objects.requireNonNull(SettingsItemAppVersionBinding.inflate(inflater, parent, false))
                SettingsItemHolder.AppVersion(itemBinding)
            }

            SettingsItemType.TOGGLE -> {
                val itemBinding =
                    Objects.requireNonNull(SettingsItemToggleBinding.inflate(inflater, parent, false))
                SettingsItemHolder.Toggle(itemBinding)
            }

            else -> {
                // A group of zero buttons would give exactly the BUTTON_GROUP ordinal and fail
                // this check.
                if (viewType > SettingsItemType.BUTTON_GROUP.ordinal) {
                    val itemBinding = MViewExtraSettingsCardBinding.inflate(inflater, parent, false)
                    val buttonCount = viewType - SettingsItemType.BUTTON_GROUP.ordinal
                    val buttonList: MutableList<SettingsItemButtonBinding> = ArrayList()
                    for (i in 0 until buttonCount) {
                        // Each button is inflated against the container so it gets matching layout
                        // params, but added by hand so the binding can be kept in buttonList.
                        val buttonItemBinding = SettingsItemButtonBinding.inflate(
                            inflater,
                            itemBinding.extraSettingsButtonContainer,
                            false
                        )
                        buttonList.add(buttonItemBinding)
                        itemBinding.extraSettingsButtonContainer.addView(buttonItemBinding.root)
                    }
                    SettingsItemHolder.ButtonGroup(itemBinding, buttonList)
                } else {
                    // error throws IllegalStateException with the unmatched view type.
                    error("unknown item type or no buttons in group: $viewType")
                }
            }
        }
    }

    /**
     * Uses the gradient drawable when the config needs it; otherwise only solid paints are read,
     * and a non-solid fill or stroke becomes colour 0, which is transparent.
     */
    private fun backgroundDrawable(config: SettingsBackgroundConfig): Drawable {
        if (GradientBackgroundDrawableKt.requiresGradientDrawable(config)) {
            return GradientBackgroundDrawable(
                config.radius,
                config.fill,
                config.strokeWidth,
                config.stroke
            )
        }
        return createRoundBorderBackground(
            radius = config.radius,
            innerColor = (config.fill as? BackgroundPaint.Solid)?.color ?: 0,
            borderWidth = config.strokeWidth,
            borderColor = (config.stroke as? BackgroundPaint.Solid)?.color ?: 0,
        )
    }

    /**
     * A null description hides the view; a null font, colour, alignment or margin leaves that
     * property as the view already has it, apart from what the apply helpers do with null.
     */
    private fun configureDescription(
        view: TextView,
        description: String?,
        font: UiConfig.Font?,
        color: Int?,
        alignment: TextAlignment? = null,
        margin: VerticalMargin? = null,
    ) {
        if (description != null) {
            view.text = description
            view.isVisible = true
            font?.let {
                view.typeface = it.typeface
                view.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    it.size
                )
            }
            color?.let { view.setTextColor(it) }
            applyAlignment(view, alignment)
            applyVerticalMargin(view, margin)
        } else {
            view.isVisible = false
        }
    }

    /**
     * Maps each button type to one interactor call; only external URLs get the activity, and
     * account deletion gets the user profile and the button's URL template.
     */
    private fun onButtonClick(button: SettingsButton) {
        when (button) {
            is SettingsButton.Asset -> interactor.openAsset(button.asset)
            is SettingsButton.ExternalUrl -> interactor.openExternalUrl(button.url, context)
            is SettingsButton.AppVersion -> interactor.openLegalInformationActivity()
            is SettingsButton.SendDebugInfo -> interactor.doSendDebugInfo()
            is SettingsButton.SwitchApp -> interactor.switchApp()
            is SettingsButton.ShowDebugInfo -> interactor.doShowDebugInfo()
            is SettingsButton.SignIn -> interactor.doSignIn()
            is SettingsButton.SignOut -> interactor.doSignOut()
            is SettingsButton.DeleteAccount -> interactor.doDeleteAccount(
                userProfile = userProfile,
                url = button.urlTemplate
            )

            is SettingsButton.DeleteNewsCache -> interactor.deleteNewsCache()
            is SettingsButton.DisplaySettings -> interactor.openDisplaySettings()
            is SettingsButton.CancelNewsDownload -> interactor.cancelNewsDownload()
            is SettingsButton.Register -> interactor.register()
            is SettingsButton.OpenDevelopmentScreen -> interactor.openSettingsDevelopmentScreen()
            is SettingsButton.ManagePrivacyPolicyConsent -> interactor.doShowPrivacyPolicy()
            is SettingsButton.StartOfflineNewsDownload -> interactor.startOfflineNewsDownload()
            is SettingsButton.ManagePushNotifications -> interactor.doShowPushNotificationSettings()
            is SettingsButton.RestorePurchases -> interactor.doRestorePurchases()
            is SettingsButton.BackgroundAudioPrompt -> interactor.showBackgroundAudioPrompt()
            is SettingsButton.Custom -> interactor.customButtonAction(button)
        }
    }

    /**
     * Toggle index 0 means internal storage and 1 external; any other index is ignored.
     */
    private fun onStorageSelection(index: Int) {
        when (index) {
            // If the change is declined, the negative callback rebuilds the model so the toggle is
            // bound again from it.
            0 -> interactor.setStorageLocation(
                userProfile = userProfile,
                newLocation = StorageOption.INTERNAL,
                negativeCallback = { refresh() }
            )

            1 -> interactor.setStorageLocation(
                userProfile = userProfile,
                newLocation = StorageOption.EXTERNAL,
                negativeCallback = { refresh() }
            )
        }
    }

    /**
     * A null status is read from the cache, or falls back to Inactive if there is no cache.
     */
    private fun refresh(cachingStatus: SettingsNewsCache.CachingStatus? = null) {
        // The busy view replaces the list only before the first model exists; later refreshes keep
        // the current list visible while rebuilding.
        if (viewModel == null) {
            binding.settingsBusyView.isVisible = true
            binding.settingsRecyclerView.isVisible = false
        }
        coroutineScope.launchWithOuterScope {
            val result = createSettingsViewModel(
                context = context,
                user = userProfile,
                loginStateProvider = loginStateProvider,
                isCacheEmpty = (settingsNewsCache?.cacheSize ?: 0L) == 0L,
                cachingStatus = cachingStatus ?: settingsNewsCache?.cachingStatus?.take(1)
                    ?.single() ?: SettingsNewsCache.CachingStatus.Inactive,
                cacheByteCount = settingsNewsCache?.cacheSize ?: 0,
                previousViewModel = viewModel
            )
            // The model is stored before any notify call, so the adapter reads the new items when
            // it rebinds.
            viewModel = result.viewModel
            binding.settingsBusyView.isVisible = false
            binding.settingsRecyclerView.isVisible = true
            when (result) {
                is SettingsViewModelResult.New -> {
                    // Only a New result can change the page background, and it rebinds every row.
                    result.viewModel.backgroundColor?.let {
                        binding.root.setBackgroundColor(
                            it.colorForCurrentTheme(context)
                        )
                    }
                    notifyDataSetChanged()
                }
                is SettingsViewModelResult.Updated -> result.updatedIndexes.forEach {
                    // Changed indexes are converted to Int before each row is notified on its own.
                    notifyItemChanged(
                        it.toInt()
                    )
                }
            }
        }
    }

    /**
     * Applies font, text colour, background, caps, text gradient, underline and height to a
     * button; the background is built by backgroundDrawable, so gradients and solid fills behave
     * as they do on the cards.
     */
    fun configureSettingsButtonStyle(button: Button, config: ButtonUiConfig) {
        configureButtonStyle(
            button = button,
            typeface = config.font.typeface,
            textSize = config.font.size,
            textColor = config.textColor,
            background = backgroundDrawable(config.background),
            allCaps = config.isAllCaps,
        )
        TextGradient.apply(button, config.textGradient)
        // The underline flag is set or cleared on every call, so a recycled button loses an
        // earlier underline.
        button.paintFlags =
            if (config.underline) button.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
            else button.paintFlags and android.graphics.Paint.UNDERLINE_TEXT_FLAG.inv()
        val heightPx = config.heightDp?.let { it.dpToPx(button.context).toInt() }
        // A fixed height clears the minimum height and padding so the button can shrink to exactly
        // heightPx.
        if (heightPx != null) {
            button.minimumHeight = 0
            button.setPadding(0, 0, 0, 0)
        }
        // Without a configured height the button goes back to WRAP_CONTENT, undoing a fixed height
        // from an earlier bind.
        button.layoutParams = button.layoutParams.apply {
            height = heightPx ?: ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
