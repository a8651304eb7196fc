/*
 * Supplies CreationExtras for a view model scoped to the host activity, preferring the given
 * producer's extras.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

private class ActivityViewModelCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    /**
     * The activity's defaults are used only when no producer was given; requireActivity throws if
     * the fragment is detached.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
