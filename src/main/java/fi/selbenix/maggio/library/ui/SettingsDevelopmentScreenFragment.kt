/*
 * Shows a development-tools screen whose rows come from the app config's
 * settingsDevelopmentScreenConfig and whose actions run JavaScript in one engine owned by the
 * fragment. onCreate prepares that engine with extras before onCreateView hosts ViewContent in a
 * ComposeView, so scripts run with those extras available. Button rows run their script when
 * tapped. Text rows run their script while composing and show the global scriptOutput after their
 * label. Other rows show only their label.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.StandaloneViewModel
import fi.selbenix.maggio.library.model.SettingsDevelopmentScreenConfig
import fi.selbenix.maggio.library.news.JavaScriptExtras
import fi.selbenix.maggio.library.news.ExternalSdkJavaScriptExtrasKt.installBlueConicExtras
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.UIUtils

/**
 * Used to show explicitly defined functionality that is only meant for debugging/development
 */
public class SettingsDevelopmentScreenFragment : Fragment() {

    /**
     * One engine per fragment instance, so globals set by one script, such as scriptOutput, stay
     * visible to later scripts on this screen.
     */
    private val jsEngine: JavaScriptEngine = JavaScriptEngine()
    private val insetsViewModel: StandaloneViewModel by activityViewModels()

    @Composable
    private fun ConfigListItem(item: SettingsDevelopmentScreenConfig.Item) {
        ListItem(
            modifier = if (item !is SettingsDevelopmentScreenConfig.Item.Button) {
                Modifier
            } else {
                Modifier.clickable {
                    // Errors from a tapped script are logged as warnings and swallowed, so a
                    // failing script leaves the screen running.
                    try {
                        jsEngine.evaluate(item.script)
                    } catch (t: Throwable) {
                        Log.warn(t)
                    }
                }
            },
            headlineContent = {
                val text =
                    if (item !is SettingsDevelopmentScreenConfig.Item.Text) {
                        // Non-Text items show the label alone. A Text item's script runs on every
                        // recomposition of this row. For example, label "Build" with scriptOutput
                        // "42" gives "Build: 42", and a failed script or a non-string scriptOutput
                        // prints "null".
                        item.text
                    } else {
                        "${item.text}: ${textFromScript(item.script)}"
                    }

                Text(
                    text = text,
                    color = if (item !is SettingsDevelopmentScreenConfig.Item.Button) Color.Black else Color.Blue,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        )
    }

    @Composable
    private fun ViewContent() {
        // Insets arrive in pixels from the activity-scoped view model. Collecting them as state
        // recomposes the padding when they change, and the values are converted to dp before the
        // 16dp margin is added.
        val safeInsets = insetsViewModel.insets.collectAsState()

        MaterialTheme {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = 16.dp,
                        top = UIUtils.pxToDp(safeInsets.value.top).dp + 16.dp,
                        end = 16.dp,
                        bottom = UIUtils.pxToDp(safeInsets.value.bottom).dp + 16.dp
                    )
            ) {
                Column(
                    modifier = Modifier
                        .padding(top = 16.dp)
                ) {
                    Text(
                        text = getString(R.string.ui_development_tools),
                        style = MaterialTheme.typography.headlineLarge
                    )

                    Spacer(Modifier.height(16.dp))
                    LazyColumn {
                        // A missing app config or screen config gives an empty list rather than an
                        // error.
                        val configItems = getConfig()?.items.orEmpty()
                        items(configItems.size) { index ->
                            ConfigListItem(configItems[index])
                        }
                    }
                }

                // Declared after the Column inside the Box, so it is drawn over the list in the
                // top-end corner. Tapping it pops the back stack, and nothing happens if no
                // fragment manager is returned.
                Button(
                    modifier = Modifier
                        .align(Alignment.TopEnd),
                    colors = ButtonColors(
                        containerColor = Color.Blue,
                        contentColor = Color.White,
                        disabledContainerColor = Color.Gray,
                        disabledContentColor = Color.White,
                    ),
                    onClick = {
                        this@SettingsDevelopmentScreenFragment.getCompatFragmentManager()?.popBackStack()
                    },
                ) {
                    Text(getString(R.string.ui_close_button))
                }
            }
        }
    }

    private fun getConfig(): SettingsDevelopmentScreenConfig? {
        return Provider.static.userProfile.appConfig?.settingsDevelopmentScreenConfig
    }

    private fun getSharedStateStorage(): SharedStateStorage? {
        // Provider.async can be null, in which case onCreate installs no shared-state extras.
        return Provider.async?.getSharedStateStorage()
    }

    /**
     * Scripts report text by assigning the global scriptOutput, which the second evaluate reads
     * back. Unlike the tap handler, this catches Exception only, logs it as an error and returns
     * null.
     */
    private fun textFromScript(script: String): String? {
        return try {
            jsEngine.evaluate(script)
            val result = jsEngine.evaluate("scriptOutput") as? String
            result
        } catch (t: Exception) {
            Log.error(t)
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras are installed once per fragment creation, and only when shared state storage
        // is available.
        getSharedStateStorage()?.let { sharedStateStorage ->
            JavaScriptExtras.installExtras(jsEngine, "SettingsDevelopmentScreenFragment", sharedStateStorage)
        }

        // Installing these external-SDK extras needs the activity. requireActivity is valid here
        // because onCreate runs while the fragment is attached.
        if (Dependencies.hasBlueConicAnalytics) {
            installBlueConicExtras(jsEngine, requireActivity())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings_development_screen, container, false)
        // The inflated layout must contain compose_view, and the !! throws if it does not.
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        composeView.apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, so a view
            // recreated after returning from the back stack gets a fresh composition.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                ViewContent()
            }
        }
        return view
    }
}
