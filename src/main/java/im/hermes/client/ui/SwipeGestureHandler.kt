/*
 * Classifies each press on a message bubble by watching its first pointer until the long-press
 * timeout, then acts on the result: a reply swipe drags the bubble, a scroll is left to the parent
 * list, a timeout opens the menu, and a release or lost pointer opens the contact profile.
 * Movement is summed inside withTimeoutOrNull, and the returned string selects the branch. The
 * swipe branch snaps the shared swipeOffsetX on swipeScope and springs it back to zero afterwards,
 * while menuOpen is the shared flag the long-press branch sets.
 */
package im.hermes.client.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp
import im.hermes.client.model.ContactCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pointer-input handler of a message bubble.
 *
 * A tap opens the contact's profile, a long press opens the context menu and a
 * horizontal swipe towards the bubble's side moves the bubble and calls
 * [onReply] once the swipe passes the threshold.
 */
internal class SwipeGestureHandler(
    private val onReply: (() -> Unit)?,
    private val isMine: Boolean,
    private val swipeScope: CoroutineScope,
    private val contactCard: ContactCard?,
    private val menuOpen: MutableState<Boolean>,
    private val swipeOffsetX: Animatable<Float, AnimationVector1D>,
    private val onOpenContactProfile: ((Long) -> Unit)?,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // Distances are converted with the current density, so at density 2 the trigger point is
        // 128px and the clamp is 160px.
        val swipeThresholdPx = with(scope) { 64.dp.toPx() }
        val maxSwipePx = with(scope) { 80.dp.toPx() }
        val touchSlop = scope.viewConfiguration.touchSlop
        val longPressTimeoutMs =
            scope.viewConfiguration.longPressTimeoutMillis
        scope.awaitEachGesture {
            // Passing requireUnconsumed = false lets a press that a child already consumed still
            // be classified.
            val down = awaitFirstDown(requireUnconsumed = false)
            var totalDeltaX = 0f
            var totalDeltaY = 0f

            // null means the long-press timeout ran out before the gesture was classified
            val detectedType =
                withTimeoutOrNull(longPressTimeoutMs) {
                    while (true) {
                        val event = awaitPointerEvent()
                        // If the first pointer is missing from the event, the result is "up",
                        // which falls into the same branch as "tap".
                        val change = event.changes.firstOrNull { it.id == down.id } ?: return@withTimeoutOrNull "up"

                        val delta = change.positionChange()

                        if (!change.pressed) {
                            return@withTimeoutOrNull "tap"
                        }

                        totalDeltaX += delta.x
                        totalDeltaY += delta.y

                        // Own bubbles reply on a leftward move and others on a rightward one, and
                        // the move must exceed twice the touch slop. With a slop of 8px, an own
                        // bubble needs totalDeltaX below -16.
                        val towardsReply = if (isMine) {
                            totalDeltaX < -touchSlop * 2
                        } else {
                            totalDeltaX > touchSlop * 2
                        }

                        when {
                            // The reply test comes first and also requires vertical drift under
                            // one slop. Any other move beyond two slops on either axis becomes a
                            // scroll, so a diagonal move counts as a scroll.
                            onReply != null && towardsReply && kotlin.math.abs(totalDeltaY) < touchSlop -> {
                                return@withTimeoutOrNull "drag"
                            }
                            kotlin.math.abs(totalDeltaX) > touchSlop * 2 || kotlin.math.abs(totalDeltaY) > touchSlop * 2 -> {
                                return@withTimeoutOrNull "scroll"
                            }
                        }
                    }
                    // The loop leaves only through a return, so null comes only from the timeout.
                    @Suppress("UNREACHABLE_CODE")
                    null
                }

            when (detectedType) {
                "drag" -> {
                    val replyHandler = onReply ?: return@awaitEachGesture
                    var triggered = false
                    var actualDragTotal = 0f

                    // Applies the movement made during classification at once, so the bubble
                    // starts where the finger already is.
                    run {
                        actualDragTotal = if (isMine) {
                            totalDeltaX.coerceIn(-maxSwipePx, 0f)
                        } else {
                            totalDeltaX.coerceIn(0f, maxSwipePx)
                        }
                        swipeScope.launch { swipeOffsetX.snapTo(actualDragTotal) }
                    }

                    horizontalDrag(down.id) { change ->
                        val dx = change.positionChange().x
                        val newOffset = if (isMine) {
                            (swipeOffsetX.value + dx).coerceIn(-maxSwipePx, 0f)
                        } else {
                            (swipeOffsetX.value + dx).coerceIn(0f, maxSwipePx)
                        }
                        swipeScope.launch { swipeOffsetX.snapTo(newOffset) }
                        // The triggered flag keeps the reply to at most one call per gesture, even
                        // if the offset crosses the threshold again.
                        if (!triggered) {
                            if (isMine && newOffset <= -swipeThresholdPx) {
                                triggered = true
                                replyHandler()
                            } else if (!isMine && newOffset >= swipeThresholdPx) {
                                triggered = true
                                replyHandler()
                            }
                        }
                        // Consuming each change stops the parent list from also acting on the
                        // swipe.
                        change.consume()
                    }

                    // Runs once horizontalDrag ends and animates the bubble back to its resting
                    // place.
                    swipeScope.launch { swipeOffsetX.animateTo(0f) }
                }
                "scroll" -> Unit // left to the list: no menu, no profile
                null -> {
                    menuOpen.value = true
                    // swallow the rest of the press so it does not reach the menu
                    while (true) {
                        val event = awaitPointerEvent()
                        event.changes.forEach { if (it.pressed) it.consume() }
                        if (event.changes.isEmpty() || event.changes.none { it.id == down.id && it.pressed }) {
                            break
                        }
                    }
                }
                else -> {
                    // The profile opens only for a card whose userId is positive; otherwise the
                    // tap does nothing.
                    contactCard?.takeIf { it.userId > 0 }?.let { contact ->
                        onOpenContactProfile?.invoke(contact.userId)
                    }
                }
            }
        }
    }
}
