/*
 * Makes sure a push token is stored under the "push_instance_token" preference key and reports
 * that launch step to the launch log. ensureFirebaseId registers this object as a preference
 * listener. It then either succeeds at once when the key already exists, or asks
 * FirebaseTokenUpdater for a token while a 15-second delayed check waits. The updater callback, a
 * preference change that writes a non-empty token, or the timeout can settle the shared subject,
 * and most of these paths first check whether it is already completed. The returned Single turns
 * every error into success, so callers continue either way.
 */
package fi.selbenix.maggio.library.notifications

import android.content.SharedPreferences
import androidx.core.content.edit
import fi.selbenix.common.Log
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.AppLaunchLogForwarder
import fi.selbenix.maggio.library.LaunchCompletedSteps
import fi.selbenix.maggio.library.LaunchError
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

class FirebaseTokenUpdateListener(
    private val sharedPreferences: SharedPreferences,
    private val launchLogListener: AppLaunchLogForwarder
) : SharedPreferences.OnSharedPreferenceChangeListener {
    private val tokenUpdater = FirebaseTokenUpdater()
    /**
     * Subject of the latest ensureFirebaseId call. stopListening and onSharedPreferenceChanged act
     * only on this one, so callbacks from an older call cannot unregister the listener that a
     * newer call needs.
     */
    private var firebaseIdSubject: SingleSubject<Unit>? = null

    private fun ensureFirebaseIdError(subject: SingleSubject<Unit>, e: Exception) {
        // The launch error code comes first in the message, followed by the exception's own text.
        subject.onError(Exception(LaunchError.FIREBASE_ID_RETRIEVING.code + " " + e.message))
    }

    private fun hasToken(): Boolean {
        return sharedPreferences.contains("push_instance_token")
    }

    private fun stopListening(subject: SingleSubject<Unit>) {
        if (firebaseIdSubject === subject) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    private fun timeoutFetchAfterTimeout(subject: SingleSubject<Unit>) {
        // After 15000 ms on the current looper, a subject that nothing has settled yet fails with
        // the timeout code and stops the listener.
        AndroidVersionUtils.currentLooperHandler().postDelayed({
            if (!subject.isCompleted()) {
                stopListening(subject)
                Log.error("Could not get Firebase id")
                subject.onError(Exception(LaunchError.FIREBASE_ID_TIMEOUT.code))
            }
        }, 15000L)
    }

    /**
     *  Ensures that a Firebase token is stored.
     *
     *  If no token is stored yet, a new token is requested and saved to the shared preferences.
     *
     *  The returned Single completes successfully even if the token could not be obtained.
     */
    fun ensureFirebaseId(): Single<Unit> {
        val subject = SingleSubject.create<Unit>()
        firebaseIdSubject = subject
        // Registered before the token check, so a token that another writer stores while the
        // updater is still running completes the subject.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        if (hasToken()) {
            launchLogListener.onStepCompleted(LaunchCompletedSteps.ENSURE_FIREBASE_ID.value)
            subject.onSuccess(Unit)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        } else {
            tokenUpdater.updateToken({ newToken ->
                // Check that token wasn't added to the shared preference in between.
                if (newToken != null && !hasToken()) {
                    stopListening(subject)
                    // Save new token in shared preferences
                    sharedPreferences.edit {
                        putString("push_instance_token", newToken)
                    }
                    // The timeout or the preference listener may already have settled the subject.
                    if (!subject.isCompleted()) {
                        launchLogListener.onStepCompleted(LaunchCompletedSteps.ENSURE_FIREBASE_ID.value)
                        subject.onSuccess(Unit)
                    }
                }

                // A null token fails the subject. A non-null token that was already stored by
                // someone else is left to the preference listener or the timeout.
                if (newToken == null) {
                    stopListening(subject)
                    if (!subject.isCompleted()) {
                        subject.onError(Exception(LaunchError.FIREBASE_ID_NULL.code))
                    }
                }
            }, {
                stopListening(subject)
                ensureFirebaseIdError(subject, it)
            })
            timeoutFetchAfterTimeout(subject)
        }
        // Every error, including timeout and a null token, becomes Unit here. Failures show only
        // in the log and in the launch step that is never reported.
        return subject.onErrorReturn { }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, s: String?) {
        if (s == "push_instance_token") {
            val token = preferences?.getString("push_instance_token", null)
            if (!token.isNullOrEmpty()) {
                // An empty string does not count as a token here, while hasToken only checks that
                // the key exists. This path completes the subject without reporting the launch
                // step.
                if (firebaseIdSubject?.isCompleted() == false) {
                    firebaseIdSubject?.onSuccess(Unit)
                }
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            }
        }
    }
}
