/*
 * Holds translated string tables for each Lang and the currently selected language, and resolves
 * keys against them. The tables are parsed from catalog JSON on first lookup. setLang updates a
 * StateFlow that tr collects, so composables recompose when the language changes.
 */
package im.hermes.client.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object I18n {
  private val json = Json { ignoreUnknownKeys = true; isLenient = true }

  /**
   * Lazy, so all three catalogs are parsed together on the first lookup. An unparsable catalog
   * becomes an empty table, and its keys fall back to DEFAULT.
   */
  private val tables: Map<Lang, Map<String, String>> by lazy {
    mapOf(
      Lang.ZH_TW to parse(I18nCatalog.ZH_TW),
      Lang.ZH_CN to parse(I18nCatalog.ZH_CN),
      Lang.EN to parse(I18nCatalog.EN),
    )
  }

  /**
   * Starts at ZH_CN until setLang is called.
   */
  private val _current = MutableStateFlow(Lang.DEFAULT)
  val current: StateFlow<Lang> = _current.asStateFlow()

  // 解析 JSON 字典,失敗時回傳空表。
  private fun parse(s: String): Map<String, String> = runCatching {
    json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), s)
  }.getOrDefault(emptyMap())

  fun setLang(lang: Lang) { _current.value = lang }

  /** 找不到時依序退回 [Lang.DEFAULT] 的字典,再退回 key 本身. */
  operator fun get(key: String, lang: Lang = _current.value): String =
    tables[lang]?.get(key) ?: tables[Lang.DEFAULT]?.get(key) ?: key

  /** 以 `"name" to v` 填入文字中的 `{name}`. */
  fun fmt(key: String, vararg args: Pair<String, Any?>): String =
    args.fold(get(key)) { s, (name, v) -> s.replace("{$name}", v.toString()) }
}

/** 給 composable 的快捷 helper: `tr("home.title")` 直接得到當前語言文字. */
@Composable
fun tr(key: String): String {
  // collectAsState subscribes this composable, so a later setLang recomposes it with the new
  // language.
  val lang = I18n.current.collectAsState().value
  return I18n.get(key, lang)
}
