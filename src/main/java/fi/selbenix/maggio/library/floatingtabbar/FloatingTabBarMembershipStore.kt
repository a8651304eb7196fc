package fi.selbenix.maggio.library.floatingtabbar

import fi.selbenix.maggio.library.n4k.News4000ChangeSignal
import fi.selbenix.maggio.library.n4k.News4000MembershipSet
import fi.selbenix.maggio.library.n4k.News4000MembershipStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge

/**
 * The membership store of the floating tab bar: the set [News4000MembershipSet.SELECTED_TAB] holds
 * only [selectedTab]; every other set is the app's [store].
 */
internal class FloatingTabBarMembershipStore(
    private val store: News4000MembershipStore,
    initialTab: String,
) : News4000MembershipStore {
    private val selectionChanged = News4000ChangeSignal()

    var selectedTab: String = initialTab
        set(value) {
            if (field == value) return
            field = value
            selectionChanged.send()
        }

    override fun contains(set: String, value: String): Boolean =
        if (set == News4000MembershipSet.SELECTED_TAB) value == selectedTab else store.contains(set, value)

    override fun getMembershipChanged(): Flow<Unit> = merge(store.membershipChanged, selectionChanged.flow)

    /** The selected tab is one value: toggling it selects the value. */
    override fun toggleMembership(set: String, value: String) {
        if (set == News4000MembershipSet.SELECTED_TAB) selectedTab = value else store.toggleMembership(set, value)
    }
}
