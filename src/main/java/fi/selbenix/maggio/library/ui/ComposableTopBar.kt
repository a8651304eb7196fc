/*
 * Draws a configurable top bar in Jetpack Compose, driven by a MutableState<TopBarState>. TopBar
 * sizes and colours an outer Box and may draw a centred logo in it. It then overlays a
 * fixed-height Row, with left-side contents that take the free width and right-side buttons after
 * them. Each button takes its click handler from state.actions and its drawable, description and
 * tint from TopBarButtonResourceProvider. TopBarContents reads the signed-in flag once and passes
 * it to both sides so their tints agree.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.Typeface
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.drawablepainter.rememberDrawablePainter

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.assetpacks.typeface
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.TopBarButtonAlignment
import fi.selbenix.maggio.library.ui.config.TopBarConfig
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.libraryswiper.TopBarButtonResourceProvider

/**
 * The top bar. Its behaviour is controlled by [state].
 */
@Composable
fun TopBar(modifier: Modifier = Modifier, state: MutableState<TopBarState>) {
    // remember has no key, so the first MutableState handed in is kept for this composition; reads
    // still go through its value, so changes made to that object recompose the bar.
    val effectiveState = remember { state }
    val config = effectiveState.value.config
    val isLogo = effectiveState.value.titleMode is TopBarTitleMode.Logo
    // The configured logo bar height applies only while the logo is shown
    val topBarHeight = config?.logoBarHeight?.takeIf { isLogo }?.dp ?: 56.dp

    // Only the light variant of the configured background colour is used here, and white is used
    // when no config or colour is set.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(topBarHeight)
            .background(config?.backgroundColor?.light?.let(::Color) ?: Color.White, RectangleShape),
        contentAlignment = Alignment.TopStart
    ) {
        // A new provider is built on every recomposition, but the drawable below is remembered
        // without a key, so the logo from the first composition in logo mode stays even if config
        // changes.
        val appLogoProvider = AppLogoProvider(config)
        val appLogoDrawable = if (isLogo) {
            remember { appLogoProvider.appLogoDrawableForTopBarWithButtons }
        } else null
        // It is emitted before TopBarContents, so the button row is drawn on top of a centred logo
        // within the same Box.
        CenteredAppLogo(
            titleMode = effectiveState.value.titleMode,
            appLogoDrawable = appLogoDrawable,
            config = config,
        )
        // The row keeps 56.dp even when the Box is taller; for example, with logoBarHeight 80 and
        // BOTTOM alignment, the row fills the lowest 56dp of an 80dp bar.
        TopBarContents(state = effectiveState.value, height = 56.dp, appLogoDrawable = appLogoDrawable)
    }
}

@Composable
private fun BoxScope.CenteredAppLogo(titleMode: TopBarTitleMode?, appLogoDrawable: Drawable?, config: TopBarConfig?) {
    // The result is null outside logo mode and false for other positions, so only an explicit true
    // draws the logo.
    val isCenteredLogo = (titleMode as? TopBarTitleMode.Logo)?.let { logo ->
        logo.logoPosition == AppLogoPosition.CENTER
    }
    if (isCenteredLogo == true) {
        // A configured logoWidth fixes the width; otherwise the image takes its own width.
        val widthPositionModifier = config?.logoWidth?.let { customWidth ->
            Modifier.width(customWidth.dp)
        } ?: Modifier.wrapContentWidth()

        // With logoBarHeight set, the logo is as tall as the whole bar; otherwise it is capped by
        // the centred-logo dimension.
        val heightPositionModifier = config?.logoBarHeight?.let { customHeight ->
            Modifier.height(customHeight.dp)
        } ?: Modifier.height(dimensionResource(id = R.dimen.m_applogo_centered_max_height))

        // ContentScale.Inside only shrinks the drawable to fit these bounds and never enlarges it.
        Image(
            painter = rememberDrawablePainter(appLogoDrawable),
            contentDescription = "App logo", // TODO localize
            modifier = Modifier
                .align(Alignment.Center)
                .then(widthPositionModifier)
                .then(heightPositionModifier),
            contentScale = ContentScale.Inside,
        )
    }
}

