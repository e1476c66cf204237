package im.hermes.client

// A session restore is settled once it has a definite answer (anything but Loading).
internal val sessionRestoreSettled: suspend (AppState.SessionRestore) -> Boolean =
    { restore -> restore != AppState.SessionRestore.Loading }
