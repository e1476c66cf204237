package im.hermes.client.i18n

/** 三語字典的 JSON 原文, 由 class path 上的 i18n/<Lang.code>.json 讀入 (src/main/resources/i18n/). */
object I18nCatalog {
  val ZH_TW: String = load(Lang.ZH_TW)
  val ZH_CN: String = load(Lang.ZH_CN)
  val EN: String = load(Lang.EN)

  private fun load(lang: Lang): String =
    I18nCatalog::class.java.getResource("/i18n/${lang.code}.json")!!.readText()
}
