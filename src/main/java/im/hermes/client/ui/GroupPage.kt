package im.hermes.client.ui

/**
 * The pages of the group hub (GroupDetailScreen).
 */
internal enum class GroupPage { Chat, Info, Members, Manage }
