/*
 * Signals the renderer's render rendezvous by sending null, suspending the caller while the send
 * waits.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun sendRenderRendezvous(renderer: SASNativeVideoAdRenderer) {
    renderer.renderAdRendezVous.send(null)
}
