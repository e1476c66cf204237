package im.hermes.client.ui

/**
 * Private, so these pages can be named only within this file.
 */
private enum class GroupPage { Chat, Info, Members, Manage }
