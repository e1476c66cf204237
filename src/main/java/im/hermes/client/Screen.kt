package im.hermes.client

/**
 * The screens the app can be in.
 */
sealed class Screen {
    /**
     * Screens without arguments are singleton objects, so equality is identity; screens with
     * arguments are data classes and compare by field values. Because Screen is sealed, a when
     * over it can be exhaustive.
     */
    object Welcome : Screen()
    object Config : Screen()
    object Auth : Screen()
    object Home : Screen()

    /** Open chat for a specific conversation. [convName] is shown in the top bar. [jumpToSeq], when
     * set, asks the chat to scroll to that seq on open. [back] overrides the default pop destination. */
    data class Chat(
        val convId: Long,
        val convName: String,
        val jumpToSeq: Long? = null,
        val back: Screen? = null,
    ) : Screen()

    /**
     * Per-user profile drill-in. [back] overrides the default pop destination.
     */
    data class UserProfile(val userId: Long, val back: Screen? = null) : Screen()

    /** Create Group + Add Contacts flow. */
    object NewConversation : Screen()

    /**
     * Add Contact page.
     */
    object AddContact : Screen()

    /**
     * Group info hub. [group] carries the list-row data needed to render the
     * header immediately; [jumpToSeq], when non-null, deep-links the inner
     * chat to a specific seq. [openAtInfo] tells the hub to land on the
     * Info tab instead of Chat. [back] overrides the default pop destination.
     */
    data class GroupDetail(
        val group: im.hermes.client.model.Group,
        val jumpToSeq: Long? = null,
        val openAtInfo: Boolean = false,
        val back: Screen? = null,
    ) : Screen()

    /**
     * Conversation media gallery across MEDIA / LINKS / FILES tabs.
     * [back] lets the caller override the default pop destination.
     */
    data class ConversationMedia(
        val convId: Long,
        val convName: String,
        val initialTab: Int = 0, // 0=MEDIA 1=LINKS 2=FILES
        val fromGroup: im.hermes.client.model.Group? = null,
        val back: Screen? = null,
    ) : Screen()

    /**
     * Account sub-pages.
     */
    object DevicesPage : Screen()
    /**
     * Like DevicesPage, these take no arguments, so each is a single shared instance.
     */
    object BlockedUsersPage : Screen()
    object PresencePage : Screen()
    object MediaPage : Screen()

    /**
     * Call history screen.
     */
    object CallsPage : Screen()

}
