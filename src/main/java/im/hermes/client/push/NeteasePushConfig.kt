/*
 * Reads AndroidManifest meta-data to decide whether NetEase mixpush is on, fills a MixPushConfig
 * by reflection and initializes the push client. An FCM token is requested from Firebase at most
 * once per process, and only in the main process. The token is cached, handed to NetEase through a
 * manual-token callback, and sent to the Hermes backend once a login has supplied an API and a
 * scope. Volatile flags keep each registration step from running twice, and the cached token is
 * the shared state that links Firebase, NetEase and the backend. initFromManifest is expected to
 * run first; push registration requests are repeated after NIM login and whenever a new token
 * arrives.
 */
package im.hermes.client.push

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.util.Pair
import com.google.firebase.messaging.FirebaseMessaging
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.mixpush.IManualProvidePushTokenCallback
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler
import com.netease.nimlib.sdk.mixpush.MixPushService
import com.netease.nimlib.sdk.mixpush.MixPushServiceObserve
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.mixpush.model.MixPushToken
import com.netease.nimlib.sdk.mixpush.model.MixPushTypeEnum
import im.hermes.client.MainActivity
import im.hermes.client.network.HermesApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Configures NetEase mixpush from AndroidManifest metadata, FCM tokens, and backend token registration.
 */
object NeteasePushConfig {
    private const val TAG = "HermesPush"
    private const val META_PUSH_ENABLED = "im.hermes.netease.push.enabled"
    private const val META_FCM_CERTIFICATE = "im.hermes.netease.push.fcm.certificate_name"

    /**
     * Set as soon as the first request is issued and never cleared here, so later calls in the
     * same process start no new Firebase request, whatever the first one's outcome.
     */
    @Volatile
    private var fcmTokenRequestStarted = false

    @Volatile
    private var manualTokenCallbackRegistered = false

    @Volatile
    private var mixPushTokenObserverRegistered = false

    /**
     * Empty until a non-blank, trimmed token arrives; read by both the manual-token callback and
     * the backend registration.
     */
    @Volatile
    private var cachedFcmToken: String = ""

    /**
     * The last token the backend accepted, compared against the cache to skip duplicate
     * registrations; cleared on every Hermes login.
     */
    @Volatile
    private var backendRegisteredToken: String = ""

    /**
     * Together with backendScope, set only by registerBackendPushToken; until both are set,
     * backend registration is skipped.
     */
    @Volatile
    private var backendApi: HermesApi? = null

    @Volatile
    private var backendScope: CoroutineScope? = null

    /**
     * Does nothing when build returns null. The manual callback is registered before initPush so
     * it is in place when the config enables manual token mode. Any SDK exception is caught and
     * logged, so a push setup failure does not propagate to the caller.
     */
    fun initFromManifest(ctx: Context) {
        val config = build(ctx) ?: run {
            Log.i(TAG, "NetEase mixpush disabled or no manifest config")
            return
        }
        runCatching {
            if (hasFcmCertificate(ctx)) {
                registerManualTokenCallback()
            }
            NIMPushClient.initPush(config)
            NIMPushClient.registerMixPushMessageHandler(HermesMixPushMessageHandler)
            Log.i(TAG, "NetEase mixpush initPush configured")
            requestFcmToken(ctx.applicationContext)
        }.onFailure { error ->
            Log.w(TAG, "NetEase mixpush initPush failed: ${error.message}", error)
        }
    }

