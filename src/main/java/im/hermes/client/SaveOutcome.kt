package im.hermes.client

/** Outcome of saving a file. */
sealed interface SaveOutcome {
    /** Saved; [locator] identifies where the file was written. */
    data class Saved(val locator: String) : SaveOutcome

    /** The user cancelled the save. */
    data object Cancelled : SaveOutcome

    /** The write/export failed. */
    data object Failed : SaveOutcome
}
