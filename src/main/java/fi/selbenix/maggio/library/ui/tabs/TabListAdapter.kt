/*
 * Binds each row to a title from the provider and turns row taps into positions for the callback.
 * The row count is read from the provider every time it is asked for.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.maggio.library.standalone.databinding.MTabEntryBinding

/**
 * Lists the tab titles of [tabTitleProvider]; tapping a row reports its position to [onTabSelected].
 */
class TabListAdapter(
    private val tabTitleProvider: TabTitleProvider,
    private val inflater: LayoutInflater,
    private val onTabSelected: (Int) -> Unit,
) : RecyclerView.Adapter<TabListAdapter.ViewHolder>() {

    class ViewHolder(val binding: MTabEntryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = tabTitleProvider.getCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(MTabEntryBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.mTabEntryTitleLabel.text = tabTitleProvider.getTitle(position)
        holder.binding.root.setOnClickListener {
            // Reads the holder's position at tap time rather than at bind time, so a row that has
            // moved since binding reports where it is now. A holder that is no longer in the
            // adapter gives NO_POSITION and is ignored.
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) onTabSelected(current)
        }
    }
}
