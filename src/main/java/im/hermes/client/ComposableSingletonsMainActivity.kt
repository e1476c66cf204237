/*
 * Holds one shared composable lambda that draws App, kept in an object so every use gets the same
 * instance.
 */
package im.hermes.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object MainActivityComposableSingletons {
  @Suppress("UNCHECKED_CAST")
  internal val appContent: @Composable () -> Unit = composableLambdaInstance(-554645063, false,
      @Composable {
          App()
      }) as @Composable () -> Unit
}
