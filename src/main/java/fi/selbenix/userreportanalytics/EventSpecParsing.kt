package fi.selbenix.userreportanalytics

/**
 * One EventSpec per dictionary with a non-empty "triggers" list of event names and an optional
 * "required_privacy_policy_consent_key"; other entries are dropped. Input order is kept.
 */
internal fun parseEventSpecs(eventDictionaries: List<Any>): List<EventSpec> =
    eventDictionaries.mapNotNull { dictionary ->
        val map = dictionary as? Map<*, *> ?: return@mapNotNull null
        val triggers = (map["triggers"] as? List<*>)?.filterIsInstance<String>()?.takeIf { it.isNotEmpty() }
            ?: return@mapNotNull null
        EventSpec(triggers, map["required_privacy_policy_consent_key"] as? String)
    }
