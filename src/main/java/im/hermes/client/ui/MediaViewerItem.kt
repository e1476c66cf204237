/*
 * Holds one media entry, flagged as video or not, with its keys, size, duration and optional
 * source message.
 */
package im.hermes.client.ui

import im.hermes.client.model.Message

/**
 * Omitted width, height and duration default to zero, and the URL and message default to null.
 */
data class MediaViewerItem(
    val seq: Long,
    val mediaKey: String,
    val thumbnailKey: String,
    val isVideo: Boolean,
    val width: Int = 0,
    val height: Int = 0,
    val durationSec: Int = 0,
    val e2ee: Boolean = false,
    val plainUrl: String? = null,
    val srcMsg: Message? = null
)
