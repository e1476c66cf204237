package im.hermes.client.ui

/** Size limit (MB) of the last pick rejected as too large. */
object PickerFeedback {
    /**
     * Null means no rejection is recorded; each new rejection overwrites the value.
     */
    var tooLargeMb: Int? = null
}
