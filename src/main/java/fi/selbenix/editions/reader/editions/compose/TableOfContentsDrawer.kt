/*
 * Builds the reader's table-of-contents drawer, which lists the edition's articles and sends the
 * first page id of a tapped article back to the caller. TableOfContentsDrawer wraps the caller's
 * content in a modal drawer and hosts TableOfContents, which builds one TableOfContentsItem per
 * article. ListenToDrawerStateEvents watches the drawer's open flag and reports open and close
 * analytics events tagged with the current orientation. The drawer and the listener share one
 * DrawerState, so whoever opens or closes that state also drives the events.
 */
package fi.selbenix.editions.reader.editions.compose

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.LegacyArticle
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Hands CollectChanges a snapshotFlow over state.isOpen, which emits the current value when
 * collected and then only when that value changes, so repeated recompositions with the same open
 * flag give no duplicate events.
 */
@Composable
fun ListenToDrawerStateEvents(state: DrawerState, configuration: Configuration, onEvent: (EditionsReaderEvent) -> Unit) {
    CollectChanges(
        flow = snapshotFlow { state.isOpen },
        onCollect = {
            when {
                // True maps to an open event and false to a close event, each carrying the
                // orientation read from the configuration passed in.
                it -> onEvent(
                    EditionsReaderEvent.DidOpenTOCList(analyticsOrientation(configuration))
                )
                else -> onEvent(
                    EditionsReaderEvent.DidCloseTOCList(analyticsOrientation(configuration))
                )
            }
        }
    )
}

/**
 * Renders every article of model.edition in order inside a white, square-cornered sheet, with 10
 * dp between rows.
 */
@Composable
fun TableOfContents(model: EditionsReaderModel, onPageSelected: (UUID) -> Unit) {
    ModalDrawerSheet(
        drawerShape = RectangleShape
    ) {
        LazyColumn(
                modifier = Modifier
                        .fillMaxSize()
                        .background(
                                Color.White,
                                RectangleShape
                        ),
                verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Items are built by index over the articles list, so row i always shows articles[i].
            items(model.edition.articles.size) {
                val article = model.edition.articles[it]
                // Each article must have at least one page id, because first() throws on an empty
                // pagesIds list when the row is tapped.
                TableOfContentsItem(article, onClick = {
                    onPageSelected(
                            article.pagesIds.first()
                    )
                })
            }
        }
    }
}

/**
 * The content lambda receives true when it is wrapped in the drawer and false when there is no
 * drawer to show.
 */
@Composable
fun TableOfContentsDrawer(
        modifier: Modifier = Modifier,
        state: DrawerState = rememberDrawerState(DrawerValue.Closed),
        model: EditionsReaderModel,
        onPageSelected: (UUID) -> Unit,
        onEvent: (EditionsReaderEvent) -> Unit,
        content: @Composable ((Boolean) -> Unit)
) {
    // With no articles the drawer, the coroutine scope and the event listener are all skipped, and
    // only the content is drawn.
    if (model.edition.articles.isEmpty()) return content(false)

    val scope = rememberCoroutineScope()
    val configuration = LocalConfiguration.current
    // The listener gets the same state as the drawer, so its events follow that drawer's open and
    // close.
    ListenToDrawerStateEvents(state = state, configuration = configuration, onEvent)

    // Gestures are disabled, so swiping neither opens nor closes the drawer, and only calls on
    // state change it. On selection the close animation is launched in the remembered scope, and
    // onPageSelected runs at once without waiting for the close to finish.
    ModalNavigationDrawer(
            modifier = modifier,
            drawerContent = {
                TableOfContents(model = model, onPageSelected = { id ->
                    scope.launch { state.close() }
                    onPageSelected(id)
                })
            },
            drawerState = state,
            gesturesEnabled = false,
            content = { content(true) },
    )
}

@Composable
fun TableOfContentsItem(article: LegacyArticle, onClick: () -> Unit = {}) {
    // The interaction source is remembered so that the pressed state survives recomposition and
    // the clickable below reports its presses into it.
    val interactionsSource = remember { MutableInteractionSource() }
    val isPressed by interactionsSource.collectIsPressedAsState()

    // While pressed, the row inverts to white text on dark gray, and this color swap is the only
    // press feedback because the indication is null.
    val textColor = if (isPressed) Color.White else Color.Black
    val backgroundColor = if (isPressed) Color.DarkGray else Color.White

    Box(
            modifier = Modifier
                    .background(
                            backgroundColor,
                            RectangleShape
                    )
                    .clickable(
                            interactionSource = interactionsSource,
                            indication = null,
                            onClick = onClick
                    )
                    .fillMaxWidth()
    ) {
        Column(
                modifier = Modifier.padding(
                        horizontal = 20.dp,
                        vertical = 15.dp
                )
        ) {
            // The kicker, author and description each show only when non-null and non-empty, but
            // the title shows whenever it is non-null, even if empty.
            article.kicker?.let { kicker ->
                if (kicker.isNotEmpty()) {
                    Text(
                            text = kicker,
                            fontSize = 12.sp,
                            color = textColor
                    )
                }
            }
            // The title's weight(1f) takes the remaining row width, which pushes the always-shown
            // page number to the right end.
            Row {
                article.title?.let { title ->
                    Text(
                            text = title,
                            fontSize = 19.sp,
                            color = textColor,
                            modifier = Modifier.weight(1f)
                    )
                }
                Text(
                        text = article.pageNumber,
                        fontSize = 16.sp,
                        modifier = Modifier.alpha(0.7f),
                        color = textColor,
                )
            }
            article.author?.let { author ->
                if (author.isNotEmpty()) {
                    Text(
                            text = author,
                            fontSize = 12.sp,
                            color = textColor,
                    )
                }
            }
            article.shortDescription?.let { description ->
                if (description.isNotEmpty()) {
                    Text(
                            text = description,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Serif,
                            modifier = Modifier.alpha(0.8f),
                            color = textColor,
                    )
                }
            }
        }
    }
}

@Composable
@Preview
fun TableOfContentsItemPreview() {
    // The empty pagesIds list is harmless here because the item keeps its default no-op onClick
    // and so never reads a page id.
    val article = LegacyArticle(
        title = "Title",
        kicker = "Kicker",
        author = "Author",
        shortDescription = "Short description",
        pageNumber = "1",
        pagesIds = emptyList()
    )
    TableOfContentsItem(article)
}