    /**
     * Returns null unless the enabled meta-data parses as true. Each buildSet copies a non-blank
     * meta value into the matching public config field, and collects field names only for the log.
     * For example, a manifest with just enabled=true and an FCM certificate yields
     * fields=fcmCertificateName and manualProvidePushToken=true.
     */
    fun build(ctx: Context): MixPushConfig? {
        if (!metaBool(ctx, META_PUSH_ENABLED, false)) return null

        val config = MixPushConfig()
        val configuredFields = mutableListOf<String>()
        config.buildSet("fcmCertificateName", ctx, configuredFields, META_FCM_CERTIFICATE)
        config.buildSet("xmAppId", ctx, configuredFields, "im.hermes.netease.push.xiaomi.app_id")
        config.buildSet("xmAppKey", ctx, configuredFields, "im.hermes.netease.push.xiaomi.app_key")
        config.buildSet("xmCertificateName", ctx, configuredFields, "im.hermes.netease.push.xiaomi.certificate_name")
        config.buildSet("hwAppId", ctx, configuredFields, "im.hermes.netease.push.huawei.app_id")
        config.buildSet("hwCertificateName", ctx, configuredFields, "im.hermes.netease.push.huawei.certificate_name")
        config.buildSet("mzAppId", ctx, configuredFields, "im.hermes.netease.push.meizu.app_id")
        config.buildSet("mzAppKey", ctx, configuredFields, "im.hermes.netease.push.meizu.app_key")
        config.buildSet("mzCertificateName", ctx, configuredFields, "im.hermes.netease.push.meizu.certificate_name")
        config.buildSet("oppoAppId", ctx, configuredFields, "im.hermes.netease.push.oppo.app_id")
        config.buildSet("oppoAppKey", ctx, configuredFields, "im.hermes.netease.push.oppo.app_key")
        config.buildSetAny(
            listOf("oppoAppSercet", "oppoAppSecret"),
            ctx,
            configuredFields,
            "im.hermes.netease.push.oppo.app_secret",
        )
        config.buildSet("oppoCertificateName", ctx, configuredFields, "im.hermes.netease.push.oppo.certificate_name")
        config.buildSet("vivoCertificateName", ctx, configuredFields, "im.hermes.netease.push.vivo.certificate_name")
        config.buildSet("honorCertificateName", ctx, configuredFields, "im.hermes.netease.push.honor.certificate_name")

        config.autoSelectPushType = true
        // Uses the same check as initFromManifest, so manual token mode is on exactly when the
        // manual callback was registered.
        if (hasFcmCertificate(ctx)) {
            config.manualProvidePushToken = true
        }

        // An empty field list still returns the config; it only adds a warning.
        if (configuredFields.isEmpty()) {
            Log.w(TAG, "NetEase mixpush enabled but no vendor certificate metadata configured")
        } else {
            Log.i(TAG, "NetEase mixpush config fields=${configuredFields.joinToString(",")}")
        }
        return config
    }

    fun isEnabled(ctx: Context): Boolean = metaBool(ctx, META_PUSH_ENABLED, false)

    /**
     * A blank token is ignored and leaves any earlier cached token in place. A valid token
     * triggers both a NetEase registration and a backend registration.
     */
    fun updateFcmToken(ctx: Context, token: String) {
        val cleanToken = token.trim()
        if (cleanToken.isBlank()) {
            Log.w(TAG, "FCM token update ignored: blank token")
            return
        }
        cachedFcmToken = cleanToken
        Log.i(TAG, "FCM token cached for NetEase mixpush length=${cleanToken.length}")
        requestRegisterPush(ctx.applicationContext, "FCM token cached")
        registerBackendTokenIfReady("FCM token cached")
    }

    /**
     * The observer is registered only once, however many NIM logins occur; the push registration
     * is repeated each time.
     */
    fun registerAfterNimLogin(ctx: Context) {
        observeMixPushToken()
        requestRegisterPush(ctx.applicationContext, "NIM login success")
    }

    fun registerBackendPushToken(ctx: Context, api: HermesApi, scope: CoroutineScope) {
        backendApi = api
        backendScope = scope
        // Without this reset, a second account logging in on the same device would match the
        // stored token and never register it.
        backendRegisteredToken = "" // the account of this login may not have it yet
        // This may do nothing if a request already started; the next line then works from whatever
        // token is already cached.
        requestFcmToken(ctx.applicationContext)
        registerBackendTokenIfReady("Hermes login")
    }

