/*
 * Turns appconfig JSON into the library shell's models and checks the results. Tab groups are read
 * by plain Gson, and their type comes from which keys they hold. Special tabs are read from an
 * org.json object. The development screen is read by a registered custom deserializer that skips
 * entries it does not know.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Appconfig pieces that the library shell reads: tab groups, special tabs, the development screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppConfigTabsParsingTest {

    @Test
    fun tabGroupsTypeAndFirstGroup() {
        // Each group holds a different set of keys, so each gets a different derived type.
        val groups = Gson().fromJson(
            """[{"name":"news","icon":"n","tabs":["a","b"],"type":"books","search_base_url":"https://s"},
                {"name":"books","icon":"b","type":"books"},
                {"name":"mine","icon":"m","feed_selection_editor_html_asset":"e.html","search_base_url":"https://s"},
                {"name":"other","icon":"o"}]""",
            Array<TabGroupConfig>::class.java,
        )
        // search_base_url gives SEARCH even with "type": "books"; feed_selection_editor_html_asset
        // gives EDITABLE_FEED even beside search_base_url; "books" alone gives BOOKS; no such key
        // gives GROUP.
        assertEquals(
            listOf(TabGroupConfig.Type.SEARCH, TabGroupConfig.Type.BOOKS, TabGroupConfig.Type.EDITABLE_FEED, TabGroupConfig.Type.GROUP),
            groups.map { it.type },
        )
        assertEquals(listOf("a", "b"), groups[0].tabs)

        // True only for the name of groups[0]; a later group or a null name gives false.
        assertTrue(TabGroupConfigKt.isFirstTabGroup(groups, "news"))
        assertFalse(TabGroupConfigKt.isFirstTabGroup(groups, "books"))
        assertFalse(TabGroupConfigKt.isFirstTabGroup(groups, null))
        // Without tab groups only the library's own group counts as first.
        assertTrue(TabGroupConfigKt.isFirstTabGroup(null, "_richie_library_"))
        // An empty array is not treated like null: nothing counts as first.
        assertFalse(TabGroupConfigKt.isFirstTabGroup(emptyArray(), "_richie_library_"))
    }

    @Test
    fun specialTabsKeepTitlesAndPinning() {
        val config = SpecialTabsConfiguration.parse(
            JSONObject("""{"bookmarks":{"title":"Saved","pinning":1},"settings":{"title":null}}"""),
        )
        // The pinning value 1 is kept as given, and tabs that are absent stay null.
        assertEquals(SpecialTabConfig(title = "Saved", pinning = 1), config.bookmarks)
        assertNull(config.downloads)
        // A null title stays null rather than becoming the text "null"; missing pinning is 0.
        assertEquals(SpecialTabConfig(title = null, pinning = 0), config.settings)
    }

    @Test
    fun developmentScreenItemsByType() {
        val gson = GsonBuilder()
            .registerTypeAdapter(SettingsDevelopmentScreenConfig::class.java, SettingsDevelopmentScreenConfigParser())
            .create()
        // The item of unknown type and the bare number 5 are skipped, and the two known items keep
        // their order.
        val config = gson.fromJson(
            """{"items":[{"type":"text","text":"Token","script":"scriptOutput = 't'"},
                         {"type":"unknown","text":"x","script":"y"}, 5,
                         {"type":"button","text":"Reset","script":"reset()"}]}""",
            SettingsDevelopmentScreenConfig::class.java,
        )
        assertEquals(
            listOf(
                SettingsDevelopmentScreenConfig.Item.Text("Token", "scriptOutput = 't'"),
                SettingsDevelopmentScreenConfig.Item.Button("Reset", "reset()"),
            ),
            config.items,
        )
        // Without an items key, or with a top-level array, the parser gives null rather than
        // throwing.
        assertNull(gson.fromJson("""{"other":[]}""", SettingsDevelopmentScreenConfig::class.java))
        assertNull(gson.fromJson("""[1]""", SettingsDevelopmentScreenConfig::class.java))
    }
}
