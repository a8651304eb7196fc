/*
 * Exposes one boolean flag per optional module, each true or false depending on whether
 * classExists accepts a lambda that names that module's class. Each lambda delays touching its
 * class until the flag is first read, and Kotlin's default lazy delegate is synchronized, so
 * concurrent first reads compute each value once.
 */
package fi.selbenix.maggio.library

import fi.selbenix.appselector.AppSelectorActivity
import fi.selbenix.blueconicanalytics.BlueConicAnalyticsEventLogger
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.braze.BrazeEventLogger
import fi.selbenix.bytes.RichieBytes
import fi.selbenix.bytes.medianet.RichieBytesMediaNet
import fi.selbenix.common.utils.classExists
import fi.selbenix.firebaseanalytics.FirebaseAnalyticsEventLogger
import fi.selbenix.googleads.GoogleAdViewProvider
import fi.selbenix.ketch.KetchCmp
import fi.selbenix.marfeel.MarfeelEventLogger
import fi.selbenix.pagesuite.PageSuiteFragment
import fi.selbenix.parsely.ParselyEventLogger
import fi.selbenix.smartads.SmartadsAdViewProvider
import fi.selbenix.sourcepoint.SourcepointCmp
import fi.selbenix.userreportanalytics.UserReportAnalyticsEventLogger

/**
 * Lazily checks which optional modules are present at runtime; each check is resolved once and
 * cached.
 */
object Dependencies {

    /**
     * As non-const vals, these strings are read through getters rather than inlined into callers.
     */
    val KEY_PAGESUITE = "pagesuite"
    val KEY_BYTES = "bytes"

    /**
     * Reading one flag evaluates only its own lambda; reading hasBooks, for example, leaves every
     * other class reference untouched.
     */
    val hasBooks by lazy { classExists { BookLibraryController::class.java } }
    val hasAppselector by lazy { classExists { AppSelectorActivity::class.java } }

    val hasSmartAds by lazy { classExists { SmartadsAdViewProvider::class.java } }
    val hasGoogleAds by lazy { classExists { GoogleAdViewProvider::class.java } }

    val hasParsely by lazy { classExists { ParselyEventLogger::class.java } }
    val hasMarfeel by lazy { classExists { MarfeelEventLogger::class.java } }
    val hasFirebaseAnalytics by lazy { classExists { FirebaseAnalyticsEventLogger::class.java } }
    val hasBlueConicAnalytics by lazy { classExists { BlueConicAnalyticsEventLogger::class.java } }
    val hasUserReportAnalytics by lazy { classExists { UserReportAnalyticsEventLogger::class.java } }
    val hasBraze by lazy { classExists { BrazeEventLogger::class.java } }

    val hasSourcepoint by lazy { classExists { SourcepointCmp::class.java } }
    val hasKetch by lazy { classExists { KetchCmp::class.java } }

    val hasPageSuite by lazy { classExists { PageSuiteFragment::class.java } }

    /**
     * hasBytes and hasBytesMediaNet are checked independently, so either can be true while the
     * other is false.
     */
    val hasBytes by lazy { classExists { RichieBytes::class.java } }
    val hasBytesMediaNet by lazy { classExists { RichieBytesMediaNet::class.java } }
}
