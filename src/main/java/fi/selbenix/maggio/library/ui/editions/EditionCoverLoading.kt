package fi.selbenix.maggio.library.ui.editions

import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding

/**
 * Clears the cell's cover and requests the edition's cover at the grid cell's width, keeping its
 * aspect; returns the request, which the caller cancels before the cell is bound again.
 */
internal fun MRecyclerGridItemIssueBinding.loadEditionCover(edition: Edition, standalone: EditionsStandalone?): Cancelable? {
    mImage.setImageDrawable(null)
    val width = root.resources.getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width)
    val height = if (edition.coverSize.width > 0) width * edition.coverSize.height / edition.coverSize.width else width
    return standalone?.editions?.editionCoverProvider?.coverBitmapForEdition(edition, IntSize(width, height)) { bitmap, _ ->
        bitmap?.let { mImage.setImageBitmap(it) }
    }
}
