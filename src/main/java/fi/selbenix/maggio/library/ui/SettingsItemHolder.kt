/*
 * Defines the RecyclerView view holders for the settings list. The class is sealed, so a when over
 * its subclasses can be checked for exhaustiveness. Each holder passes the root of its view
 * binding up to the base ViewHolder.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.maggio.library.standalone.databinding.MViewExtraSettingsCardBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemAppVersionBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemButtonBinding
import fi.selbenix.maggio.library.standalone.databinding.SettingsItemToggleBinding

sealed class SettingsItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    class AppVersion(val binding: SettingsItemAppVersionBinding) : SettingsItemHolder(binding.root)

    /**
     * Holds a card binding together with a list of button bindings.
     */
    class ButtonGroup(
        val binding: MViewExtraSettingsCardBinding,
        val items: List<SettingsItemButtonBinding>,
    ) : SettingsItemHolder(binding.root) {
        /**
         * Read once when the holder is built, so these keep the container's original padding even
         * if it is changed later.
         */
        val defaultContainerPaddingTop = binding.mExtraSettingsCardViewContainer.paddingTop
        val defaultContainerPaddingBottom = binding.mExtraSettingsCardViewContainer.paddingBottom
    }

    class Toggle(val binding: SettingsItemToggleBinding) : SettingsItemHolder(binding.root)
}
