package fi.selbenix.maggio.library.reviews

import com.google.gson.annotations.SerializedName

/**
 * The app config's "review_prompt": the app asks for a review once the app was launched
 * [appLaunches] times within its period, [editionsIssuesRead] issues were read and at least
 * [minimumDaysBetweenPrompts] days passed since the last prompt; [textConfig] is what it says.
 */
data class ReviewPromptConfig(
    @SerializedName("app_launches") val appLaunches: ReviewPromptAppLaunchesConfig,
    @SerializedName("minimum_days_between_prompts") val minimumDaysBetweenPrompts: Int,
    @SerializedName("editions_issues_read") val editionsIssuesRead: Int,
    @SerializedName("texts") val textConfig: ReviewPromptTextConfig,
)

/** The prompt's title ("{{appname}}" stands for the app's name), message and two answers. */
data class ReviewPromptTextConfig(
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("yes") val yesText: String,
    @SerializedName("no") val noText: String,
)
