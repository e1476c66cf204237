/*
 * Runs the two passkey ceremonies for second-factor sign-in on Android by pairing backend
 * begin/finish HTTP calls with the Credential Manager system UI. Each public method takes the
 * current activity, posts to a begin endpoint, and passes the returned publicKey object as raw
 * JSON to Credential Manager. It then posts the platform's response JSON, together with the
 * session_id from begin, to the matching finish endpoint. Both methods share one Json
 * configuration and one HttpClient, and any failure after the activity check, including HTTP
 * errors and user cancellation, comes back as Result.failure rather than being thrown.
 */
package im.hermes.client.network

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import im.hermes.client.AndroidActivityHost
import im.hermes.client.model.AuthResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Passkey 跳板模組。
 *
 * 示範如何與後端的 begin/finish 端點對接:
 *   - 註冊流程: POST /api/v1/auth/2fa/passkey/register/begin →
 *     CredentialManager.createCredential → POST .../register/finish
 *   - 登入流程: POST /api/v1/auth/2fa/passkey/login/begin →
 *     CredentialManager.getCredential → POST .../login/finish
 *
 * contract:
 *   register_begin 回 { session_id, publicKey: { ... } }
 *   register_finish body { session_id, name, credential: <CreatePublicKeyCredential response JSON> }
 *   login_begin body { challenge_token }
 *   login_begin 回 { session_id, publicKey: { ... } }
 *   login_finish body { challenge_token, session_id, credential: <GetPublicKeyCredential response JSON> }
 *
 * **Activity ref 透過 im.hermes.client.AndroidActivityHost 橋接**:
 * 本 module 透過 AndroidActivityHost.activityOrNull() 取得當前 ComponentActivity。
 */
class PasskeyHandoff(private val baseUrl: String) {

