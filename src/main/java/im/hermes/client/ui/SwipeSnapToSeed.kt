/*
 * Jumps the horizontal swipe offset straight to a fixed seed value from a coroutine, with no
 * animation.
 */
package im.hermes.client.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Корутина в [MessageBubble]: [Animatable.snapTo] к начальному значению. */
internal class SwipeSnapToSeed(
    private val swipeOffsetX: Animatable<Float, AnimationVector1D>,
    private val seed: Float,
) {
    suspend fun snap() {
        swipeOffsetX.snapTo(seed)
    }
}