@Composable
private fun BoxScope.TopBarContents(state: TopBarState, height: Dp, appLogoDrawable: Drawable?) {
    // The context is passed down so colour groups can be resolved for the current theme.
    val context = LocalContext.current

    // With the logo shown, the buttons follow the configured vertical alignment
    val alignment = if (state.titleMode is TopBarTitleMode.Logo) {
        // Alignment falls back to Center when config is missing or leaves the alignment unset.
        when (state.config?.logoBarButtonAlignment) {
            TopBarButtonAlignment.TOP -> Alignment.TopCenter
            TopBarButtonAlignment.CENTER -> Alignment.Center
            TopBarButtonAlignment.BOTTOM -> Alignment.BottomCenter
            null -> Alignment.Center
        }
    } else {
        Alignment.Center
    }

    // The end padding uses the same dimension as LeftMargin, so both outer edges of the bar get
    // the same margin.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .padding(
                top = 1.dp,
                end = dimensionResource(id = R.dimen.m_applogo_left_margin_when_aligned_to_the_left_with_buttons),
            )
            .align(alignment),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val resourcesProvider = TopBarButtonResourceProvider(resources = LocalResources.current, topBarConfig = state.config)
        // Reading the flag here, rather than in each button, gives every button in one pass the
        // same value.
        val isSignedIn by rememberIsSignedIn()
        LeftSideContents(
            state = state,
            appLogoDrawable = appLogoDrawable,
            context = context,
            isSignedIn = isSignedIn,
            resourcesProvider = resourcesProvider,
            modifier = Modifier
                // Prevents the left side contents from affecting the alignment of the right side contents
                .weight(1f),
        )
        // RightSideContents has no weight, so the Row measures it first and the weighted left side
        // takes the remaining width, pushing these buttons to the end.
        RightSideContents(context, state, resourcesProvider, isSignedIn)
    }
}

@Composable
private fun LeftSideContents(
    state: TopBarState,
    appLogoDrawable: Drawable?,
    context: Context,
    isSignedIn: Boolean,
    resourcesProvider: TopBarButtonResourceProvider,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Configured left buttons apply only on the section front; every other location uses the
        // default contents.
        val leftSideButtons = if (state.location == TopBarLocation.SectionFront) {
            state.config?.sectionFrontLeftSideButtons
        } else {
            null
        }
        // An empty configured list is treated the same as none and falls back to the back button
        // and title.
        if (leftSideButtons.isNullOrEmpty()) {
            DefaultLeftSideContents(state, appLogoDrawable, context, resourcesProvider)
        } else {
            // The margin is added once, before the first configured button.
            LeftMargin()
            leftSideButtons.forEach { button ->
                TopBarButton(
                    context = context,
                    state = state,
                    resourcesProvider = resourcesProvider,
                    button = button.id,
                    isSignedIn = isSignedIn,
                )
            }
        }
    }
}

