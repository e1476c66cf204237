package im.hermes.client.ui

/**
 * Default content type function for lazy list items: returns null for every item.
 */
private val NullItemKey: (Any?) -> Any? = { _ -> null }