    private fun requestFcmToken(ctx: Context) {
        // isMainProcess treats an unreadable process name as the main process.
        if (!isMainProcess(ctx)) {
            Log.i(TAG, "FCM token request skipped outside main process")
            return
        }
        if (fcmTokenRequestStarted) return
        fcmTokenRequestStarted = true
        // Covers failures that happen while starting the request; failures of the returned task
        // are only logged by its listener.
        runCatching {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    Log.i(TAG, "FCM token acquired length=${token.length}")
                    updateFcmToken(ctx, token)
                }
                .addOnFailureListener { error ->
                    Log.w(TAG, "FCM token request failed: ${error.message}", error)
                }
        }.onFailure { error ->
            Log.w(TAG, "FCM token request could not start: ${error.message}", error)
        }
    }

    private fun registerManualTokenCallback() {
        // The flag is set only after registration returns, so a throwing call leaves it false and
        // can be retried.
        if (manualTokenCallbackRegistered) return
        NIMPushClient.registerManuallyProvidePushTokenCallback(HermesManualTokenCallback)
        manualTokenCallbackRegistered = true
        Log.i(TAG, "NetEase manual push token callback registered")
    }

    private fun observeMixPushToken() {
        if (mixPushTokenObserverRegistered) return
        // The flag is set inside the try, so a failed observe call is attempted again on the next
        // NIM login.
        runCatching {
            NIMClient.getService(MixPushServiceObserve::class.java).observeMixPushToken(HermesMixPushTokenObserver, true)
            mixPushTokenObserverRegistered = true
            Log.i(TAG, "NetEase mixpush token observer registered")
        }.onFailure { error ->
            Log.w(TAG, "NetEase mixpush token observer failed: ${error.message}", error)
        }
    }

    /**
     * Returns silently when push is disabled. Both calls report their results asynchronously
     * through logging callbacks.
     */
    private fun requestRegisterPush(ctx: Context, reason: String) {
        if (!isEnabled(ctx)) return
        runCatching {
            val pushService = NIMClient.getService(MixPushService::class.java)
            pushService.enable(true).setCallback(logVoidCallback("NetEase mixpush enable", reason))
            pushService.registerPush(true).setCallback(logVoidCallback("NetEase registerPush", reason))
            Log.i(TAG, "NetEase registerPush requested: $reason")
        }.onFailure { error ->
            val message = error.message
            // An exception saying the SDK is not initialized is treated as expected, since
            // registration runs again after NIM login.
            if (message?.contains("SDK not initialized") == true) {
                Log.i(TAG, "NetEase registerPush deferred until NIM login: $reason")
            } else {
                Log.w(TAG, "NetEase registerPush request failed ($reason): ${error.message}", error)
            }
        }
    }

    /**
     * Reads the volatile cache once, so the check and the launched call use the same value.
     * backendRegisteredToken changes only on success, so a failed call is retried on the next
     * token update or login.
     */
    private fun registerBackendTokenIfReady(reason: String) {
        val token = cachedFcmToken
        if (token.isBlank() || token == backendRegisteredToken) return
        val api = backendApi ?: return
        val scope = backendScope ?: return
        scope.launch {
            api.registerPushToken(token, "android_global").onSuccess {
                backendRegisteredToken = token
                Log.i(TAG, "Hermes backend push-token registered: $reason")
            }.onFailure { error ->
                Log.w(TAG, "Hermes backend push-token register failed ($reason): ${error.message}", error)
            }
        }
    }

    /**
     * Builds a callback that only logs, tagging each outcome with the action and the triggering
     * reason.
     */
    private fun logVoidCallback(action: String, reason: String) = object : RequestCallback<Void> {
        override fun onSuccess(param: Void?) {
            Log.i(TAG, "$action success: $reason")
        }

        override fun onFailed(code: Int) {
            Log.w(TAG, "$action failed code=$code: $reason")
        }

        override fun onException(exception: Throwable?) {
            Log.w(TAG, "$action exception: ${exception?.message}: $reason", exception)
        }
    }

    private fun MixPushConfig.buildSet(fieldName: String, ctx: Context, configuredFields: MutableList<String>, metaKey: String) {
        if (setStringField(this, listOf(fieldName), metaString(ctx, metaKey))) {
            configuredFields.add(fieldName)
        }
    }

    /**
     * Field names are tried in order, but the field is recorded under the first name even if a
     * later one matched.
     */
    private fun MixPushConfig.buildSetAny(
        fieldNames: List<String>,
        ctx: Context,
        configuredFields: MutableList<String>,
        metaKey: String,
    ) {
        if (setStringField(this, fieldNames, metaString(ctx, metaKey))) {
            configuredFields.add(fieldNames.first())
        }
    }

    /**
     * Scans the runtime class's public fields. The first listed name that exists and accepts the
     * value wins, and return true exits the whole function from inside the inline lambdas. A set
     * that throws is swallowed, and the next name is tried. A blank value returns false without
     * touching any field.
     */
    private fun setStringField(target: Any, fieldNames: List<String>, value: String): Boolean {
        if (value.isBlank()) return false
        fieldNames.forEach { fieldName ->
            target.javaClass.fields.firstOrNull { it.name == fieldName }?.let { field ->
                runCatching {
                    field.set(target, value)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Any lookup failure or missing key gives an empty string. Non-string meta values are
     * converted with toString, so a boolean true becomes "true".
     */
    private fun metaString(ctx: Context, key: String): String {
        return runCatching {
            ctx.packageManager
                .getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.get(key)
                ?.toString()
                ?.trim()
        }.getOrNull().orEmpty()
    }

    /**
     * Matching ignores case: "Yes" gives true, while "2" or an absent key gives the default.
     */
    private fun metaBool(ctx: Context, key: String, default: Boolean): Boolean {
        return when (metaString(ctx, key).lowercase()) {
            "1", "true", "yes", "y", "on" -> true
            "0", "false", "no", "n", "off" -> false
            else -> default
        }
    }

    private fun hasFcmCertificate(ctx: Context): Boolean {
        return metaString(ctx, META_FCM_CERTIFICATE).isNotBlank()
    }

    private fun isMainProcess(ctx: Context): Boolean {
        // Reading the process name can throw on some platform versions; that case falls back to
        // true.
        return runCatching { Application.getProcessName() == ctx.packageName }
            .getOrDefault(true)
    }

    private object HermesManualTokenCallback : IManualProvidePushTokenCallback {
        /**
         * A null pushType is treated as a request for FCM. Returns null for other vendors, and
         * also when no FCM token is cached yet.
         */
        override fun onToken(pushType: MixPushTypeEnum?): Pair<MixPushTypeEnum, String>? {
            val token = cachedFcmToken
            if (pushType != null && pushType != MixPushTypeEnum.FCM) {
                Log.i(TAG, "NetEase manual token requested for non-FCM type=$pushType")
                return null
            }
            if (token.isBlank()) {
                Log.w(TAG, "NetEase requested FCM token before Firebase returned one")
                return null
            }
            Log.i(TAG, "NetEase manual FCM token supplied length=${token.length}")
            return Pair(MixPushTypeEnum.FCM, token)
        }
    }

    private object HermesMixPushMessageHandler : MixPushMessageHandler {
        /**
         * Only logs and returns false.
         */
        override fun cleanMixPushNotifications(pushType: Int): Boolean {
            Log.i(TAG, "NetEase mixpush clean notifications pushType=$pushType")
            return false
        }

        /**
         * Brings MainActivity to the front with the push extra set; the payload keys are logged
         * but not passed to the activity.
         */
        override fun onNotificationClicked(context: Context, payload: MutableMap<String, String>): Boolean {
            Log.i(TAG, "NetEase mixpush notification clicked keys=${payload.keys.sorted()}")
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("website.sparrow.app.extra.FROM_PUSH", true),
            )
            return false
        }
    }

    private object HermesMixPushTokenObserver : Observer<MixPushToken> {
        /**
         * Logs only the token's type, name and length, never the token value itself.
         */
        override fun onEvent(token: MixPushToken?) {
            if (token == null) {
                Log.i(TAG, "NetEase mixpush token event: null")
                return
            }
            Log.i(TAG, "NetEase mixpush token event type=${token.pushType} tokenName=${token.tokenName} length=${token.token?.length ?: 0}")
        }
    }
}
