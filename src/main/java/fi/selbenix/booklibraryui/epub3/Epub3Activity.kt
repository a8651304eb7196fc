/*
 * Hosts the EPUB reader. The activity reads the book guid and settings from its intent, waits for
 * the shared library to prepare that book, then adds a reader fragment opened at the stored
 * position. locatorFromLink turns a navigation link into a locator by resolving the link's
 * resource in the manifest.
 */
package fi.selbenix.booklibraryui.epub3

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.util.Url

private const val NAVIGATOR_TAG = "EpubNavigatorFragment"

/**
 * Returns null if the text does not parse as a URL, if the manifest has no resource for the
 * fragment-free URL, or if that resource has no media type.
 */
fun locatorFromLink(manifest: Manifest, link: Link): Locator? {
    // Turn escaped fragment separators back into "#" before parsing the URL.
    Url(link.url().toString().replace("%23", "#"))?.let { url ->
        val fragment = url.fragment
        val resourceLink = manifest.linkWithHref(url.removeFragment()) ?: return null
        val mediaType = resourceLink.mediaType ?: return null
        // The resource's own title wins, and the link's title is only a fallback.
        val title = resourceLink.title ?: link.title

        // If the location has a fragment, we don't need the progression locator
        // Otherwise specify the progression as 0 to go to the top of a section
        return Locator(
            href = url.removeFragment(),
            type = mediaType,
            title = title,
            locations = Locator.Locations(
                fragments = if (fragment != null) listOf(fragment) else emptyList(),
                progression = if (fragment == null) 0.0 else null
            )
        )
    }
    return null
}

class Epub3Activity : FragmentActivity() {
    companion object {
        const val EXTRA_GUID = "guid"
        const val EXTRA_SETTINGS = "settings"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epub3)

        // API 33 and later use the type-checked getter. Older versions cast the result, so a
        // non-Guid extra becomes null, the same as a missing one.
        val guid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_GUID, Guid::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_GUID) as? Guid
        }

        if (guid == null) {
            Log.error { "No guid provided" }
            finish()
            return
        }

        // Lookup and preparation suspend in a lifecycle-bound coroutine. The activity finishes if
        // there is no library or if preparation returns false.
        lifecycleScope.launchWithOuterScope {
            val library = Provider.epub3Library.valueOrNull()
            if (library == null) {
                Log.error { "No library available" }
                finish()
                return@launchWithOuterScope
            }
            if (!library.prepareForPresentation(guid)) {
                Log.error { "Failed to prepare for presentation" }
                finish()
                return@launchWithOuterScope
            }

            // After recreation, the fragment manager restores the existing reader fragment, so
            // adding another would stack a second reader. Preparation still runs first.
            if (savedInstanceState != null) {
                Log.debug { "We are restoring, not creating a new reader" }
                return@launchWithOuterScope
            }

            // Null when nothing is stored, and the fragment then receives a null start locator.
            val locator = library.locatorStore.position(guid)

            // Missing or wrongly typed settings fall back to defaults instead of finishing the
            // activity, unlike a missing guid.
            val settings = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_SETTINGS, Epub3BookSettings::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_SETTINGS) as? Epub3BookSettings
            } ?: run {
                Log.warn { "Expected book settings but got null, using defaults" }
                Epub3BookSettings()
            }

            val fragment = EpubReaderFragment.create(guid, locator?.value, settings)

            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }
}
