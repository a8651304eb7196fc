/*
 * Builds the analytics event loggers for the library and returns them in one list, in a fixed
 * order. The HTTP logger comes first, then loggers whose class names come from a default and then
 * an additional string-array resource. Last comes one logger per recognised key of the HTTP
 * configuration's external map, created only when Dependencies reports its module present. A
 * failure while building one resource or external logger is logged and that logger is skipped, so
 * the rest are still built.
 */
package fi.selbenix.maggio.library.event;

import android.content.Context;

import fi.selbenix.braze.BrazeEventLogger;
import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.AppInstallIdentifier;
import fi.selbenix.common.analytics.ExternalValueProvider;
import fi.selbenix.common.analytics.ExternalValueProviderImpl;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.analytics.http.HttpEventLogger;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.playservices.AppSetInfo;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.common.sharedstate.SharedStateStorage;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.firebaseanalytics.FirebaseAnalyticsEventLogger;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.marfeel.MarfeelEventLogger;
import fi.selbenix.parsely.ParselyEventLogger;
import fi.selbenix.userreportanalytics.UserReportAnalyticsEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import kotlin.jvm.functions.Function0;

public final class LibraryEventLoggersCreator {

    /**
     * Only forwards its arguments; the consent supplier is handed over without being invoked.
     */
    public static final ActivityLoggersCreator createActivityLoggersCreator(HttpAnalyticsConfiguration analyticsConfig, final Function0<? extends PrivacyPolicyConsentInterface> privacyPolicyConsent) {
        return new ActivityLoggersCreator(analyticsConfig, privacyPolicyConsent);
    }

    private static final HttpEventLogger createHttpEventLogger(Context context, AppSetInfo appSetInfo, HttpAnalyticsConfiguration analyticsConfig, IUrlDownloadQueue fireAndForgetQueue, String version, final Function0<? extends PrivacyPolicyConsentInterface> privacyPolicyConsent, AppInstallIdentifier appInstallIdentifier, SharedStateStorage storage) {
        // Read once here from the legacy preferences, so the logger keeps this value even if the
        // stored token changes later; a missing entry gives the literal "unknown".
        String pushToken = AndroidVersionUtils.legacyPreferences(context).getString("push_instance_token", "unknown");
        // Without AppSetInfo the identifier is passed as null. Consent is wrapped in a lambda, so
        // the supplier is invoked each time the value provider calls it rather than once here.
        HttpEventLogger httpEventLogger = new HttpEventLogger(analyticsConfig, fireAndForgetQueue, version, storage, ExternalValueProviderImpl.INSTANCE.with(new ExternalValueProvider.Values(appSetInfo != null ? appSetInfo.getIdentifier() : null, () -> privacyPolicyConsent.invoke(), pushToken, appInstallIdentifier)));
        // onCreate runs before the logger reaches any list.
        httpEventLogger.onCreate(context);
        return httpEventLogger;
    }

    /**
     * A failure while building the HTTP logger is not caught here and propagates to the caller.
     * The Triple holds the full list first and the same HTTP logger instance in both its second
     * and third slots.
     */
    public static final Triple createLoggers(Context context, AppSetInfo appSetInfo, HttpAnalyticsConfiguration analyticsConfig, IUrlDownloadQueue fireAndForgetQueue, String version, Function0<? extends PrivacyPolicyConsentInterface> privacyPolicyConsent, AppInstallIdentifier appInstallIdentifier, SharedStateStorage storage) {
        ArrayList<LibraryEventLogger> loggers = new ArrayList<>();
        HttpEventLogger httpEventLogger = createHttpEventLogger(context, appSetInfo, analyticsConfig, fireAndForgetQueue, version, privacyPolicyConsent, appInstallIdentifier, storage);
        loggers.add(httpEventLogger);
        // The order of these calls is the order of the list: default resource loggers, then
        // additional ones, then external ones.
        addDefaultLoggers(context, loggers);
        addAdditionalLoggers(context, loggers);
        addExternalLoggers(context, loggers, analyticsConfig, privacyPolicyConsent);
        return new Triple<>(loggers, httpEventLogger, httpEventLogger);
    }

    private static final void addDefaultLoggers(Context context, List<LibraryEventLogger> list) {
        addLoggers(context, list, R.array.m_config_default_event_loggers);
    }

    private static final void addAdditionalLoggers(Context context, List<LibraryEventLogger> list) {
        addLoggers(context, list, R.array.m_config_additional_event_loggers);
    }

