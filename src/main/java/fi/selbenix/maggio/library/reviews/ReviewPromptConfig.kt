package fi.selbenix.maggio.library.reviews

import com.google.gson.annotations.SerializedName

/**
 * The appconfig's review_prompt: when ReviewPromptManager asks for a store review, and the texts of
 * its dialog. Gson sets a missing number to 0.
 */
data class ReviewPromptConfig(
    @SerializedName("app_launches") val appLaunches: ReviewPromptAppLaunchesConfig,
    @SerializedName("minimum_days_between_prompts") val minimumDaysBetweenPrompts: Int,
    @SerializedName("editions_issues_read") val editionsIssuesRead: Int,
    @SerializedName("texts") val textConfig: ReviewPromptTextConfig,
)

/**
 * The review dialog's texts; {{appname}} in the title becomes the app's name.
 */
data class ReviewPromptTextConfig(
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("yes_text") val yesText: String,
    @SerializedName("no_text") val noText: String,
)
