/*
 * Turns the device clock and UTC ISO-8601 timestamps into local date and time strings with
 * java.util.Calendar. UTC strings are read by fixed character positions into a UTC calendar. A
 * default-zone calendar is then set to the same instant, and toIsoDate or toHhMm format it with
 * zero padding. Input that is too short or cannot be parsed falls back to a raw substring instead
 * of throwing.
 */
package im.hermes.client

import java.util.Calendar
import java.util.TimeZone

/** Wall-clock epoch millis. */
fun platformCurrentTimeMillis(): Long = System.currentTimeMillis()

/** "today" as yyyy-MM-dd in the device's local TZ. */
fun platformCurrentLocalDate(): String = Calendar.getInstance().toIsoDate()

/** Yesterday's date (device-local). */
fun platformLocalDateYesterday(): String {
    // Calendar.add rolls the month and year over, so on March 1st this gives the last day of
    // February.
    val c = Calendar.getInstance().also { it.add(Calendar.DAY_OF_MONTH, -1) }
    return c.toIsoDate()
}

private fun Calendar.toIsoDate(): String {
    val y = get(Calendar.YEAR)
    // Calendar.MONTH is zero-based, with January as 0, so one is added.
    val m = get(Calendar.MONTH) + 1
    val d = get(Calendar.DAY_OF_MONTH)
    return "$y-${if (m < 10) "0$m" else "$m"}-${if (d < 10) "0$d" else "$d"}"
}

/** Local calendar date (yyyy-MM-dd) a UTC ISO-8601 timestamp falls on. */
fun platformLocalDateOf(utcIso: String): String {
    // Without a seconds field no conversion happens, and the first ten characters are returned as
    // they are.
    if (utcIso.length < 19) return utcIso.take(10).ifEmpty { "" }
    return try {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(
                utcIso.substring(0, 4).toInt(),
                utcIso.substring(5, 7).toInt() - 1,
                utcIso.substring(8, 10).toInt(),
                utcIso.substring(11, 13).toInt(),
                utcIso.substring(14, 16).toInt(),
                utcIso.substring(17, 19).toInt(),
            )
            set(Calendar.MILLISECOND, 0)
        }
        // Same instant in the default zone: 2024-05-01T23:30:00 in UTC reads as 2024-05-02 in a
        // UTC+2 zone.
        val local = Calendar.getInstance().apply { timeInMillis = utc.timeInMillis }
        local.toIsoDate()
    } catch (e: Exception) {
        utcIso.take(10)
    }
}

private fun Int.p2(): String = if (this < 10) "0$this" else "$this"
private fun Calendar.toHhMm(): String = "${get(Calendar.HOUR_OF_DAY).p2()}:${get(Calendar.MINUTE).p2()}"

/** Local HH:MM a UTC ISO-8601 timestamp falls at. */
fun platformLocalTimeOf(utcIso: String): String {
    // The fallback is the UTC HH:MM slice, or the whole input when it is under 16 characters.
    val raw = if (utcIso.length >= 16) utcIso.substring(11, 16) else utcIso
    if (utcIso.length < 19) return raw
    return try {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(
                utcIso.substring(0, 4).toInt(),
                utcIso.substring(5, 7).toInt() - 1,
                utcIso.substring(8, 10).toInt(),
                utcIso.substring(11, 13).toInt(),
                utcIso.substring(14, 16).toInt(),
                utcIso.substring(17, 19).toInt(),
            )
            set(Calendar.MILLISECOND, 0)
        }
        Calendar.getInstance().apply { timeInMillis = utc.timeInMillis }.toHhMm()
    } catch (e: Exception) {
        raw
    }
}

/** Wall-clock epoch seconds -> local "MM/DD HH:MM" (0 -> ""). */
fun platformLocalDateTimeOfEpochSeconds(epochSeconds: Long): String {
    // Negative values are treated like zero.
    if (epochSeconds <= 0) return ""
    val c = Calendar.getInstance().apply { timeInMillis = epochSeconds * 1000 }
    return "${(c.get(Calendar.MONTH) + 1).p2()}/${c.get(Calendar.DAY_OF_MONTH).p2()} " +
        "${c.get(Calendar.HOUR_OF_DAY).p2()}:${c.get(Calendar.MINUTE).p2()}"
}
