/*
 * Builds a 44 dp close button that shows either a countdown label or a close image in the same
 * spot, with clicks taken by a separate clickable area. Label and visibility updates run on a
 * main-thread coroutine scope, which the controller also uses for its own visibility changes.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.callara.displaysdk.databinding.CloseButtonLayoutBinding

import fi.kaleva.android.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class SASCloseButtonView internal constructor(context: Context) : RelativeLayout(context) {
    /**
     * Uses the main dispatcher so callers on any thread can update the views, and each update is
     * posted instead of applied inline.
     */
    internal val uiScope = CoroutineScope(Dispatchers.Main)

    internal val binding: CloseButtonLayoutBinding

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.close_button_layout, this, false)
        addView(rootView)
        binding = CloseButtonLayoutBinding.bind(rootView)
        // This is 44 dp in pixels, for example 88 px at a density of 2.0, and it is used for both
        // the width and the height.
        val closeButtonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, context.resources.displayMetrics).toInt()
        val params = LayoutParams(closeButtonSize, closeButtonSize)
        layoutParams = params
        // The button starts in countdown mode, with the label visible and the close image gone.
        displayCloseImage(false)
    }

    val view: View
        get() = this

    fun setClickListener(listener: OnClickListener) {
        binding.clickableArea.setOnClickListener(listener)
    }

    fun displayCloseImage(shouldDisplayClose: Boolean) {
        uiScope.launch {
            binding.countdownTextview.visibility = if (shouldDisplayClose) GONE else VISIBLE
            binding.closeImageView.visibility = if (shouldDisplayClose) VISIBLE else GONE
        }
    }

    internal fun updateCountDownLabel(text: String) {
        uiScope.launch {
            binding.countdownTextview.text = text
        }
    }
}