    /**
     * Unknown keys are ignored so begin responses and AuthResponse can carry extra fields without
     * breaking decoding; this same instance also re-parses the platform's response JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val http = HttpClient {
        // Non-2xx responses throw here, and runCatching turns them into a failure, so a rejected
        // finish call fails even though registration never reads its body.
        expectSuccess = true
        install(ContentNegotiation) { json(json) }
    }

    /**
     * Passkey 註冊流程。
     *
     * @param accessToken 使用者先前登入取得的 access_token(/register/begin 與 /register/finish 認證)
     * @param name 此 passkey 的裝置別名(例如「我的 Pixel」)
     * @return Result.success(Unit) 或 Result.failure(原因)
     */
    suspend fun registerPasskey(accessToken: String, name: String): Result<Unit> {
        // This is checked before any network call, so a missing activity returns at once;
        // Credential Manager needs an activity to show its UI.
        val activity = AndroidActivityHost.activityOrNull()
            ?: return Result.failure(IllegalStateException("Activity 未就緒,無法觸發 Passkey UI"))
        return runCatching {
            // Step 1: 跟後端拿 challenge + rp options。
            val beginResp: JsonObject = http.post("$baseUrl/api/v1/auth/2fa/passkey/register/begin") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
            }.body()
            val sessionId = beginResp.requireString("session_id")
            // publicKey is turned back into a string because the request classes take the options
            // as JSON text; a non-object value makes jsonObject throw, which also ends in failure.
            val publicKeyOptionsJson = beginResp["publicKey"]
                ?.jsonObject?.toString()
                ?: error("/register/begin 回應缺 publicKey 欄位")

            // Step 2: 用本機 CredentialManager 建 passkey。
            val credentialManager = CredentialManager.create(activity)
            val createReq = CreatePublicKeyCredentialRequest(
                requestJson = publicKeyOptionsJson,
            )
            // The cast assumes a public-key request yields a CreatePublicKeyCredentialResponse;
            // any other type throws ClassCastException, which runCatching catches.
            val createResp = try {
                credentialManager.createCredential(activity, createReq)
                    as CreatePublicKeyCredentialResponse
            } catch (e: CreateCredentialCancellationException) {
                // The cancellation catch must come before CreateCredentialException, its
                // superclass; in the reverse order this branch could never be reached.
                throw IllegalStateException("使用者取消 Passkey 註冊", e)
            } catch (e: CreateCredentialException) {
                throw IllegalStateException("Passkey 註冊失敗:${e.errorMessage ?: e.message}", e)
            }

            // Step 3: 把憑證交給後端 /register/finish 完成綁定。
            val finishBody = buildJsonObject {
                put("session_id", sessionId)
                put("name", name)
                // The registration JSON is parsed so that credential is embedded as a nested
                // object rather than an escaped string.
                put("credential", json.parseToJsonElement(createResp.registrationResponseJson))
            }
            http.post("$baseUrl/api/v1/auth/2fa/passkey/register/finish") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
                setBody(TextContent(finishBody.toString(), ContentType.Application.Json))
            }
            // Unit is returned explicitly so that the block's value, and thus the Result, is Unit
            // and not the unread HTTP response.
            Unit
        }
    }

    /**
     * Passkey 2FA 登入流程。
     *
     * @param challengeToken login step 1 的 challenge_token
     * @return AuthResponse
     */
    suspend fun loginPasskey(challengeToken: String): Result<AuthResponse> {
        val activity = AndroidActivityHost.activityOrNull()
            ?: return Result.failure(IllegalStateException("Activity 未就緒,無法觸發 Passkey UI"))
        return runCatching {
            // Step 1: 跟後端拿 get options。
            val beginBody = buildJsonObject { put("challenge_token", challengeToken) }
            // No Authorization header is sent; the challenge_token in the body is what ties this
            // call to the pending login.
            val beginResp: JsonObject = http.post("$baseUrl/api/v1/auth/2fa/passkey/login/begin") {
                setBody(TextContent(beginBody.toString(), ContentType.Application.Json))
            }.body()
            val sessionId = beginResp.requireString("session_id")
            val publicKeyOptionsJson = beginResp["publicKey"]
                ?.jsonObject?.toString()
                ?: error("/login/begin 回應缺 publicKey 欄位")

            // Step 2: 用本機 CredentialManager 簽名 challenge。
            val credentialManager = CredentialManager.create(activity)
            val getOption = GetPublicKeyCredentialOption(
                requestJson = publicKeyOptionsJson,
            )
            val getResp = try {
                credentialManager.getCredential(activity, GetCredentialRequest(listOf(getOption)))
            } catch (e: GetCredentialCancellationException) {
                throw IllegalStateException("使用者取消 Passkey 登入", e)
            } catch (e: NoCredentialException) {
                throw IllegalStateException("此帳號沒有已註冊的 Passkey", e)
            } catch (e: GetCredentialException) {
                throw IllegalStateException("Passkey 登入失敗:${e.errorMessage ?: e.message}", e)
            }
            // getCredential may return other credential kinds; the safe cast turns a mismatch into
            // a failure with a clear message instead of a ClassCastException.
            val publicKeyCred = getResp.credential as? PublicKeyCredential
                ?: error("CredentialManager 回傳非 PublicKey 類型的憑證")

            // Step 3: 把簽名交給後端 /login/finish 完成 2FA。
            val finishBody = buildJsonObject {
                // The challenge_token is sent again together with session_id, so the backend
                // receives both the login step it issued and the ceremony it began.
                put("challenge_token", challengeToken)
                put("session_id", sessionId)
                put("credential", json.parseToJsonElement(publicKeyCred.authenticationResponseJson))
            }
            val finishResp: AuthResponse = http.post("$baseUrl/api/v1/auth/2fa/passkey/login/finish") {
                setBody(TextContent(finishBody.toString(), ContentType.Application.Json))
            }.body()
            finishResp
        }
    }

    /**
     * A missing key fails through error, and an object or array value makes jsonPrimitive throw; a
     * number is returned as its text, so 42 becomes "42".
     */
    private fun JsonObject.requireString(key: String): String {
        return this[key]?.jsonPrimitive?.content
            ?: error("回應缺 $key 欄位")
    }
}
