/*
 * Shows one floating button that adds or removes a bookmark for an edition's current page and
 * colours its icon to match. The bookmark state starts from the gateway's answer and changes only
 * when the gateway reports success through its callback. A failed call leaves the icon as it was
 * and shows a toast instead.
 */
package fi.selbenix.editions.reader.editions.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fi.selbenix.editions.R
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.LegacyEdition

/**
 * Toggles the bookmark of the page shown in the given spread. Corner radius and icon size grow
 * when the window container is at least 600 wide.
 */
@Composable
fun BookmarkButton(
    model: EditionsSpreadModel,
    edition: LegacyEdition,
    gateway: BookmarksGateway,
    modifier: Modifier = Modifier,
) {
    // Context and resources are read here, during composition, because the gateway callbacks below
    // run outside composition and need them to build the error toasts.
    val context = LocalContext.current
    val resources = LocalResources.current
    // With no page to bookmark, the composable returns early and draws nothing.
    val page = edition.pageForBookmark(model) ?: return
    // The gateway receives the page number, which counts from 1 as a bookmark's page does.
    val pageNumber = page.pageNumber
    // The gateway is asked only on the first composition. Later recompositions keep the remembered
    // value, which only the callbacks below change.
    var isBookmarked by remember {
        mutableStateOf(gateway.isPageBookmarked(pageNumber, edition.id))
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Bias runs from -1 at the top to 1 at the bottom, so 0.66 places the button about 83% of
        // the way down. In a 1000-pixel-tall space with a 48-pixel button, the top edge lands near
        // (1000 - 48) × 0.83 ≈ 790, centred horizontally.
        Box(
            modifier = Modifier.align(BiasAlignment(horizontalBias = 0f, verticalBias = 0.66f)),
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier
                    .align(BiasAlignment(horizontalBias = 0f, verticalBias = 0f))
                    .wrapContentSize(),
            ) {
                // The container width is measured in pixels, so the 600 threshold compares pixels,
                // not dp. A 1080-pixel-wide window gets 9 dp corners and the larger icon.
                IconButton(
                    onClick = {
                        if (isBookmarked) {
                            // The state is cleared only after the gateway reports success. On
                            // false, the toast is shown and the button stays marked as bookmarked.
                            gateway.removeBookmark(pageNumber, edition.id) { result ->
                                if (!result) {
                                    Toast.makeText(context, resources.getString(R.string.ui_error_removing_bookmark), Toast.LENGTH_LONG).show()
                                    return@removeBookmark
                                }
                                isBookmarked = false
                            }
                        } else {
                            // Adding also passes the edition title, which removing does not need.
                            gateway.addBookmark(pageNumber, edition.title, edition.id) { result ->
                                if (!result) {
                                    Toast.makeText(context, resources.getString(R.string.ui_error_adding_bookmark), Toast.LENGTH_LONG).show()
                                    return@addBookmark
                                }
                                // Setting the state triggers recomposition, which switches the
                                // icon tint.
                                isBookmarked = true
                            }
                        }
                    },
                    modifier = Modifier
                        .background(
                            color = Color(0xAA000000),
                            shape = RoundedCornerShape(
                                if (LocalWindowInfo.current.containerSize.width >= 600) 9f.dp else 6f.dp,
                            ),
                        )
                        .wrapContentSize(),
                ) {
                    // Both drawables are the outline icon, so the bookmark state shows only
                    // through the tint: blue when set, white otherwise.
                    Icon(
                        painter = painterResource(
                            if (LocalWindowInfo.current.containerSize.width >= 600) {
                                R.drawable.ic_bookmark_border_white_36dp
                            } else {
                                R.drawable.ic_bookmark_border_white_24dp
                            },
                        ),
                        contentDescription = "Bookmark",
                        tint = if (isBookmarked) Color(0xFF00AAEB) else Color.White,
                    )
                }
            }
        }
    }
}
