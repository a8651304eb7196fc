package fi.selbenix.booklibraryui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuCompat

/**
 * Android's [PopupMenu] is somewhat awkward to use in cases where menus aren't fully described
 * by XML in Android resources. This class simplifies it somewhat by allowing a somewhat more
 * concise declaration of a popup menu.
 *
 * Menu items are strictly ordered. That is to say, menu items will be shown in the order that they
 * were put into this builder.
 *
 * Groups are divided by dividers.
 *
 * !!! Usage
 *
 * ```
 * PopupMenuBuilder(requireActivity(), it).apply {
 *     addItem(R.string.greeting, R.drawable.ic_cats) {
 *         showToast("Hi!")
 *     }
 *     addGroup() // Starts a new group, separated from the previous one by a divider
 *     addItem(R.string.farewell, R.drawable.ic_cats) {
 *         showToast("Bye!")
 *     }
 *     buildAndShow()
 * }
 * ```
 *
 */
class PopupMenuBuilder(private val context: Context, private val view: View) {

    /**
     * Starts at 0 and only grows through addGroup. Any value above 0 turns on dividers in
     * buildAndShow.
     */
    private var currentGroup = 0
    /**
     * An item's position in this list equals its menu item id, which the click listener uses as an
     * index.
     */
    private val items = mutableListOf<Item>()
    private var typeface: Typeface? = null
    private var iconTint: Int? = null
    private var textColor: Int? = null

    /**
     * Adds a group.
     *
     * In Android terms, a "group" is a contiguous block of menu items which are related in some way.
     *
     * An Android popup menu with groups will have dividers between them.
     *
     * Menus start with group zero and the group advances by one with each call of this function.
     *
     * @return A reference to `this`.
     */
    fun addGroup(): PopupMenuBuilder {
        currentGroup++
        return this
    }

    /**
     * Adds an item to the menu. Given items are presented on the menu in the order that this function is called.
     *
     * @param titleResource The title resource of the menu item.
     * @param iconResource The optional icon resource of the menu item.
     * @param onClick The function which is dispatched when the user clicks on the item.
     *
     * @return A reference to `this`.
     */
    fun addItem(
        @StringRes titleResource: Int,
        @DrawableRes iconResource: Int? = null,
        onClick: () -> Unit,
    ): PopupMenuBuilder {
        // items.size becomes both the item id and the sort order. Ids therefore run 0, 1, 2… and
        // menu order follows insertion order across groups.
        items.add(Item(items.size, currentGroup, titleResource, iconResource, onClick))
        return this
    }

    /**
     * Sets the tint of all icons supplied by [addItem]. Tint is constant and single-valued; this
     * is not something that can be used to bind to theme attributes for example.
     *
     * @param iconTint The tint as a color integer.
     *
     * @return A reference to `this`.
     */
    fun setIconTint(@ColorInt iconTint: Int): PopupMenuBuilder {
        this.iconTint = iconTint
        return this
    }

    /**
     * Sets a [Typeface][android.graphics.Typeface] to be rendered into the title texts of the items.
     * The typeface set using this function is going to override any typeface specified in any
     * style attribute.
     *
     * If you need multiple typefaces in the same menu, you should instead
     * opt to define a style and set the `android:textAppearance` on your layout resource.
     *
     * @param typeface The override typeface to apply to the popup menu.
     * @return A reference to `this`.
     */
    fun setTypeface(typeface: Typeface?): PopupMenuBuilder {
        this.typeface = typeface
        return this
    }

    /**
     * Sets the color of the text in all items supplied by [addItem].
     *
     * The color is only applied when a typeface has been set with [setTypeface].
     *
     * It applies to all of the items being added by calls to this builder.
     * There is no way to enable coloured item titles one by one.
     *
     * If this function is not called, the system default color of the text is used.
     *
     * @param textColor Text color as color integer.
     * @return A reference to `this`.
     */
    fun setTextColor(@ColorInt textColor: Int): PopupMenuBuilder {
        this.textColor = textColor
        return this
    }

    /**
     * The index must equal the item's position in items, because clicks are dispatched through
     * items[itemId].
     */
    class Item(
        val index: Int,
        val group: Int,
        @StringRes val titleResource: Int,
        @DrawableRes val iconResource: Int?,
        val onClick: () -> Unit,
    )

    /**
     * Builds the menu and presents it.
     */
    @SuppressLint("RestrictedApi")
    fun buildAndShow() {
        /**
         * Calling this with no items always throws, so no menu is ever shown empty.
         */
        if (items.isEmpty()) {
            throw IllegalStateException("No items have been added")
        }

        var hasIcons = false

        val popupMenu = PopupMenu(context, view)

        /**
         * MenuBuilder and MenuItemImpl are appcompat internals, hence the RestrictedApi
         * suppression.
         */
        val menuBuilder = popupMenu.menu as MenuBuilder
        items.forEach { item ->
            var menuItem: MenuItem
            // A local copy lets the mutable property be smart-cast to non-null.
            val typeface = typeface
            if (typeface == null) {
                // The order argument equals the index, so groups do not reorder items.
                menuItem = menuBuilder.add(item.group, item.index, item.index, item.titleResource)
            } else {
                // The custom typeface and text color are applied to the title as spans.
                val spannableFont = SpannableString(context.getString(item.titleResource))
                spannableFont.setSpan(Api28TypefaceSpan(typeface), 0, spannableFont.length, 0)
                // The text colour is only applied here, so it has no effect without a typeface.
                textColor?.let {
                    spannableFont.setSpan(ForegroundColorSpan(it), 0, spannableFont.length, 0)
                }

                menuItem = menuBuilder.add(item.group, item.index, item.index, spannableFont)
            }

            val iconResource = item.iconResource
            if (iconResource != null) {
                val menuItemImpl = menuItem as MenuItemImpl
                menuItemImpl.setIcon(iconResource)

                val iconTint = iconTint
                if (iconTint != null) {
                    // valueOf gives the same colour in every state.
                    menuItemImpl.setIconTintList(ColorStateList.valueOf(iconTint))
                }

                hasIcons = true
            }
        }

        /**
         * Relies on itemId being the list index set in addItem.
         */
        popupMenu.setOnMenuItemClickListener { menuItem ->
            items[menuItem.itemId].onClick()
            // Returning true marks the click as handled.
            true
        }

        // Enable menu group dividers only if we have two or more groups
        if (currentGroup > 0) {
            MenuCompat.setGroupDividerEnabled(menuBuilder, true)
        }

        // Icons are only shown when forced, so force them whenever any item has one
        popupMenu.setForceShowIcon(hasIcons)

        popupMenu.show()
    }
}
