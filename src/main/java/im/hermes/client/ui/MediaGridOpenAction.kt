/*
 * Binds one index to onOpen, giving a no-argument click callback.
 */
package im.hermes.client.ui

private class MediaGridOpenAction(
  private val onOpen: (index: Int) -> Unit,
  private val index: Int,
) : () -> Unit {
  override fun invoke() {
    onOpen(index)
  }
}
