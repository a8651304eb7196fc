/*
 * Builds one card per extra settings group and inserts the cards into a container, starting at a
 * given child index. configureExtraGroups drives the loop. Each card is inflated and given
 * margins, gets its title if one exists, and is filled with one full-width button per entry that
 * opens the entry's URL and reports the tap. The inserted cards are returned in group order.
 */
@file:JvmName("SettingsExtraGroupsConfigurator")

package fi.selbenix.maggio.library.ui

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import fi.kaleva.android.R
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.maggio.library.event.onSettingsExternalLinkTapped
import fi.selbenix.maggio.library.io.model.SettingsViewButton
import fi.selbenix.maggio.library.io.model.SettingsViewGroup

internal fun configureExtraGroups(
    extraGroups: Array<SettingsViewGroup>,
    container: ViewGroup,
    index: Int,
    inflater: LayoutInflater
): List<View> {
    val views: MutableList<View> = ArrayList()
    val resources = container.resources
    for ((i, group) in extraGroups.withIndex()) {
        // Destructuring follows component order: the first component of a group is taken as its
        // buttons, the second as its title.
        val (buttons, title) = group
        val lastView = configureCardView(inflater, resources)
        // Adding at index + i keeps the groups in array order: with index 3, three groups land at
        // children 3, 4 and 5.
        container.addView(lastView, index + i)
        configureTitle(title, lastView)
        configureButtons(lastView, buttons, container, resources)
        views.add(lastView)
    }
    return views
}

private fun configureCardView(inflater: LayoutInflater, resources: Resources): View {
    // Inflating without a parent drops the layout's root params, so they are set in code below.
    val lastView = inflater.inflate(R.layout.m_view_extra_settings_card, null)
    val lastParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    // Dimension values are pixel floats truncated by toInt; the bottom margin is 0.
    lastParams.setMargins(
        resources.getDimension(R.dimen.m_activity_horizontal_margin).toInt(),
        resources.getDimension(R.dimen.m_activity_vertical_margin).toInt(),
        resources.getDimension(R.dimen.m_activity_horizontal_margin).toInt(),
        0
    )
    lastView.layoutParams = lastParams
    return lastView
}

private fun configureTitle(title: String?, view: View) {
    // A null title leaves the title view at its layout visibility.
    if (title != null) {
        val titleView = view.findViewById<TextView>(R.id.extra_settings_title)
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }
}

private fun configureButtons(
    view: View,
    buttons: Array<SettingsViewButton>,
    container: ViewGroup,
    resources: Resources
) {
    val buttonContainer: ViewGroup = view.findViewById(R.id.m_extra_settings_card_view_container)
    for (button in buttons) {
        val (title, _, url) = button
        // Wrapping the context with the style gives the button its look, since a button made in
        // code has no XML style attribute.
        val buttonView = Button(ContextThemeWrapper(container.context, R.style.Maggio_Button))
        buttonView.text = title
        buttonView.setOnClickListener {
            CommonIntentLauncher.openUrl(url, container.context)
            onSettingsExternalLinkTapped(url)
        }
        val buttonParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        buttonParams.setMargins(
            resources.getDimension(R.dimen.m_card_button_horizontal_margin).toInt(),
            resources.getDimension(R.dimen.m_card_button_vertical_margin).toInt(),
            resources.getDimension(R.dimen.m_card_button_horizontal_margin).toInt(),
            0
        )
        buttonView.layoutParams = buttonParams
        buttonContainer.addView(buttonView)
    }
}
