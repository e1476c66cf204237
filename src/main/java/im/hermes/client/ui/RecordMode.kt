/*
 * The two kinds of recording a user can make: audio or video.
 */
package im.hermes.client.ui

enum class RecordMode { AUDIO, VIDEO }