@Composable
private fun DefaultLeftSideContents(
    state: TopBarState,
    appLogoDrawable: Drawable?,
    context: Context,
    resourcesProvider: TopBarButtonResourceProvider,
) {
    // The back button appears only when a close action exists, and the same action is reused by
    // the logo and the title clicks.
    val closeButtonShown = state.close != null
    if (closeButtonShown) {
        BackButton(state, context, resourcesProvider)
    }

    when (val titleMode = state.titleMode) {
        is TopBarTitleMode.Hidden -> {}
        is TopBarTitleMode.Logo -> {
            if (titleMode.logoPosition == AppLogoPosition.LEFT) {
                // The margin is skipped after the back button because that button already has its
                // own horizontal padding.
                if (!closeButtonShown) LeftMargin()
                // The logo is clickable in every case, but without a close action the click does
                // nothing.
                Image(
                    painter = rememberDrawablePainter(appLogoDrawable),
                    contentDescription = "App logo", // TODO localize
                    modifier = (state.config?.logoWidth?.let { customWidth ->
                        Modifier.width(customWidth.dp)
                    } ?: Modifier.wrapContentWidth())
                    .then(
                        if (state.config?.logoWidth != null) {
                            // With a custom width the height follows the drawable; without one it
                            // is capped by the centred-logo dimension.
                            Modifier.wrapContentHeight()
                        } else {
                            Modifier.height(dimensionResource(id = R.dimen.m_applogo_centered_max_height))
                        }
                    )
                    .clickable(onClick = state.close ?: {}),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        is TopBarTitleMode.Title -> {
            TitleText(context, state, titleMode.title, modifier = Modifier.clickable(onClick = state.close ?: {}))
        }
        is TopBarTitleMode.Back -> {
            // Back mode shows the localized back-button string as the title text.
            TitleText(context, state, LocalResources.current.getString(R.string.ui_back_button), modifier = Modifier.clickable(onClick = state.close ?: {}))
        }
    }
}

@Composable
private fun BackButton(
    state: TopBarState,
    context: Context,
    resourcesProvider: TopBarButtonResourceProvider,
) {
    // Without a close action the button is still clickable and shown, but the click does nothing.
    val onClick = state.close ?: { }
    val localContentDescription = LocalResources.current.getString(R.string.ui_back_button)
    // A drawable from the provider takes precedence, and the bundled left-arrow resource is used
    // when it returns null.
    val drawable = resourcesProvider.backButtonDrawable()
        ?.let { custom -> rememberDrawablePainter(custom) }
        ?: painterResource(R.drawable.baseline_keyboard_arrow_left_black_24)
    Box(
        modifier = Modifier
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // SrcIn paints every opaque pixel in the back-button colour, or in the default foreground
        // colour when none is configured.
        Image(
            painter = drawable,
            contentDescription = localContentDescription,
            modifier = Modifier
                .height(46.dp)
                .wrapContentWidth(),
            contentScale = ContentScale.Inside,
            colorFilter = BlendModeColorFilter(
                Color((state.config?.backButtonColor ?: ColorGroup.defaultForeground).colorForCurrentTheme(context)),
                BlendMode.SrcIn
            )
        )
    }
}

@Composable
private fun RightSideContents(
    context: Context,
    state: TopBarState,
    resourcesProvider: TopBarButtonResourceProvider,
    isSignedIn: Boolean,
) {
    // Configured right buttons apply only on the section front.
    val rightSideButtons = if (state.location == TopBarLocation.SectionFront) {
        state.config?.sectionFrontRightSideButtons
    } else {
        null
    }
    // A non-empty configured list replaces state.buttons entirely rather than adding to it; an
    // empty or missing list falls back to state.buttons.
    val buttons = if (!rightSideButtons.isNullOrEmpty()) {
        rightSideButtons.map { it.id }
    } else {
        state.buttons
    }
    buttons.forEach { button ->
        TopBarButton(
            context = context,
            state = state,
            resourcesProvider = resourcesProvider,
            button = button,
            isSignedIn = isSignedIn,
        )
    }
}

@Composable
private fun TitleText(context: Context, state: TopBarState, titleText: String, modifier: Modifier) {
    val titleStyle = state.config
    // A configured font name is turned into a typeface; when it is absent, Text uses its default
    // family.
    val titleFontFamily = titleStyle?.titleConfig?.font?.let(::typeface)?.let { FontFamily(Typeface(it)) }
    // The colour is chosen from titleConfig.colorGroup, then backButtonColor, then the default
    // foreground. The size defaults to 16sp, and long titles are cut to one line with an ellipsis.
    Text(
        text = titleText,
        modifier = modifier.padding(top = dimensionResource(id = R.dimen.top_bar_title_top_padding)),
        color = Color(
            titleStyle?.titleConfig?.colorGroup?.colorForCurrentTheme(
                context
            ) ?: (titleStyle?.backButtonColor ?: ColorGroup.defaultForeground).colorForCurrentTheme(
                context
            )
        ),
        fontSize = (titleStyle?.titleConfig?.size ?: 16).sp,
        fontFamily = titleFontFamily,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

@Composable
private fun LeftMargin() {
    // This matches the Row's end padding in TopBarContents, so changing the dimension affects both
    // edges.
    Spacer(Modifier.width(dimensionResource(id = R.dimen.m_applogo_left_margin_when_aligned_to_the_left_with_buttons)))
}

@Composable
private fun TopBarButton(
    context: Context,
    state: TopBarState,
    resourcesProvider: TopBarButtonResourceProvider,
    button: TopBarButtonId,
    isSignedIn: Boolean,
) {
    // When no action is registered, a logging lambda is used instead. It is remembered per button
    // id, so the same lambda instance is reused across recompositions of that button.
    val buttonBehaviour = state.actions[button] ?: remember(button) {
        { ->
            Log.warn { "No action for button $button" }
        }
    }
    Box(
        modifier = Modifier
            .clickable(role = Role.Button, onClick = buttonBehaviour)
            .semantics {
                // The description depends on the toggle state, so a toggle button can announce a
                // different title in each state.
                contentDescription = resourcesProvider.buttonTitle(button, state.toggleState)
            }
            .padding(start = state.config?.buttonSpacing?.dp ?: dimensionResource(id = R.dimen.m_top_bar_buttons_spacing)),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painter = if (button.isToggleButton()) {
                rememberDrawablePainter(resourcesProvider.toggleButtonDrawable(button, state.toggleState[button] ?: false))
            } else {
                rememberDrawablePainter(resourcesProvider.buttonDrawable(button))
            },
            contentDescription = null,
            modifier = Modifier
                .height(44.dp)
                .then(
                    state.config?.buttonWidth?.let { customWidth ->
                        Modifier.width(customWidth.dp)
                    } ?: Modifier.wrapContentWidth()
                ),
            contentScale = ContentScale.Inside,
            colorFilter = run {
                // The tint is recomputed on every recomposition from the toggle state and the
                // signed-in flag, so these can change a button's colour without changing its
                // drawable.
                val tintColor = resourcesProvider.buttonTint(context = context, state.toggleState, isSignedIn, button)
                BlendModeColorFilter(Color(tintColor), BlendMode.SrcIn)
            },
        )
    }
}
