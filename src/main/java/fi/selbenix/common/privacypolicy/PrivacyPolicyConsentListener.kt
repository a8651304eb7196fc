package fi.selbenix.common.privacypolicy

/** Told when the user's privacy consents change. */
interface PrivacyPolicyConsentListener {
    fun onPrivacyPolicyChanged(iabString: String, usString: String, acceptedKeys: List<String>)
}
