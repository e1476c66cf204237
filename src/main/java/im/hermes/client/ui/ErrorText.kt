package im.hermes.client.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import im.hermes.client.i18n.I18n

@Composable
fun ErrorText(
  text: String,
  modifier: Modifier = Modifier,
  style: TextStyle = MaterialTheme.typography.bodyMedium,
  align: TextAlign? = null,
) {
  // A null align leaves the Text default alignment in place.
  Text(
    text = text,
    modifier = modifier,
    color = MaterialTheme.colorScheme.error,
    style = style,
    textAlign = align,
  )
}

/**
 * Turns any [Throwable] into a short, end-user-facing message.
 *
 * Known network and HTTP-status errors map to localized `errorText.*`
 * entries; other text is shown only if it carries no backend location
 * details (URLs, IPs, domains).
 */
fun Throwable.toUserMessage(): String = sanitizeUserMessage(message ?: this::class.simpleName ?: "")

/**
 * Translates arbitrary backend-originated text (e.g. a server
 * `{"error":"..."}`) into a short, user-facing message, using the same
 * mapping as [toUserMessage].
 */
fun String.toSafeUserMessage(): String = sanitizeUserMessage(this)

/**
 * Every URL, IPv4 or domain match is replaced with this same marker.
 */
private const val REDACTED = "[\u5df2\u9690\u85cf]"

/**
 * Stops at whitespace, quotes, commas and closing brackets, so trailing punctuation stays in the
 * text.
 */
private val URL = Regex("""[a-zA-Z][a-zA-Z0-9+.-]*://[^\s"'),\]}]+""")
private val IPV4 = Regex("""\b\d{1,3}(\.\d{1,3}){3}\b""")
/**
 * Only these lowercase TLDs match, which is why leaksBackendLocation lowercases first.
 */
private val DOMAIN = Regex("""\b[a-zA-Z0-9-]+\.(website|com|net|org|io|dev|cn|app|co)\b""")

private fun sanitizeUserMessage(rawIn: String): String {
  val raw = rawIn.trim()
  val fromBackend = extractBackendError(raw)
  // A backend error string wins over keyword mapping and is returned verbatim.
  if (fromBackend != null) return fromBackend

  val lower = raw.lowercase()
  // First match wins, so "timed out (503)" maps to timeout, not serviceUnavailable.
  return when {
    // Network / reachability issues; map them to a generic
    // "can't reach the server" note.
    "timeout" in lower || "timed out" in lower ->
      I18n.get("errorText.timeout")
    "unable to resolve" in lower || "failed to connect" in lower ||
      "connection refused" in lower || "unreachable" in lower ||
      "network is" in lower || "no address" in lower || "connectexception" in lower ->
      I18n.get("errorText.networkUnreachable")
    // HTTP-status shorthands that may come through inside a stringly-typed
    // error code — map to a clear, non-technical explanation.
    "401" in lower || "unauthorized" in lower -> I18n.get("errorText.sessionExpired")
    "403" in lower || "forbidden" in lower -> I18n.get("errorText.forbidden")
    "404" in lower || "not found" in lower -> I18n.get("errorText.notFound")
    "409" in lower || "conflict" in lower || "already" in lower -> I18n.get("errorText.conflict")
    "429" in lower || "too many" in lower -> I18n.get("errorText.tooManyRequests")
    "400" in lower || "bad request" in lower -> I18n.get("errorText.badRequest")
    "500" in lower || "internal server" in lower -> I18n.get("errorText.serverError")
    "503" in lower || "unavailable" in lower -> I18n.get("errorText.serviceUnavailable")
    // Unmatched text is shown as-is unless it is blank or reveals backend
    // location details.
    raw.isBlank() -> I18n.get("errorText.unknown")
    raw.leaksBackendLocation() -> I18n.get("errorText.unknown")
    else -> raw
  }
}

// Extract a backend `{"error":"..."}` message if present.
private fun extractBackendError(raw: String): String? {
  // Only the first "error" value is captured, ending at its first quote.
  val match = Regex("\"error\"\\s*:\\s*\"([^\"]+)\"").find(raw) ?: return null
  val v = match.groupValues[1].trim()
  // A blank value such as {"error":"  "} yields null, so keyword mapping runs instead.
  return v.ifBlank { null }
}

// Detects text carrying backend/environment details we must never surface to
// the user (URLs, local hosts/IPs, fully-qualified domains, HTTP-call traces).
fun String.leaksBackendLocation(): Boolean {
  val lower = lowercase()
  return "://" in lower ||
    "client request(" in lower ||
    "localhost" in lower ||
    IPV4.containsMatchIn(lower) ||
    DOMAIN.containsMatchIn(lower)
}

/**
 * Strip any backend location detail (URL / IP / domain) from [this] string
 * before it reaches the UI.
 */
fun String.redactBackendLocation(): String =
  replace(URL, REDACTED).replace(IPV4, REDACTED).replace(DOMAIN, REDACTED)

/** Whether a Throwable represents an "already exists" duplicate-write conflict. */
fun Throwable.isAlreadyExistsConflict(): Boolean {
  // Uses the same keywords as the conflict branch in sanitizeUserMessage.
  val msg = (message ?: "").lowercase()
  return "409" in msg || "conflict" in msg || "already" in msg
}
