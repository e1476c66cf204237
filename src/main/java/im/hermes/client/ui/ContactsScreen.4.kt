package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.I18n
import im.hermes.client.platformCurrentTimeMillis

@Composable
private fun ContactSectionHeader(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(start = 20.dp, top = 10.dp, end = 16.dp, bottom = 4.dp)
    )
}

/** Returns (display string, isOnlineNow). isOnlineNow = true if seen within last 5 minutes. */
private fun formatLastSeen(lastSeenAt: String): Pair<String, Boolean> {
    // Fields are read at fixed offsets of "YYYY-MM-DDTHH:MM:SS"; anything past index 19 is ignored
    // and the time is taken as UTC.
    if (lastSeenAt.isBlank() || lastSeenAt.length < 19) return Pair("", false)
    return try {
        val year   = lastSeenAt.substring(0, 4).toInt()
        val month  = lastSeenAt.substring(5, 7).toInt()
        val day    = lastSeenAt.substring(8, 10).toInt()
        val hour   = lastSeenAt.substring(11, 13).toInt()
        val minute = lastSeenAt.substring(14, 16).toInt()
        val second = lastSeenAt.substring(17, 19).toInt()
        val daysSinceEpoch = daysFromEpoch(year, month, day)
        val epochSeconds = daysSinceEpoch * 86400L + hour * 3600L + minute * 60L + second
        val epochMs = epochSeconds * 1000L
        val nowMs = platformCurrentTimeMillis()
        val diffMs = nowMs - epochMs
        // A time ahead of the device clock shows nothing.
        if (diffMs < 0) return Pair("", false)
        val diffMinutes = diffMs / 60_000
        when {
            diffMinutes < 5      -> Pair(I18n.get("contacts.online"), true)
            diffMinutes < 60     -> Pair(I18n.get("contacts.lastSeenMinutes").replace("{n}", diffMinutes.toString()), false)
            // Hours round down: 119 minutes shows 1.
            diffMinutes < 1440   -> Pair(I18n.get("contacts.lastSeenHours").replace("{n}", (diffMinutes / 60).toString()), false)
            diffMinutes < 2880   -> Pair(I18n.get("contacts.lastSeenYesterday"), false)
            else                 -> Pair(I18n.get("contacts.lastSeenDays").replace("{n}", (diffMinutes / 1440).toString()), false)
        }
    } catch (_: Exception) { Pair("", false) }
}

// Days since the Unix epoch for a calendar date, via the Julian day number.
private fun daysFromEpoch(year: Int, month: Int, day: Int): Long {
    // January and February count as months 13 and 14 of the prior year, so any leap day falls at
    // the year's end.
    val y = if (month <= 2) year - 1 else year
    val m = if (month <= 2) month + 12 else month
    val a = y / 100
    val b = 2 - a + a / 4
    // 2440588 is the Julian day number of 1970-01-01, so that date yields 0: 2441696 + 428 + 1 -
    // 13 - 1524 = 2440588.
    return (365.25 * (y + 4716)).toLong() + (30.6001 * (m + 1)).toLong() + day + b - 1524 - 2440588
}
