package fi.selbenix.common.privacypolicy

/** The privacy consent of an external consent management platform (e.g. Sourcepoint, Ketch). */
interface ExternalCmp : PrivacyPolicyConsentInterface
