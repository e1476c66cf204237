package im.hermes.client.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Корутина в [MessageBubble]: плавно возвращает сдвиг по X к нулю за 200 мс. */
internal class SwipeResetAnimation(
    private val swipeOffsetX: Animatable<Float, AnimationVector1D>,
) {
    /**
     * Suspends until the offset reaches 0. A later snap or animation cancels it midway.
     */
    suspend fun reset() {
        swipeOffsetX.animateTo(0f, tween(200))
    }
}
