/*
 * Maps a list row index to the content type of that message id.
 */
package im.hermes.client.ui

internal class PinnedMessageContentType(
    private val contentType: (Long) -> Any?,
    private val items: List<Long>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
