package fi.selbenix.common.privacypolicy

/** What a consent management platform shows its consent screens through (the app's presenter). */
interface CmpPresentationHelper

/** The presenter of the visible library screen, while there is one. */
object CmpPresentationHelperHolder {
    var presentationHelper: CmpPresentationHelper? = null
}
