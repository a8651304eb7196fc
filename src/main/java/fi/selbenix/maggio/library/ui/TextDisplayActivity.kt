/*
 * Shows a block of text full-screen in a scrollable, selectable column, with a close button
 * overlaid in the top-right corner. The text comes from a TextContent parcelable stored in the
 * intent under "textcontent", and createIntent builds that intent. onCreate calls
 * restartLibraryActivityIfNeeded before super.onCreate and reads the extra. If the extra is
 * missing it finishes; otherwise it resolves the text and hands it to TextDisplayContent.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.ActivityRestorationKt
import fi.selbenix.maggio.library.standalone.R

public class TextDisplayActivity : OrientationControlActivity() {

    @Composable
    private fun TextDisplayContent(text: String) {
        // Remembered so the scroll position is kept across recompositions of this content.
        val scrollState = rememberScrollState()
        Scaffold { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 8.dp, top = 0.dp, end = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Lets the user select and copy the displayed text.
                SelectionContainer {
                    Column(
                        modifier = Modifier
                            .verticalScroll(scrollState)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The extra 56dp on top of the scaffold inset leaves a strip at the top,
                        // so the first lines of text do not start under the close button, which
                        // sits at inset + 8dp.
                        Text(
                            text = text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = innerPadding.calculateTopPadding() + 56.dp)
                        )
                    }
                }

                // Declared after the text inside the same Box, so it is drawn above the scrolling
                // text and stays fixed at the top end while the text scrolls.
                Button(
                    onClick = { finish() },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = innerPadding.calculateTopPadding() + 8.dp)
                ) {
                    Text(text = getString(R.string.ui_close_button))
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs with the saved state before super.onCreate, ahead of any UI setup.
        ActivityRestorationKt.restartLibraryActivityIfNeeded(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        hideActionBar()

        val textContent: TextContent? =
            // The typed getParcelableExtra overload is only available from API 33 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("textcontent", TextContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("textcontent") as? TextContent
            }
        // A missing extra, or one that is not a TextContent, ends the activity with nothing shown;
        // the return keeps setContent from running.
        if (textContent == null) {
            finish()
            return
        }
        setContent {
            // Covers both TextContent cases: a string resource is loaded through Helpers, and a
            // raw string is used as is.
            val text = when (textContent) {
                is TextContent.StringResource -> Helpers.loadRawStringResource(this, textContent.id)
                is TextContent.RawString -> textContent.text
            }

            // A null result is shown as an empty page rather than failing.
            TextDisplayContent(text = text ?: "")
        }
    }

    public companion object {

        @Suppress("RedundantVisibilityModifier")
        public fun createIntent(context: Context, content: TextContent): Intent {
            return Intent(context, TextDisplayActivity::class.java).apply {
                // The key must match the one read in onCreate, or the activity finishes at once.
                putExtra("textcontent", content)
            }
        }
    }
}
