/*
 * Richie is a single global entry point that stores one SdkFactory in a private field when start
 * runs. The books, editions and ads accessors then read that field and delegate to the factory.
 * The suspend accessors throw IllegalStateException when there is no factory or the factory yields
 * null. The callback accessors launch on Scopes.main, turn any thrown error into a logged warning
 * and a null result, and hand that to the callback. setConsentKeys and setLogLevel change global
 * state and never read the factory, so only the accessors depend on start having been called
 * first.
 */
package fi.selbenix

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.analytics.BooksAnalyticsEventListener
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider.Colors
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider.Fonts
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.common.analytics.ExternalValueProviderImpl
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.privacypolicy.SDKPrivacyPolicyConsent
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.editions.Editions
import fi.selbenix.editions.EditionsConfiguration
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway

/**
 * Entity responsible for initialising Richie SDK.
 */

object Richie
{
	/** Call once before calling any other functions **/
	public fun start(appIdentifier: String, context: Context, storageOption: StorageOption = StorageOption.INTERNAL)
	{
		// A second start with a different identifier fails. For example, after start("a"), calling
		// start("b") throws IllegalStateException, while calling start("a") again moves on to the
		// warning below.
		val currentFactory = factory
		if (currentFactory != null)
		{
			val currentIdentifier = currentFactory.richieAppIdentifier
			if (currentIdentifier != null && currentIdentifier != appIdentifier)
			{
				error("The Richie SDK factory has already been started with the identifier " +
						"'$currentIdentifier'. The factory can only be started once.")
			}
		}

		// A repeated start with the same identifier, or with a factory whose identifier is null,
		// only logs a warning. The existing factory is kept, and the new context and storageOption
		// are ignored.
		if (factory != null)
		{
			Log.warn { "The factory has already been started. 'start' should only be called once, and calling it again has no effect." }
			return
		}
		factory = SdkFactory(appIdentifier, context, storageOption)
	}

	/** Pass keys to identify which consents have been accepted. */
	public fun setConsentKeys(keys: List<String>) {
		val values = ExternalValueProviderImpl.values
		// If the current provider already yields an SDKPrivacyPolicyConsent, its keys are replaced
		// in place. Otherwise a new consent object is built and wrapped in a provider that always
		// returns that same object. It is installed through a copy of the global values in which
		// only that provider changes, so later calls take the first branch.
		when (val provider = values.privacyPolicyConsentProvider.privacyPolicyConsent()) {
			is SDKPrivacyPolicyConsent -> provider.consentKeys = keys
			else -> {
				val consent = SDKPrivacyPolicyConsent(keys)
				ExternalValueProviderImpl.with(
					values.copy(
						privacyPolicyConsentProvider = HttpEventLogger.PrivacyPolicyConsentProvider { consent }
					)
				)
			}
		}
	}

	/** Sets the log level.
	 * logLevel - the log level */
	public fun setLogLevel(logLevel: Int) {
		// Log.level is global, so the new level applies to all later logging through Log.
		Log.level = logLevel
	}
	
	/** Enables logging by setting the log level to 6. */
	public fun enableLogging()
	{
		setLogLevel(6)
	}

	/** Returns books entry-point.
	 * Throws [IllegalStateException] if no instance is available, e.g. when [start] has not been called.
	 *
	 * listener - An optional listener to handle analytics events. See [AnalyticsListener] */
	public suspend fun books(provider: TokenProvider,
							 listener: AnalyticsListener? = null,
							 configuration: EditionsConfiguration = EditionsConfiguration(),
							 opening: BookOpening? = null,
							 iconProvider: CategoryListIconProvider? = null,
							 fonts: Fonts? = null,
							 colors: Colors? = null,
							 booksListener: BooksAnalyticsEventListener? = null,
							 extraCompositions: Collection<String> = emptyList(),
							 enableSyncByDefault: Boolean = true): BookLibraryController
	{
		// Copying the field into a local lets the null check and the call use the same instance.
		val factory = factory
		if (factory != null)
		{
			val controller = factory.books(provider, listener, configuration,
				opening, iconProvider, fonts, colors, booksListener, extraCompositions, enableSyncByDefault)
			// A factory that returns null gets the same message as a missing factory, so the error
			// text points at start in both cases.
			if (controller != null)
			{
				return controller
			}
		}

		// error always throws IllegalStateException, so this function never returns normally past
		// this point.
		error("Call 'start' before calling any other methods.")
	}