    // Instantiates the logger classes named in the given string array resource.
    private static final void addLoggers(Context context, List<LibraryEventLogger> list, int arrayResourceId) {
        String[] classNames = context.getResources().getStringArray(arrayResourceId);
        for (String className : classNames) {
            // Each class name is handled in its own try, so a name that cannot be loaded, or a
            // logger that fails to initialise, is logged and the loop moves on. A null result from
            // initializeEventLogger is skipped without logging.
            try {
                LibraryEventLogger logger = LibraryEventLoggerCreator.initializeEventLogger(context, Class.forName(className));
                if (logger != null) {
                    list.add(logger);
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    /**
     * Reads only the keys of the external map; the per-key maps are not inspected here, and each
     * logger gets the whole configuration instead.
     */
    private static final void addExternalLoggers(Context context, List<LibraryEventLogger> list, HttpAnalyticsConfiguration httpAnalyticsConfiguration, Function0<? extends PrivacyPolicyConsentInterface> privacyPolicyConsent) {
        Map<String, Map<String, Object>> external;
        // With no configuration or no external map, nothing is added.
        if (httpAnalyticsConfiguration == null || (external = httpAnalyticsConfiguration.getExternal()) == null) {
            return;
        }
        for (String key : external.keySet()) {
            // Dispatch is on the key's hash, and the equals check inside each case confirms the
            // exact key. Any key matching none of the five is ignored, and each key yields at most
            // one logger.
            switch (key.hashCode()) {
                case -1829241665:
                    if (key.equals("userreport")) {
                        try {
                            // The module check guards creation. Consent is invoked once now and
                            // its current value is passed, unlike the HTTP logger's lazy lambda. A
                            // null logger is skipped without a log entry.
                            if (Dependencies.INSTANCE.getHasUserReportAnalytics()) {
                                UserReportAnalyticsEventLogger userReportLogger = UserReportAnalyticsEventLogger.Companion.create(context, httpAnalyticsConfiguration, privacyPolicyConsent.invoke());
                                if (userReportLogger != null) {
                                    userReportLogger.onCreate(context);
                                    list.add(userReportLogger);
                                }
                                break;
                            }
                            break;
                        } catch (Exception e) {
                            // Only the localized message is logged, not the stack trace.
                            Log.error("Unable to create UserReportAnalyticsEventLogger: " + e.getLocalizedMessage());
                            break;
                        }
                    }
                    break;
                case -792967296:
                    if (key.equals("parsely")) {
                        try {
                            // No consent is passed to this logger. A null result is logged and
                            // skipped.
                            if (!Dependencies.INSTANCE.getHasParsely()) {
                                break;
                            } else {
                                ParselyEventLogger parselyLogger = ParselyEventLogger.Companion.create(context, httpAnalyticsConfiguration);
                                if (parselyLogger == null) {
                                    Log.error("ParselyEventLogger.create couldn't create an instance");
                                    break;
                                } else {
                                    parselyLogger.onCreate(context);
                                    list.add(parselyLogger);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.error("Unable to create ParselyEventLogger: " + e.getLocalizedMessage());
                            break;
                        }
                    }
                    break;
                case -563351033:
                    if (key.equals("firebase")) {
                        try {
                            if (Dependencies.INSTANCE.getHasFirebaseAnalytics()) {
                                // Consent is read now, as for the other consent-taking loggers.
                                // Any exception from create or onCreate is caught below, and only
                                // its message is logged.
                                FirebaseAnalyticsEventLogger firebaseLogger = FirebaseAnalyticsEventLogger.Companion.create(context, httpAnalyticsConfiguration, privacyPolicyConsent.invoke());
                                firebaseLogger.onCreate(context);
                                list.add(firebaseLogger);
                            }
                        } catch (Exception e) {
                            Log.error("Unable to create FirebaseAnalyticsEventLogger: " + e.getLocalizedMessage());
                        }
                        break;
                    }
                    break;
                case 93998332:
                    if (key.equals("braze")) {
                        try {
                            if (!Dependencies.INSTANCE.getHasBraze()) {
                                break;
                            } else {
                                // Consent is read at this point and passed as a value; a null
                                // logger is logged and not added.
                                BrazeEventLogger brazeLogger = BrazeEventLogger.Companion.create(context, httpAnalyticsConfiguration, privacyPolicyConsent.invoke());
                                if (brazeLogger == null) {
                                    Log.error("BrazeEventLogger.create couldn't create an instance");
                                    break;
                                } else {
                                    brazeLogger.onCreate(context);
                                    list.add(brazeLogger);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.error("Unable to create BrazeEventLogger: " + e.getLocalizedMessage());
                            break;
                        }
                    }
                    break;
                case 839101444:
                    if (key.equals("marfeel")) {
                        try {
                            if (!Dependencies.INSTANCE.getHasMarfeel()) {
                                break;
                            } else {
                                // Like the Parsely branch, this gets no consent, and a null result
                                // is logged and skipped.
                                MarfeelEventLogger marfeelLogger = MarfeelEventLogger.Companion.create(context, httpAnalyticsConfiguration);
                                if (marfeelLogger == null) {
                                    Log.error("MarfeelEventLogger.create couldn't create an instance");
                                    break;
                                } else {
                                    marfeelLogger.onCreate(context);
                                    list.add(marfeelLogger);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.error("Unable to create MarfeelEventLogger: " + e.getLocalizedMessage());
                            break;
                        }
                    }
                    break;
            }
        }
    }
}
