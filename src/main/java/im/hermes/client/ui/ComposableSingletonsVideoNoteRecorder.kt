/*
 * Holds one shared composable lambda that draws a white 26 dp camera-flip icon, so the video note
 * recorder can pass the same instance as icon content rather than build a new lambda each time it
 * recomposes.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST", "unused")
internal object VideoNoteRecorderComposableSingletons {
	/**
	 * composableLambdaInstance wraps the block under a fixed key with tracking off, and the result
	 * is cast to the Composer/Int function type that callers invoke.
	 */
	val flipCameraIcon: Function2<Composer, Int, Unit> =
		composableLambdaInstance(
			-732700772, false,
			@Composable {
				Icon(
					Icons.Default.FlipCameraAndroid,
					"\u5207\u63db\u93e1\u982d",
					modifier = Modifier.size(26.dp),
					tint = Color.White
				)
			}
		) as Function2<Composer, Int, Unit>
}
