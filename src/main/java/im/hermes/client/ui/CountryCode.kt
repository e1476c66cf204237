package im.hermes.client.ui

import im.hermes.client.i18n.Lang

/**
 * A country-code entry for the phone number picker.
 *
 * [code] is the dialling prefix; the three names are the per-language display names.
 * [displayName] picks the one matching the active [Lang], and [matches] is the search filter.
 */
internal data class CountryCode(
    val code: String,
    val zhTw: String,
    val zhCn: String,
    val en: String,
) {
    /**
     * This when has no else, so adding a Lang value fails to compile until a matching name field
     * exists here.
     */
    fun displayName(lang: Lang): String = when (lang) {
        Lang.ZH_TW -> zhTw
        Lang.ZH_CN -> zhCn
        Lang.EN -> en
    }

    /** True when [q] occurs in the code (without "+") or, ignoring case, in any of the names. */
    fun matches(q: String): Boolean =
        code.removePrefix("+").contains(q) ||
            zhTw.contains(q, ignoreCase = true) ||
            zhCn.contains(q, ignoreCase = true) ||
            en.contains(q, ignoreCase = true)
}
