// Stand-in for the display-ad SDK's loaded-ad info (no registry serves the SDK), written from its
// callers: the shown ad's width over height, when the ad gives its size.
package com.callara.displaysdk.model

data class SASAdInfo(val aspectRatio: Double?)
