/*
 * Defines the Res root that resolves resource paths against one fixed prefix, plus empty nested
 * objects that receive the per-kind resource extension properties.
 */
package brinetia.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal object Res {
  /**
   * Uses the same prefix as the resource items, so drawable/splash_icon.png reads the splash icon
   * bytes.
   */
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/brinetia.composeapp.generated.resources/" + path)

  /**
   * Builds a URI for that prefixed path instead of reading its content.
   */
  fun getUri(path: String): String =
      getResourceUri("composeResources/brinetia.composeapp.generated.resources/" + path)

  /**
   * Empty receiver; drawable properties such as splash_icon attach to it as extensions.
   */
  @OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
  internal object drawable

  @OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
  internal object font

  @OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
  internal object string

  @OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
  internal object array

  @OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
  internal object plurals
}
