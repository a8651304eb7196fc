package fi.selbenix.common.appconfig

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The config's rules for one reporting destination (e.g. "sentry"): which events are sent there.
 */
class RemoteReporting(
    @SerializedName("destination")
    val destination: String? = null,
    @SerializedName("filter_rules")
    @JsonAdapter(RuleDeserializer::class)
    val filterRules: List<Rule>? = null,
) {
    sealed class Action {
        object Enable : Action()
        object Disable : Action()
    }

    sealed class Matcher {
        abstract fun matches(message: String, value: Any?): Boolean

        object All : Matcher() {
            override fun matches(message: String, value: Any?) = true
        }

        object None : Matcher() {
            override fun matches(message: String, value: Any?) = false
        }

        /** The event's context (a map) holds [key]. */
        data class ContextKey(val key: String) : Matcher() {
            override fun matches(message: String, value: Any?) = (value as? Map<*, *>)?.containsKey(key) == true
        }

        /** The event's context holds [key] with [value] as its text. */
        data class ContextKeyValue(val key: String, val value: String) : Matcher() {
            override fun matches(message: String, value: Any?) =
                (value as? Map<*, *>)?.get(key)?.toString() == this.value
        }

        data class MessagePrefix(val prefix: String) : Matcher() {
            override fun matches(message: String, value: Any?) = message.startsWith(prefix)
        }
    }

    /** When [matcher] matches, [action] decides, unless a matching child rule decides otherwise. */
    class Rule(val action: Action, val matcher: Matcher, val childRules: List<Rule>)
}

/** The decision of the last matching rule, its children refining it; [initial] when none matches. */
private fun List<RemoteReporting.Rule>.decide(message: String, value: Any?, initial: Boolean): Boolean =
    fold(initial) { decision, rule ->
        if (rule.matcher.matches(message, value)) {
            rule.childRules.decide(message, value, rule.action == RemoteReporting.Action.Enable)
        } else {
            decision
        }
    }

/**
 * An event goes to [destination] only when a config entry for it enables the event: with no
 * entry, or no matching rule, nothing is sent.
 */
fun shouldAcceptRemoteReportingEvent(
    config: Collection<RemoteReporting>?,
    destination: String,
    message: String,
    value: Any?,
): Boolean = config.orEmpty()
    .filter { it.destination == destination }
    .any { it.filterRules.orEmpty().decide(message, value, false) }
