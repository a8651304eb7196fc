/*
 * Checks how DownloadInfoParser sorts an issue's download-info JSON into Ok, InvalidEntitlement or
 * ParsingFailed. A helper builds the JSON from one full set of fields, with fields dropped or
 * replaced per case.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.entitlements.DownloadInfoParser.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An issue's download info: without its key, either IV or its versions the user has no entitlement to the issue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadInfoParserTest {
    /**
     * Field values are raw JSON text, so strings carry their own quotes. The names in drop are
     * removed, and change adds a field or replaces one of the same name: info("iv", change =
     * "source_iv" to "\"02\"") has source_iv but no iv.
     */
    private fun info(vararg drop: String, change: Pair<String, String>? = null) = mapOf(
        "archive_url" to "\"https://e.example/a.tar\"", "metadata_url" to "\"https://e.example/a.xml\"",
        "metadata_version" to "1", "package_version" to "2", "iv" to "\"00\"", "key" to "\"01\"",
    ).minus(drop.toSet()).plus(listOfNotNull(change)).entries.joinToString(",", "{", "}") { "\"${it.key}\": ${it.value}" }

    @Test
    fun missingKeysMeanNoEntitlementAndABrokenAnswerFailsToParse() {
        assertTrue(DownloadInfoParser.parse(info()) is Result.Ok)
        // The source IV stands for the IV.
        assertEquals("02", (DownloadInfoParser.parse(info("iv", change = "source_iv" to "\"02\"")) as Result.Ok).downloadInfo.dataIv)
        // Each field is dropped on its own, and its name is the assertion message, so a failure
        // names the field that was not caught.
        for (missing in listOf("key", "iv", "archive_url", "package_version")) {
            assertEquals(missing, Result.InvalidEntitlement, DownloadInfoParser.parse(info(missing)))
        }
        // A metadata version of 0 counts as no entitlement, just as a missing field does.
        assertEquals(Result.InvalidEntitlement, DownloadInfoParser.parse(info(change = "metadata_version" to "0")))
        // A URL that does not parse, or a body that is not JSON at all, gives ParsingFailed rather
        // than InvalidEntitlement.
        assertEquals(Result.ParsingFailed, DownloadInfoParser.parse(info(change = "archive_url" to "\"no url\"")))
        assertEquals(Result.ParsingFailed, DownloadInfoParser.parse("<html>"))
    }
}
