/*
 * Lists the three supported languages. fromCode maps an unknown code such as "fr" to DEFAULT
 * (ZH_CN).
 */
package im.hermes.client.i18n

/** 三語. display 是顯示名稱, code 是程式用識別碼. */
enum class Lang(val code: String, val display: String) {
  ZH_TW("zh-TW", "繁體中文"),
  ZH_CN("zh-CN", "简体中文"),
  EN("en", "English");

  companion object {
    val DEFAULT = ZH_CN
    fun fromCode(code: String): Lang = entries.firstOrNull { it.code == code } ?: DEFAULT
  }
}
