package im.hermes.client

/**
 * Epoch-seconds from a UTC ISO-8601 timestamp; 0 when the value is too short or malformed.
 */
fun epochSecondsOfIso(utcIso: String): Long {
    // Parse defensively so a malformed value yields 0 rather than a crash.
    if (utcIso.length < 19) return 0
    // Non-digit fields throw NumberFormatException, which getOrDefault turns into 0.
    return runCatching {
        val y = utcIso.substring(0, 4).toInt()
        val m = utcIso.substring(5, 7).toInt()
        val d = utcIso.substring(8, 10).toInt()
        // Years start in March so a leap day falls at year end; 1970-01-01T00:00:00 gives days 0
        // and result 0.
        val yr = if (m <= 2) y - 1 else y
        val era = (if (yr >= 0) yr else yr - 399) / 400
        val yoe = yr - era * 400
        val doy = (153 * ((m + 9) % 12) + 2) / 5 + d - 1
        val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
        val days = era * 146097L + doe - 719468L
        // Anything after the seconds field, such as an offset, is ignored; input is taken as UTC.
        days * 86400 +
            utcIso.substring(11, 13).toInt() * 3600L +
            utcIso.substring(14, 16).toInt() * 60L +
            utcIso.substring(17, 19).toInt()
    }.getOrDefault(0L)
}
