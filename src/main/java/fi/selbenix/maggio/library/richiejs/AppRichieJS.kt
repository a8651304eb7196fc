/*
 * Builds a RichieJS bridge from a user profile and an asset pack source, wiring the allowlist to
 * the profile's app config, scripts to the pack's assets directory, and tokens to Provider.async.
 * Each lambda is evaluated whenever RichieJS calls it, so later changes are picked up.
 */
package fi.selbenix.maggio.library.richiejs

import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackSource
import java.io.File

/**
 * With no app config or no configured hosts, this falls back to none, which permits no origin.
 */
private fun readAllowedHosts(
    profile: UserProfile,
): RichieJSAllowedHosts =
    profile.appConfig?.richieJSAllowedHosts ?: RichieJSAllowedHosts.none

private fun loadAssetFile(
    source: AssetPackSource,
    name: String,
): String? {
    // Null when there is no asset pack or the file is missing, so RichieJS skips that script.
    val file = source.assetPack?.let { File(it.assetsDir, name) }?.takeIf { it.exists() }
    return file?.let(Helpers::loadStringFromDisk)
}

fun appRichieJS(
    profile: UserProfile,
    source: AssetPackSource,
): RichieJS =
    RichieJS(
        allowedHosts = { readAllowedHosts(profile) },
        loadScript = { name -> loadAssetFile(source, name) },
        userToken = { type ->
            when (type) {
                // Null when Provider.async or its gateway or login manager is null.
                RichieJSUserTokenType.RICHIE -> Provider.async?.tokenGateway?.getToken()
                RichieJSUserTokenType.OAUTH2_ACCESS -> Provider.async?.oauth2LoginManager?.accessToken()
                RichieJSUserTokenType.OAUTH2_ID -> Provider.async?.oauth2LoginManager?.idToken()
            }
        },
    )
