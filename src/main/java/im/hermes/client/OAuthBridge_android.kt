/*
 * Android side of the native OAuth bridge: Google and Apple are both reported as supported, and
 * sign-in runs through Firebase Auth on the current foreground activity. The suspend function
 * wraps Firebase's callback tasks in a cancellable coroutine and chains the sign-in task into a
 * forced ID-token refresh. Every ending maps to an OAuthOutcome, and the isActive checks stop a
 * cancelled continuation from being resumed.
 */
package im.hermes.client

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider as FirebaseOAuthProvider
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Android: 支持 Google / Apple 的 Firebase 原生登录。 */
fun isOAuthProviderSupported(provider: OAuthProvider): Boolean = when (provider) {
    OAuthProvider.Google, OAuthProvider.Apple -> true
}

/**
 * Android 原生 Firebase 联合登录（Google / Apple）。
 * 用 com.google.firebase.auth.OAuthProvider 构建 provider，经 startActivityForSignInWithProvider 以当前前台 Activity
 * 启动登录；成功后用 getIdToken(true) 取 token。
 * 取消（用户关闭弹层）→ Cancelled。
 */
suspend fun startNativeSignIn(provider: OAuthProvider): OAuthOutcome {
    // With no foreground activity there is nothing to launch from, so the call fails at once
    // without touching Firebase.
    val activity = AndroidActivityHost.activityOrNull()
        ?: return OAuthOutcome.Failure("无法取得当前画面")
    val firebaseProviderId = when (provider) {
        OAuthProvider.Google -> "google.com"
        OAuthProvider.Apple -> "apple.com"
    }
    val auth = FirebaseAuth.getInstance()
    // 请求 email scope。
    val firebaseProvider = FirebaseOAuthProvider.newBuilder(firebaseProviderId)
        .setScopes(listOf("email"))
        .apply {
            // Google：每次弹出账号选择器。
            if (provider == OAuthProvider.Google) addCustomParameter("prompt", "select_account")
        }
        .build()

    return suspendCancellableCoroutine { cont ->
        // 若有未完成的登录会话则续接，否则发起新的登录。
        val task = auth.pendingAuthResult
            ?: auth.startActivityForSignInWithProvider(activity, firebaseProvider)
        task
            .addOnSuccessListener { result ->
                val user = result.user
                // A success result that carries no user is turned into a failure instead of going
                // on to fetch a token.
                if (user == null) {
                    if (cont.isActive) cont.resume(OAuthOutcome.Failure("Firebase 未回传用户"))
                    return@addOnSuccessListener
                }
                // 强制刷新取 ID token。
                user.getIdToken(true)
                    .addOnSuccessListener { tokenResult ->
                        if (cont.isActive) {
                            val idToken = tokenResult.token
                            // A null or empty token counts as failure, so Success from this
                            // function always carries a non-empty ID token.
                            if (!idToken.isNullOrEmpty()) {
                                cont.resume(OAuthOutcome.Success(idToken, user.displayName))
                            } else {
                                cont.resume(OAuthOutcome.Failure("未取得 Firebase token"))
                            }
                        }
                    }
                    .addOnFailureListener { err ->
                        if (cont.isActive) cont.resume(
                            OAuthOutcome.Failure(err.message ?: "取得 token 失败"),
                        )
                    }
            }
            .addOnFailureListener { err ->
                val msg = err.message ?: ""
                // Late failures after cancellation are ignored. Cancel is recognised only by the
                // words "cancel" or "closed" in the error message, in any case; all other errors
                // become Failure.
                if (!cont.isActive) return@addOnFailureListener
                // 用户主动关闭弹层 / 取消 → 不当错误处理
                if (msg.contains("cancel", ignoreCase = true) ||
                    msg.contains("closed", ignoreCase = true)
                ) {
                    cont.resume(OAuthOutcome.Cancelled)
                } else {
                    // An error with an empty message still yields a readable failure, using the
                    // fixed fallback text.
                    cont.resume(OAuthOutcome.Failure(msg.ifEmpty { "登录失败" }))
                }
            }
    }
}
