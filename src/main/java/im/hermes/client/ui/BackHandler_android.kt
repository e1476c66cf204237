package im.hermes.client.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) {
    // When enabled is false, back events pass to other handlers or the system default.
    BackHandler(enabled = enabled, onBack = onBack)
}

// On Android the system back gesture (edge swipe) already triggers the BackHandler.
fun Modifier.edgeSwipeBackGesture(): Modifier = this
