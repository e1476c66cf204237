/*
 * Connects the app to the NIM SDK as a signalling channel and turns incoming channel events into
 * WsEnvelope messages. connect checks the credential on the caller's thread, then on the main
 * looper initializes the SDK (only when the app key changes), registers one online-notification
 * observer and logs in. Each event's extension JSON is read by reflection, parsed, and emitted on
 * messages. Diagnostic lines go to events, login state goes to connected, and disconnect undoes
 * the observer and login on the main looper.
 */
package im.hermes.client.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avsignalling.SignallingServiceObserver
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent
import im.hermes.client.HermesApp
import im.hermes.client.MainActivity
import im.hermes.client.model.NeteaseSignalingCredential
import im.hermes.client.model.WsEnvelope
import im.hermes.client.push.NeteasePushConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class NeteaseSignalClient(
    private val baseUrl: String,
) {
    /**
     * Ignoring unknown keys lets extra fields in the extension JSON pass without failing the
     * parse.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * There is no replay, so envelopes emitted before anyone collects are lost; tryEmit never
     * suspends.
     */
    private val _messages = MutableSharedFlow<WsEnvelope>(replay = 0, extraBufferCapacity = 64)
    val messages: SharedFlow<WsEnvelope> = _messages.asSharedFlow()
    /**
     * Replays the last 64 lines, so a collector that starts after connect still sees the connect
     * history.
     */
    private val _events = MutableSharedFlow<String>(replay = 64, extraBufferCapacity = 64)
    val events: SharedFlow<String> = _events.asSharedFlow()
    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected.asStateFlow()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the app key the SDK was last initialized with; it is null before the first init.
     */
    private var initializedAppKey: String? = null
    /**
     * Non-null only while an observer is registered; registerObserver and disconnect use it as
     * their guard.
     */
    private var observer: Observer<ChannelCommonEvent>? = null

    fun connect(
        credential: NeteaseSignalingCredential,
        scope: CoroutineScope,
    ) {
        // These checks throw synchronously to the caller, while SDK-side failures are only
        // reported through events and connected.
        val appContext = HermesApp.appContext ?: run {
            _events.tryEmit("[NeteaseSignal][錯誤] Android Context 尚未初始化")
            throw IllegalStateException("Android Context 尚未初始化")
        }
        if (credential.appKey.isBlank() || credential.accountId.isBlank() || credential.token.isBlank()) {
            _events.tryEmit("[NeteaseSignal][錯誤] credential 不完整")
            throw IllegalArgumentException("credential 不完整")
        }
        // Main.immediate runs inline when already on the main thread, which the looper checks in
        // connectOnMain require.
        scope.launch(Dispatchers.Main.immediate) {
            runCatching {
                connectOnMain(appContext.applicationContext, credential)
            }.onFailure { throwable ->
                val message = throwable.message ?: throwable::class.simpleName ?: "unknown"
                Log.e("HermesCall", "Netease signal connect failed", throwable)
                _connected.value = false
                _events.tryEmit("[NeteaseSignal][錯誤] $message")
            }
        }
    }

    private fun connectOnMain(
        ctx: Context,
        credential: NeteaseSignalingCredential,
    ) {
        // A failed check throws IllegalStateException, which the runCatching in connect catches
        // and reports.
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "NIM SDK init/login must run on Android main looper"
        }
        // Reconnecting with the same key skips init and only logs in again; a new key
        // re-initializes the SDK.
        if (initializedAppKey != credential.appKey) {
            NIMClient.init(ctx, null, buildSdkOptions(ctx, credential))
            initializedAppKey = credential.appKey
            _events.tryEmit("[NeteaseSignal] NIM init appKeyLen=${credential.appKey.length}")
        }
        // Registered before login, so notifications that arrive right after login are observed.
        registerObserver()
        val info = LoginInfo(
            credential.accountId,
            credential.token,
            "",
            credential.authType,
        )
        // The result arrives asynchronously: connected becomes true only in onSuccess, and both
        // failure paths reset it to false.
        NIMClient.getService(AuthService::class.java).login(info).setCallback(object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo?) {
                _connected.value = true
                _events.tryEmit("[NeteaseSignal] connected account=${credential.accountId} auth=${credential.authTypeName}")
                // Mix push is requested only after a successful login.
                enableMixPushIfConfigured(ctx)
            }

            override fun onFailed(code: Int) {
                _connected.value = false
                _events.tryEmit("[NeteaseSignal][錯誤] login failed code=$code")
            }

            override fun onException(exception: Throwable?) {
                _connected.value = false
                _events.tryEmit("[NeteaseSignal][錯誤] login exception: ${exception?.message}")
            }
        })
    }

    private fun buildSdkOptions(
        ctx: Context,
        credential: NeteaseSignalingCredential,
    ): SDKOptions = SDKOptions().apply {
        appKey = credential.appKey
        statusBarNotificationConfig = StatusBarNotificationConfig().apply {
            notificationEntrance = MainActivity::class.java
            ring = true
            vibrate = true
            showBadge = true
        }
        // mixPushConfig is set only when build returns a config; otherwise the SDK default stays.
        NeteasePushConfig.build(ctx)?.let { mixPushConfig = it }
    }

    private fun enableMixPushIfConfigured(ctx: Context) {
        // A registration failure is logged as a warning and leaves connected unchanged.
        if (!NeteasePushConfig.isEnabled(ctx)) return
        runCatching {
            NeteasePushConfig.registerAfterNimLogin(ctx)
            _events.tryEmit("[NeteaseSignal] NetEase mixpush enable requested")
        }.onFailure { throwable ->
            _events.tryEmit("[NeteaseSignal][警告] NetEase mixpush enable failed: ${throwable.message}")
            Log.w("HermesCall", "Netease mixpush enable failed", throwable)
        }
    }

    fun disconnect() {
        // When called off the main thread, the work is posted and runs later.
        runOnMain {
            observer?.let { current ->
                runCatching {
                    NIMClient.getService(SignallingServiceObserver::class.java)
                        .observeOnlineNotification(current, false)
                }
            }
            observer = null
            runCatching {
                NIMClient.getService(AuthService::class.java).logout()
            }
            // connected is cleared even if logout threw.
            _connected.value = false
        }
    }

    private fun registerObserver() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "NIM observer registration must run on Android main looper"
        }
        // A second call returns here, so the SDK never holds two observers from this client.
        if (observer != null) return
        observer = Observer { event: ChannelCommonEvent? ->
            if (event == null) return@Observer
            handleSignalEvent(event)
        }
        NIMClient.getService(SignallingServiceObserver::class.java)
            .observeOnlineNotification(observer, true)
        _events.tryEmit("[NeteaseSignal] online notification observer registered")
    }

    private fun handleSignalEvent(event: ChannelCommonEvent) {
        // The getters are tried in order. For example, if getCustomInfo returns "" and
        // getServerExtension returns JSON, the JSON is used.
        val extension = extractString(event, "getCustomInfo", "getServerExtension", "getServerExt")
        if (extension == null) {
            _events.tryEmit("[NeteaseSignal] event ${event::class.java.simpleName} 無 Hermes extension")
            return
        }
        // On a parse failure the event is logged and dropped, and nothing reaches messages.
        val envelope = runCatching { envelopeFromExtension(extension) }
            .onFailure { throwable ->
                Log.w("HermesCall", "Netease signal extension parse failed", throwable)
                _events.tryEmit("[NeteaseSignal] extension parse failed: ${throwable.message}")
            }
            .getOrNull() ?: return
        _events.tryEmit("[NeteaseSignal] ${event::class.java.simpleName} -> ${envelope.type}")
        // The tryEmit result is ignored, so the envelope is dropped if collectors leave the buffer
        // full.
        _messages.tryEmit(envelope)
    }

    private fun envelopeFromExtension(extension: String): WsEnvelope {
        // Expects an object such as
        // {"source":"hermes","event_type":"...","hermes_ws_payload":...}; a non-object root
        // throws.
        val root = json.parseToJsonElement(extension).jsonObject
        val source = root["source"]?.jsonPrimitive?.content
        require(source == "hermes") { "unknown source=$source" }
        val eventType = root["event_type"]?.jsonPrimitive?.content
            ?: throw IllegalArgumentException("missing event_type")
        // The payload is kept as a raw JsonElement of any JSON type.
        val payload = root["hermes_ws_payload"] ?: throw IllegalArgumentException("missing hermes_ws_payload")
        return WsEnvelope(eventType, payload)
    }

    // Tries each no-arg getter by name via reflection and returns the first non-blank String result.
    private fun extractString(target: Any, vararg methodNames: String): String? {
        // Failures are caught per getter, so a missing or throwing getter moves on to the next
        // name, and non-String results are skipped.
        methodNames.forEach { methodName ->
            runCatching { target.javaClass.methods.firstOrNull { it.name == methodName && it.parameterTypes.isEmpty() }?.invoke(target) }
                .getOrNull()
                ?.let { value ->
                    if (value is String && value.isNotBlank()) return value
                }
        }
        return null
    }

    private fun runOnMain(block: () -> Unit) {
        // Runs inline on the main thread, so disconnect called there finishes before it returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    private companion object {
        private const val META_PUSH_ENABLED = "im.hermes.netease.push.enabled"
    }
}
