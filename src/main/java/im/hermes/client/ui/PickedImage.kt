/*
 * Holds a picked image's bytes, file name and content type.
 */
package im.hermes.client.ui

data class PickedImage(val bytes: ByteArray, val fileName: String, val contentType: String)
