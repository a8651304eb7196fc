/*
 * Builds the native video ad's root view. It creates a muted player for the ad's video URL and
 * prepares it. It stacks the background, the centred video frame, the post-video layout and the
 * optional sound indicator, mute button and progress bar in a focusable root layout. It then
 * suspends until the rendezvous signals readiness. Afterwards it adds a top-right row holding the
 * optional feedback button and the close button, starts an Open Measurement session that registers
 * the overlays as friendly obstructions, and returns the root layout, assigning the renderer's
 * player, layout and controller properties along the way.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSUiUtil
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton

/**
 * Create the view of the [SASNativeVideoAdRenderer]
 */
internal suspend fun SASNativeVideoAdRenderer.renderAd2(context: Context): ViewGroup {

    // Captured into locals once, so every later step, including those after the suspension point,
    // works on these same instances.
    val renderAdRendezVous = this.renderAdRendezVous
    val _customerFeedbackController = customerFeedbackController
    val _nativeVideoAd = nativeVideoAd
    val _configuration = configuration

    exoPlayer = exoPlayerFactory(context)
    // The listener is attached before the media item is set and prepared, so it can observe events
    // from preparation onward.
    exoPlayer.addListener(exoPlayerListener)
    videoLayersController = videoLayersControllerFactory(context, exoPlayer, _nativeVideoAd)

    exoPlayer.setMediaItem(
            MediaItem.Builder()
                .setUri(_nativeVideoAd.videoUrl?.let { Uri.parse(it) })
                .setMediaId("")
                .setMediaMetadata(MediaMetadata.EMPTY)
                .build()
    )
    exoPlayer.volume = 0f // Mute all exoplayer before prepare
    val _remoteLoggerManager = remoteLoggerManager as SASRemoteLoggerManagerImpl
    // Stamped just before prepare, so the media loading time is measured from this point; the cast
    // fails if the logger is not this implementation.
    _remoteLoggerManager.mediaLoadingStartDate = _remoteLoggerManager.getDateLambda.invoke()
    exoPlayer.prepare()

    rootLayout = KeyPreImeLayout(context, this).apply {
        isFocusable = true
    }
    // Touch-mode focus is also enabled, so the root can take focus even when the user is
    // interacting by touch.
    rootLayout.isFocusableInTouchMode = true

    // Added first, so in this RelativeLayout the background is drawn under every later child.
    rootLayout.addView(
        videoLayersController.backgroundView,
        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    )

    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
    rootLayout.addView(videoLayersController.videoFrameLayout, params)

    // Click Detection
    rootLayout.setOnTouchListener(
        SASNativeVideoAdRenderer.ClickDetector(this::onVideoAdClicked)
    )

    // Created here but only attached after the rendezvous.
    buttonsLayout = LinearLayout(context)

    postVideoLayoutController = postVideoLayoutFactory(context, _configuration.isCallToActionEnabled)
        .apply {
            this.setPostVideoLayoutControllerListener(this@renderAd2)
        }

    // Added before the optional overlays, so those draw above the post-video layout.
    rootLayout.addView(postVideoLayoutController.postVideoLayout)

    if (_configuration.isSoundIndicatorEnabled) {
        soundIndicatorIcon = soundIndicatorIconFactory(context).apply {
            // Starts hidden.
            hideIcon()
            rootLayout.addView(view)
        }
    }

    if (_configuration.isMuteButtonEnabled) {
        muteController = muteControllerFactory(context).apply {
            this.setMuteControllerListener { isMuted -> this@renderAd2.setMuted(isMuted) }
            // Throws ClassCastException if the factory returns another implementation.
            this as SASMuteButton

            rootLayout.addView(view)

            SCSUiUtil.setOnApplyWindowInsetsListener(this.view, SCSUiUtil.Position.BOTTOM_RIGHT)
        }
    }

    if (_configuration.isProgressBarEnabled) {
        progressBarController = progressBarViewFactory(context).apply {
            rootLayout.addView(view)

            SCSUiUtil.setOnApplyWindowInsetsListener(this.view, SCSUiUtil.Position.BOTTOM)
        }
    }

    // Wait until the ad is ready to be shown, rethrowing any error received
    renderAdRendezVous.receive()?.let { throw it }
    // A non-null value received above is thrown, which skips this close and every step below.
    renderAdRendezVous.close(null)

    val buttonsLayoutLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    buttonsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
    buttonsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

    rootLayout.addView(buttonsLayout, buttonsLayoutLayoutParams)
    // Reapplies top-right insets to the buttons row and reruns updateUI whenever insets change.
    SCSUiUtil.setOnApplyWindowInsetsListener(buttonsLayout, SCSUiUtil.Position.TOP_RIGHT) {
        updateUI()
    }

    _customerFeedbackController?.customerFeedbackControllerListener = this@renderAd2

    // When skippable mode is NEVER the countdown is -100 instead of the configured duration.
    videoCloseController = videoCloseControllerFactory(
        context,
        exoPlayer.contentDuration,
        if (_configuration.skippableMode == SASAdRendererConfiguration.SkippableMode.NEVER) {
            -100
        } else {
            _configuration.closeButtonCountDownDuration
        },
        _configuration.autoCloseWhenVideoEnds
    ).apply {
        this.videoCloseControllerListener = this@renderAd2
    }

    // Added before the close button, so in the default horizontal LinearLayout the feedback button
    // sits to its left.
    _customerFeedbackController?.let {
        it as SCSCustomerFeedbackControllerImpl
        buttonsLayout.addView(it.customerFeedbackButtonView)
    }

    buttonsLayout.addView(videoCloseController.closeButtonView)

    // Runs once all buttons are attached.
    updateUI()

    // Om SDK
    openMeasurementManager.startSession(videoLayersController.videoFrameLayout, _nativeVideoAd.adVerifications, true, false, remoteLoggerManager)?.let {  adViewSession ->

        // Add mainViews
        adViewSession.addFriendlyObstruction(2, videoCloseController.closeButtonView)

        soundIndicatorIcon?.let { adViewSession.addFriendlyObstruction(1, it.getView()) }
        muteController?.let { adViewSession.addFriendlyObstruction(1, (it as SASMuteButton).view) }
        progressBarController?.let { adViewSession.addFriendlyObstruction(1, it.getView()) }
        _customerFeedbackController?.let { adViewSession.addFriendlyObstruction(4, (it as SCSCustomerFeedbackControllerImpl).customerFeedbackButtonView) }

        // Passes the configured countdown even when the close controller received -100.
        adViewSession.onAdLoaded(_configuration.closeButtonCountDownDuration.toFloat())
    }
    // Initialised with the player's duration after the player was prepared above.
    progressBarController?.initializeForDuration(exoPlayer.duration)
    rootLayout.setBackgroundColor(_nativeVideoAd.backgroundColor)
    return rootLayout
}
