package fi.selbenix.maggio.library

/**
 * Receives the app's launch log: a line of text per launch event, and each [LaunchCompletedSteps]
 * value as its step completes.
 */
interface AppLaunchLogListener {
    fun onLogChanged(message: String)

    fun onStepCompleted(value: Int)
}
