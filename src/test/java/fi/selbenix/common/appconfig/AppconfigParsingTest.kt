/*
 * Covers parsing in the app configuration code: the serializer-based ConfigStore and the
 * Gson-based AppconfigStore, both persisted in shared preferences. It also covers the ColorGroup
 * deserializer, remote reporting filter rules, alert and date parsing with the default Gson, and
 * the provider wrappers. Each store test writes through one store, then builds a new store on the
 * same preferences to show what was persisted.
 */
package fi.selbenix.common.appconfig

import android.content.Context
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppconfigParsingTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun preferences(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A minimal SdkConfig with only the ads identifier, so AppconfigStore has a concrete class for
     * Gson to fill.
     */
    class TestConfig(@SerializedName("ads_identifier") override val adsIdentifier: String?) : SdkConfig()

    @Test
    fun sdkConfigStoreKeepsTheLastValidConfigAndUnwrapsTheNestedKey() {
        val preferences = preferences("sdk-config")
        val store = ConfigStore(AdsConfig.serializer(), preferences, "sdk")
        val seen = mutableListOf<String?>()
        // Records each config the listener emits; refused input must not emit, so the list ends up
        // with only the two valid configs.
        store.configListener.subscribe { seen += it.adsIdentifier }

        // The unknown member inside the nested object is expected to be ignored, not to fail the
        // parse.
        assertTrue(store.setConfig("""{"sdk": {"ads_identifier": "nested", "unknown": 1}}"""))
        assertEquals("nested", store.config?.adsIdentifier)
        assertFalse(store.setConfig("not json"))
        // Valid JSON that is an array rather than an object is also refused and keeps the previous
        // config.
        assertFalse(store.setConfig("[1, 2]"))
        assertEquals("nested", store.config?.adsIdentifier)
        // Without the nested member the whole object is the config.
        assertTrue(store.setConfig("""{"ads_identifier": "top"}"""))
        assertEquals(listOf<String?>("nested", "top"), seen)

        // A new store on the same preferences and key is expected to load the last valid config.
        val restored = ConfigStore(AdsConfig.serializer(), preferences, "sdk")
        assertEquals("top", restored.config?.adsIdentifier)
    }

    @Test
    fun appconfigStoreParsesWithGsonAndPersistsOnlyValidJson() {
        val preferences = preferences("appconfig")
        val store = AppconfigStore(TestConfig::class.java, preferences, "nested")
        assertNull(store.appconfig)

        assertTrue(store.setAppConfig("""{"nested": {"ads_identifier": "a"}}"""))
        assertEquals("a", store.appconfig?.adsIdentifier)
        assertFalse(store.setAppConfig("""["not", "an", "object"]"""))
        assertEquals("a", store.appconfig?.adsIdentifier)
        // Reloading from preferences shows the refused array was never persisted over the valid
        // config.
        assertEquals("a", AppconfigStore(TestConfig::class.java, preferences, "nested").appconfig?.adsIdentifier)
    }

    @Test
    fun colorGroupDeserializerReadsEveryColorForm() {
        val gson = GsonBuilder().registerTypeAdapter(ColorGroup::class.java, ColorGroupDeserializer()).create()
        fun parse(json: String) = gson.fromJson(json, ColorGroup::class.java)

        // A colour string parses with or without a leading #; a single colour fills one ColorGroup
        // value, while an object with dark and light gives two.
        assertEquals(ColorGroup(Color.RED), parse("\"#ff0000\""))
        assertEquals(ColorGroup(Color.GREEN), parse("\"00ff00\""))
        assertEquals(ColorGroup(Color.BLACK, Color.WHITE), parse("""{"dark": "#000000", "light": "#ffffff"}"""))
        assertEquals(ColorGroup(Color.BLUE), parse("""{"type": "color", "color": "#0000ff"}"""))
        assertEquals(
            ColorGroup(Color.RED, Color.BLUE),
            parse("""{"type": "color", "color": {"dark": "#ff0000", "light": "#0000ff"}}"""),
        )
        // A gradient with a single mode is expected to resolve to its first stop's colour, here
        // red.
        assertEquals(
            ColorGroup(Color.RED),
            parse("""{"type": "gradient", "gradient": {"single": {"stops": [{"color": "#ff0000"}, {"color": "#00ff00"}]}}}"""),
        )
        // A gradient with only one mode is unusable and becomes transparent.
        assertEquals(
            ColorGroup.transparent,
            parse("""{"type": "gradient", "gradient": {"dark": {"stops": [{"color": "#ff0000"}]}}}"""),
        )
        // A bare number, an object with only dark, and text that is not a colour are all refused,
        // the last one with IllegalArgumentException specifically.
        assertThrows(Exception::class.java) { parse("5") }
        assertThrows(Exception::class.java) { parse("""{"dark": "#000000"}""") }
        assertThrows(IllegalArgumentException::class.java) { parse("\"not a color\"") }
    }

    @Test
    fun remoteReportingRulesDecideWhatIsSent() {
        // Worked rules: the first enables all messages except those starting with noise, its
        // nested action written as DISABLE. The second disables events whose user context value is
        // 42, given below as a number. The third, with all set to false, must not disable
        // everything.
        val json = """[{"destination": "sentry", "filter_rules": [
            {"action": "enable", "all": true, "filter_rules": [{"action": "DISABLE", "message_has_prefix": "noise"}]},
            {"action": "disable", "context_key": "user", "context_value": "42"},
            {"action": "disable", "all": false}
        ]}]"""
        val type = object : TypeToken<List<RemoteReporting>>() {}.type
        val config: List<RemoteReporting> = GsonProvider.INSTANCE.defaultGson.fromJson(json, type)

        assertTrue(shouldAcceptRemoteReportingEvent(config, "sentry", "boom", null))
        assertFalse(shouldAcceptRemoteReportingEvent(config, "sentry", "noise: retry", null))
        assertFalse(shouldAcceptRemoteReportingEvent(config, "sentry", "boom", mapOf("user" to 42)))
        assertTrue(shouldAcceptRemoteReportingEvent(config, "sentry", "boom", mapOf("user" to 7)))
        // Another destination has no rules and is refused, and so is any event when the rule list
        // is empty.
        assertFalse(shouldAcceptRemoteReportingEvent(config, "other", "boom", null))
        assertFalse(shouldAcceptRemoteReportingEvent(emptyList(), "sentry", "boom", null))

        assertThrows(IllegalArgumentException::class.java) {
            GsonProvider.INSTANCE.defaultGson.fromJson<List<RemoteReporting>>(
                """[{"destination": "sentry", "filter_rules": [{"action": "maybe", "all": true}]}]""", type,
            )
        }
    }

    @Test
    fun alertDescriptionAndDatesParseWithTheDefaultGson() {
        // The +02:00 offset puts this time 7200000 ms, two hours, before the same clock time in
        // UTC: 1577927045678 here versus 1577934245678 in the DateParser check below.
        val alert = GsonProvider.INSTANCE.defaultGson.fromJson(
            """{"identifier": "update", "title": "New version", "nag_type": "always_quit", "max_version": 10,
               "modified": "2020-01-02T03:04:05.678+02:00",
               "buttons": [{"title": "Update", "action_url": "https://example.com/app"}, {"title": "Later"}]}""",
            AlertDescription::class.java,
        )
        assertEquals(AlertDescription.NagType.ALWAYS_QUIT, alert.nagType)
        assertEquals(10, alert.maxVersion)
        assertEquals(Date(1577927045678L), alert.modified)
        assertEquals("https://example.com/app", alert.buttons[0].actionUrl.toString())
        assertNull(alert.buttons[1].actionUrl)

        val parser = DateParser()
        // DateParser accepts UTC times with and without milliseconds, the two results differing by
        // 678 ms, and throws on text that is not a timestamp.
        assertEquals(Date(1577934245000L), parser.deserialize(com.google.gson.JsonPrimitive("2020-01-02T03:04:05Z"), null, null))
        assertEquals(Date(1577934245678L), parser.deserialize(com.google.gson.JsonPrimitive("2020-01-02T03:04:05.678Z"), null, null))
        assertThrows(Exception::class.java) { parser.deserialize(com.google.gson.JsonPrimitive("yesterday"), null, null) }
    }

    @Test
    fun providerWrappersKeepTheFirstValue() {
        // ProviderSingleWrapper keeps the first value set and ignores later ones, and its single
        // emits that same value.
        val wrapper = ProviderSingleWrapper<String>()
        assertNull(wrapper.get())
        wrapper.set("first")
        wrapper.set("second")
        assertEquals("first", wrapper.get())
        assertEquals("first", wrapper.single.blockingGet())

        // A stored null counts as unset: the provider is asked again, but the null stays stored.
        val optional = ProviderSingleOptionalWrapper<String>()
        optional.set(null)
        var calls = 0
        assertEquals("made", optional.getOrSet { calls++; "made" })
        assertEquals("made", optional.getOrSet { calls++; "made" })
        // The provider ran on both calls because the stored null still counts as unset, and its
        // result was not stored over the null.
        assertEquals(2, calls)
        assertNull(optional.get())
    }
}
