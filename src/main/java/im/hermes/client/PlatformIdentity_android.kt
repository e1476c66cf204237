package im.hermes.client

import android.os.Build
import android.provider.Settings
import android.content.res.Resources

fun platformName(): String = "android"

fun platformDeviceName(): String {
    // Null Build fields become empty, so the blank checks below cover both cases.
    val man = (Build.MANUFACTURER ?: "").trim()
    val model = (Build.MODEL ?: "").trim()
    // Avoid "Google Google Pixel 8" when the model already names the maker.
    return when {
        man.isBlank() && model.isBlank() -> "Android"
        man.isBlank() -> model
        model.isBlank() -> man
        model.startsWith(man, ignoreCase = true) -> model
        else -> "$man $model"
    }
}

fun platformAppVersion(): String {
    // Returns empty until the app context is available.
    val ctx = HermesApp.appContext ?: return ""
    return try {
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        "${info.versionName} (${info.versionCode})"
    } catch (e: Exception) {
        "" // PackageManager can throw; the version is optional metadata
    }
}

/**
 * May return empty; callers must cope with no device key.
 */
fun platformDeviceKey(): String {
    val ctx = HermesApp.appContext ?: return ""
    return try {
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    } catch (e: Exception) {
        "" // an unavailable per-device identifier is non-fatal
    }
}

/**
 * Empty when there is no locale or the primary locale has no country.
 */
fun platformDeviceRegion(): String = try {
    // The device's country as an ISO-3166 code — a coarse locale hint.
    val locales = Resources.getSystem().configuration.locales
    (if (locales.isEmpty) "" else (locales[0]?.country ?: "")).uppercase()
} catch (e: Exception) {
    "" // region is a non-fatal optional hint
}