	/** Returns editions entry-point.
	 * Throws [IllegalStateException] if no instance is available, e.g. when [start] has not been called.
	 *
	 * bookmarks - An optional [BookmarksGateway] */
	public suspend fun editions(provider: TokenProvider,
								listener: AnalyticsListener? = null,
								configuration: EditionsConfiguration = EditionsConfiguration(),
								bookmarks: BookmarksGateway? = null,
	): Editions
	{
		val factory = factory
		if (factory != null)
		{
			// As in books, a null result from the factory falls through to the same error.
			val editions = factory.editions(provider, listener, configuration, bookmarks)
			if (editions != null)
			{
				return editions
			}
		}

		error("Call 'start' before calling any other methods.")
	}

	/** Returns ads [AdManager] entry-point.
	 * Throws [IllegalStateException] if no instance is available, e.g. when [start] has not been called.
	 */
	public suspend fun ads(): AdManager
	{
		val factory = factory
		if (factory != null)
		{
			// A null AdManager from the factory is treated the same as a missing factory.
			val adManager = factory.adManager()
			if (adManager != null)
			{
				return adManager
			}
		}

		error("Call 'start' before calling any other methods.")
	}

	/** Callback-based version to obtain [BookLibraryController] instance. */
	public fun books(provider: TokenProvider, 
					 listener: AnalyticsListener? = null,
					 configuration: EditionsConfiguration = EditionsConfiguration(),
					 opening: BookOpening? = null,
					 iconProvider: CategoryListIconProvider? = null,
					 fonts: Fonts? = null,
					 colors: Colors? = null,
					 extraCompositions: Collection<String> = emptyList(),
					 enableSyncByDefault: Boolean = true,
					 callback: (BookLibraryController?) -> Unit)
	{
		val factory = factory
		if (factory != null)
		{
			launchWithOuterScope(Scopes.main) {
				val controller = try {
					// This overload has no booksListener parameter, so the arguments after colors
					// are passed by name and skip that slot.
					factory.books(provider, listener, configuration, opening, iconProvider,
								  fonts, colors, extraCompositions = extraCompositions,
								  enableSyncByDefault = enableSyncByDefault)
				} catch (throwable: Throwable) {
					// Any throwable, including cancellation, is logged as a warning and becomes
					// null. The callback therefore cannot tell a failure apart from a null result.
					Log.warn(throwable)
					null
				}
				callback(controller)
			}
			// The method returns at once, and the callback runs later inside the launched
			// coroutine.
			return
		}
		Log.error { "Call 'start' before calling any other methods." }
		// Without a factory, the callback runs synchronously on the caller's thread before the
		// method returns.
		callback(null)
	}

	/** Callback-based version to obtain [Editions] instance. */
	public fun editions(provider: TokenProvider,
						listener: AnalyticsListener? = null,
						configuration: EditionsConfiguration = EditionsConfiguration(),
						bookmarks: BookmarksGateway? = null,
						callback: (Editions?) -> Unit)
	{
		val factory = factory
		if (factory != null)
		{
			launchWithOuterScope(Scopes.main) {
				val editions = try {
					factory.editions(provider, listener, configuration, bookmarks)
				}
				catch (throwable: Throwable)
				{
					Log.warn(throwable)
					null
				}
				callback(editions)
			}
			return
		}
		Log.error { "Call 'start' before calling any other methods." }
		callback(null)
	}

	/** Callback-based version to obtain [AdManager] instance. */
	public fun ads(callback: (AdManager?) -> Unit)
	{
		val factory = factory
		if (factory != null)
		{
			launchWithOuterScope(Scopes.main) {
				val adManager = try {
					factory.adManager()
				}
				catch (throwable: Throwable)
				{
					Log.warn(throwable)
					null
				}
				callback(adManager)
			}
			return
		}
		Log.error { "Call 'start' before calling any other methods." }
		callback(null)
	}

	// This field is null until the first start and is never reset here, so a later start cannot
	// replace the factory.
	private var factory: SdkFactory? = null
}
