package im.hermes.client.ui

/** Default content type for pinned-message rows: every row shares the same (null) type. */
internal val PinnedMessageNullContentType = { _: Long? -> null }
