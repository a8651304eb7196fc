/*
 * Builds a merge function that runs caller-supplied JavaScript over a feed string and a list of
 * fetched strings, and returns the script's JSON text as a Single. Each input is bound into a
 * fresh JavaScriptEngine as a JSStringProvider object. The script is assembled around mergeJS, and
 * the engine is closed on both the error path and the success path. When no merge string has
 * content, the feed data is returned unchanged and no engine is created.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.rxjava.Single

data class MergeCallerMerge(
    val merge: (List<String>) -> Single<String>,
) {
    companion object {
        fun javascriptEngine(feedData: String, mergeJS: String): MergeCallerMerge =
            MergeCallerMerge { mergeData: List<String> ->
                if (mergeData.any { it.isNotEmpty() }) {
                    val javaScriptEngine = JavaScriptEngine()

                    // Names follow the list index, so three inputs become mergeData0, mergeData1
                    // and mergeData2, and the inputs array keeps the same order as mergeData.
                    val names = mergeData.mapIndexed { index, _ -> "mergeData$index" }
                    for ((input, name) in mergeData.zip(names)) {
                        javaScriptEngine.set(
                            name,
                            JSStringProvider::class.java,
                            object : JSStringProvider {
                                override fun getString(): String = input
                            },
                        )
                    }

                    val feedInputName = "feedInput"
                    javaScriptEngine.set(
                        feedInputName,
                        JSStringProvider::class.java,
                        object : JSStringProvider {
                            override fun getString(): String = feedData
                        },
                    )

                    // The feed data is parsed as JSON and comes first, followed by the merge data strings
                    val inputs = "[JSON.parse(feedInput.getString()), ${names.map { "$it.getString()" }.joinToString(", ")}]"

                    // mergeJS must define a function named merge that takes the inputs array. The
                    // evaluate result is cast with as?, so any result that is not a String becomes
                    // null.
                    val script = """
                    $mergeJS
                    var inputs = $inputs;
                    mergeOutput = JSON.stringify(merge(inputs));
            """

                    val output = try {
                        javaScriptEngine.evaluate(script) as? String
                    } catch (e: Throwable) {
                        javaScriptEngine.close()
                        return@MergeCallerMerge Single.error(MergeCaller.Failure.JSException(e))
                    }
                    try {
                        // Null or empty output is turned into MergeFailure instead of a value.
                        return@MergeCallerMerge if (!output.isNullOrEmpty()) {
                            Single.just(output)
                        } else {
                            Single.error(MergeCaller.Failure.MergeFailure)
                        }
                    } finally {
                        // The engine is closed after the Single has been built from the
                        // already-extracted string.
                        javaScriptEngine.close()
                    }
                } else {
                    Log.debug("Merge URLs returned empty strings, returning original data")
                    return@MergeCallerMerge Single.just(feedData)
                }
            }

        /**
         * Lets the script read a Kotlin string through getString().
         */
        interface JSStringProvider {
            fun getString(): String
        }
    }
}
