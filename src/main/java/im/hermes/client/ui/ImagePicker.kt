/*
 * Two size caps; the media cap is five times the file cap.
 */
package im.hermes.client.ui

const val MAX_PICK_FILE_MB = 100
const val MAX_PICK_MEDIA_MB = 500
