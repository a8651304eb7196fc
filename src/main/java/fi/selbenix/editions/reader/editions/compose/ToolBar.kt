/*
 * Draws a black, centre-aligned top app bar with the edition's title in white. The left slot holds
 * a menu button only when the caller asks for one, and the right slot always holds a close button.
 * The caller supplies both click handlers, which do nothing by default.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fi.selbenix.editions.reader.editions.EditionsReaderModel

/**
 * The title is read from model.edition.title, so the caller's model decides what text appears.
 */
@Composable
@ExperimentalMaterial3Api
fun ToolBar(
    modifier: Modifier = Modifier,
    model: EditionsReaderModel,
    showMenu: Boolean,
    onMenuClick: () -> Unit = {},
    onCloseClick: () -> Unit = {},
) {
    // The white title and icons are set to stand out against the black container colour passed in
    // through colors.
    CenterAlignedTopAppBar(
        modifier = modifier,
        title = {
            Text(text = model.edition.title, color = Color.White)
        },
        navigationIcon = {
            if (showMenu) {
                // When showMenu is false, this slot is left empty, but the title stays centred.
                IconButton(onClick = onMenuClick) {
                    Icon(
                        imageVector = Icons.Filled.Menu,
                        contentDescription = null,
                        tint = Color.White,
                    )
                }
            }
        },
        actions = {
            IconButton(onClick = onCloseClick) {
                // This close button does not depend on showMenu, so it always appears.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Black),
    )
}
