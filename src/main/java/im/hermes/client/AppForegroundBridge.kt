package im.hermes.client

/** Tracks whether the app is in the foreground and notifies the registered callbacks on changes. */
object AppForegroundBridge {
    @Volatile
    var isForeground: Boolean = false

    @Volatile
    var onForeground: (() -> Unit)? = null

    @Volatile
    var onBackground: (() -> Unit)? = null

    fun foreground() {
        // The flag is updated before the callback runs, so the callback sees the new state.
        // Callbacks run on whichever thread calls this.
        isForeground = true
        onForeground?.invoke()
    }

    fun background() {
        isForeground = false
        onBackground?.invoke()
    }
}
