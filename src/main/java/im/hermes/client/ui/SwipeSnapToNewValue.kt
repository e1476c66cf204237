package im.hermes.client.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Корутина в [MessageBubble]: [Animatable.snapTo] к следующему значению сдвига по X. */
internal class SwipeSnapToNewValue(
    private val swipeOffsetX: Animatable<Float, AnimationVector1D>,
    private val newVal: Float,
) {
    /**
     * Sets the offset to newVal at once and cancels a running animation on it.
     */
    suspend fun snap() {
        swipeOffsetX.snapTo(newVal)
    }
}
