/*
 * Exposes functions by key for evaluation: contains checks an id against the current saved set,
 * while toggle only builds a Toggle value, which toggleSaved later hands to the injected callback.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.subjects.BehaviorSubject

// Checks for exactly one argument and converts it to a String; null argument yields null.
private fun require1(args: List<Any?>): String? {
    // Any other count throws, so two arguments give BadNumberOfArguments(1, 2).
    if (args.size != 1) {
        throw RunError.BadNumberOfArguments(1, args.size)
    }
    if (args[0] == null) {
        return null
    }
    return args[0] as? String
        ?: throw RunError.ParameterConversionFailure(0, args[0], String::class.toString())
}

class SavedArticles(
    val currentArticles: CurrentValueObservable<Set<String>>,
    private val toggle: (String) -> Unit
) : EvaluationNamespace {

    /**
     * The no-argument form supplies an empty subject and a callback that ignores its argument.
     */
    constructor() : this(
        CurrentValueObservable<Set<String>>(BehaviorSubject.create()),
        {}
    )

    val name: String = "savedArticles"

    override fun get(key: String): Any? {
        return when (key) {
            "contains" -> object : AnyFunc {
                override fun run(args: List<Any?>): Any? {
                    // The inner return makes run yield null for a null argument without calling
                    // contains.
                    return contains(require1(args) ?: return null)
                }
            }
            "toggle" -> object : AnyFunc {
                override fun run(args: List<Any?>): Any? {
                    return Toggle(require1(args) ?: return null)
                }
            }
            else -> null
        }
    }

    data class Toggle(var publisherId: String)

    /**
     * A null current value counts as not saved, so this returns false.
     */
    fun contains(article: String) = currentArticles.value?.contains(article) ?: false
    fun toggleSaved(toggleItem: Toggle) = toggle(toggleItem.publisherId)
}
