/*
 * Builds the view tree for a VPAID ad. The root layout handles focus and the Back key, a web view
 * loads the VPAID player page, and overlay controls sit on top: mute, fullscreen or close, and
 * feedback. The ad parameters and URL are passed to the player as escaped JavaScript strings. The
 * method then suspends until the player answers through renderAdRendezVous, rethrowing any error
 * it sends. Only after that are the close controller, the feedback button and the measurement
 * obstructions set up, followed by load logging, muting and the READY state. Renderer fields such
 * as rootLayout and webViewWrapper are assigned here and read by the script helpers.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.callara.displaysdk.coresdkdisplay.util.SCSUiUtil
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton
import com.callara.displaysdk.util.SASConstants

private fun escapeJsStringContent(value: String): String {
    val sb = StringBuilder(value.length)
    for (c in value) {
        when (c) {
            '\\' -> sb.append("\\\\")
            '\'' -> sb.append("\\'")
            '"' -> sb.append("\\\"")
            '\n' -> sb.append("\\n")
            '\r' -> sb.append("\\r")
            else -> if (c < ' ' || c == '\u2028' || c == '\u2029') {
                sb.append("\\u").append(c.code.toString(16).padStart(4, '0'))
            } else {
                sb.append(c)
            }
        }
    }
    return sb.toString()
}

private suspend fun SASVpaidAdRenderer.renderAdBody(context: Context): RelativeLayout {
    val rootLayout = object : RelativeLayout(context) {
        // Acts on Back release only, before the IME sees it. When the ad is expanded, a
        // fullscreen-enabled ad turns it into a close request. Any other Back release returns
        // false so it propagates, and other keys get default handling.
        override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
            if (event != null && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
                // Back key release
                if (expandState == ExpandState.EXPANDED) {
                    if (configuration.isFullscreenButtonEnabled) {
                        onCloseRequested()
                        return true
                    } else if (!videoCloseController.isAdClosable) {
                        // The back key is consumed as long as the ad cannot be closed
                        return true
                    }
                }
                return false
            }
            return super.onKeyPreIme(keyCode, event)
        }
    }

    this.rootLayout = rootLayout

    rootLayout.isFocusable = true
    rootLayout.isFocusableInTouchMode = true
    // Player position monitoring follows focus: on when the root gains focus, off when it loses
    // it.
    rootLayout.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            setVpaidPositionMonitoringEnabled(true)
        } else {
            setVpaidPositionMonitoringEnabled(false)
        }
    }

    // This keeps the inset listeners on the buttons below current as the layout moves.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        // Insets are dispatched again after each layout change
        this.rootLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            this.rootLayout.requestApplyInsets()
        }
    }

    this.buttonsLayout = LinearLayout(context)

    val webView = webViewWrapperFactory(context, WebViewWrapperListener(this))

    this.webViewWrapper = webView

    webView.loadUrl(SASConstants.Vpaid.VPAID_PLAYER_URL.prodUrl)
    (remoteLoggerManager as SASRemoteLoggerManagerImpl).let {
        // Stamps the media loading start time for remote logging; the cast throws for any other
        // manager implementation.
        it.mediaLoadingStartDate = it.getDateLambda()
    }

    // Escape ad parameters and URL as JavaScript string literal content
    val adParameterWithEscapedSingleQuote = escapeJsStringContent(vpaidAd.adParameters ?: "")
    val escapedVpaidUrl = escapeJsStringContent(vpaidAd.vpaidUrl.toString())

    // Passes params and url to loadPlayer as single-quoted strings inside an object literal.
    val loadPlayerJS = "loadPlayer({" +
            "params:'$adParameterWithEscapedSingleQuote', " +
            "url:'$escapedVpaidUrl'" +
            "});"

    webView.evaluateJavascript(loadPlayerJS)

    val playerContainerLayout = RelativeLayout(context).apply {
        addView(webView.webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    rootLayout.addView(
        playerContainerLayout,
        ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    )

    // The player container, not the root, is the view given to the measurement session below.
    measuredView = playerContainerLayout

    // Interactive controls

    this.fullscreenButton = fullscreenControllerFactory(context)

    fullscreenButton.setFullscreenControllerListener(ExpandStateChangeHandler(this))

    // The mute button is placed directly on the root and kept at the bottom right by its insets
    // listener.
    if (configuration.isMuteButtonEnabled) {
        // Mute / unmute button
        val newMuteController = muteControllerFactory(context)
        muteController = newMuteController

        (newMuteController as SASMuteButton).setMuteControllerListener(this::setMuted)

        rootLayout.addView(newMuteController.view)
        SCSUiUtil.setOnApplyWindowInsetsListener(
            newMuteController.view,
            SCSUiUtil.Position.BOTTOM_RIGHT
        )
    }

    // Pins the buttons row to the top-right corner of the root.
    val buttonsLayoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        addRule(RelativeLayout.ALIGN_PARENT_TOP)
        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }

    rootLayout.addView(buttonsLayout, buttonsLayoutParams)
    SCSUiUtil.setOnApplyWindowInsetsListener(
        buttonsLayout,
        SCSUiUtil.Position.TOP_RIGHT,
        ExpandedStateCheck(this)
    )

    // Wait for the player, rethrowing the error it reports if any
    try {
        // A null from the channel means the player is ready, and a Throwable is rethrown. The
        // finally block closes the channel on success, error or cancellation, so this rendezvous
        // happens once.
        renderAdRendezVous.receive()?.let { throw it }
    } finally {
        renderAdRendezVous.close()
    }

    // Customer feedback button

    customerFeedbackController?.customerFeedbackControllerListener = this
    // Added before any close button, so in this horizontal row the close button ends up to its
    // right.
    customerFeedbackController?.let {
        buttonsLayout.addView(
            it.customerFeedbackButtonView
        )
    }

    // Ad close button

    val newVideoCloseController = videoCloseControllerFactory(
        context,
        (this.adDuration * 1000).toLong().coerceAtLeast(-1L),
        if (configuration.skippableMode != SASAdRendererConfiguration.SkippableMode.NEVER) configuration.closeButtonCountDownDuration else -100L,
        configuration.autoCloseWhenVideoEnds
    )

    this.videoCloseController = newVideoCloseController
    newVideoCloseController.videoCloseControllerListener = this

    // With fullscreen enabled, the fullscreen button goes bottom right and the close button is
    // never added. Otherwise the close button joins the top-right row.
    if (configuration.isFullscreenButtonEnabled) {
        // Fullscreen mode
        rootLayout.addView(fullscreenButton.fullscreenButtonView)
        SCSUiUtil.setOnApplyWindowInsetsListener(
            fullscreenButton.fullscreenButtonView,
            SCSUiUtil.Position.BOTTOM_RIGHT,
            ExpandedStateProvider(this)
        )
    } else {
        buttonsLayout.addView(newVideoCloseController.closeButtonView)
    }

    // Open measurement friendly obstructions
    openMeasurementManager.getSession(measuredView)?.apply {
        if (configuration.isFullscreenButtonEnabled) {
            // Friendly obstruction for controller buttons
            addFriendlyObstruction(
                1,
                fullscreenButton.fullscreenButtonView as View
            )
        } else {
            addFriendlyObstruction(
                2,
                this@renderAdBody.videoCloseController.closeButtonView
            )
        }

        customerFeedbackController?.let {
            addFriendlyObstruction(
                4,
                it.customerFeedbackButtonView as View
            )
        }

        muteController?.let {
            addFriendlyObstruction(
                1,
                (it as SASMuteButton).view as View
            )
        }
    }

    // At this point, VPAID ad media is loaded
    remoteLoggerManager.logMediaDidLoad(
        SASLogMediaNode.ContainerType.VAST,
        vpaidAd.vpaidUrl,
        (this.adDuration * 1000).toLong().coerceAtLeast(-1L)
    )

    // The ad always starts muted before it is marked READY.
    setMuted(true)

    playerState = PlayerState.READY

    return rootLayout
}
