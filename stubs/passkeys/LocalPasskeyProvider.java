// Stand-in for the device's passkey provider that androidx.credentials asks: a WebAuthn authenticator with P-256 keys held in memory.
package stubpasskeys;

import android.content.Context;
import android.os.CancellationSignal;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONObject;

/** Made by androidx.credentials from the manifest's CREDENTIAL_PROVIDER_KEY entry, once per request. */
public final class LocalPasskeyProvider implements CredentialProvider {
    private static final class Passkey {
        final KeyPair keys;
        final String rpId;
        final String userHandle;
        int signCount;

        Passkey(KeyPair keys, String rpId, String userHandle) {
            this.keys = keys;
            this.rpId = rpId;
            this.userHandle = userHandle;
        }
    }

    /** Credential id (base64url) → passkey; outlives the provider objects, like a device's keystore. */
    private static final Map<String, Passkey> PASSKEYS = new ConcurrentHashMap<>();
    /**
     * The origin here is fixed. On a device, the origin reported for an app is
     * android:apk-key-hash: followed by a hash of the calling app's signing certificate.
     */
    private static final String ORIGIN = "android:apk-key-hash:local-passkey-provider";

    public LocalPasskeyProvider(Context context) {}

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    /**
     * The key is made at once, with no prompt, screen lock check or cancellation, yet the flags
     * claim user presence and verification. excludeCredentials and pubKeyCredParams are not read,
     * so an already listed credential is not refused and ES256 is always used, where a device
     * provider asks the user and refuses a listed credential.
     */
    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancel, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        try {
            JSONObject options = new JSONObject(((CreatePublicKeyCredentialRequest) request).getRequestJson());
            // The rp id is taken as given, whereas a device provider checks through Digital Asset
            // Links that the calling app is tied to that domain.
            String rpId = options.getJSONObject("rp").getString("id");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            Passkey passkey = new Passkey(generator.generateKeyPair(), rpId, options.getJSONObject("user").getString("id"));
            byte[] credentialId = new byte[16];
            new SecureRandom().nextBytes(credentialId);
            ECPublicKey pub = (ECPublicKey) passkey.keys.getPublic();
            ByteArrayOutputStream coseKey = new ByteArrayOutputStream();
            head(coseKey, 5, 5);
            head(coseKey, 0, 1); head(coseKey, 0, 2);        // kty: EC2
            head(coseKey, 0, 3); head(coseKey, 1, 6);        // alg: ES256 (-7)
            head(coseKey, 1, 0); head(coseKey, 0, 1);        // crv: P-256
            head(coseKey, 1, 1); bytes(coseKey, fixed32(pub.getW().getAffineX()));
            head(coseKey, 1, 2); bytes(coseKey, fixed32(pub.getW().getAffineY()));
            ByteArrayOutputStream authData = authData(rpId, 0x45, 0);
            authData.write(new byte[16]);                        // AAGUID
            authData.write(credentialId.length >> 8);
            authData.write(credentialId.length);
            authData.write(credentialId);
            authData.write(coseKey.toByteArray());
            ByteArrayOutputStream attestation = new ByteArrayOutputStream();
            head(attestation, 5, 3);
            text(attestation, "fmt"); text(attestation, "none");
            text(attestation, "attStmt"); head(attestation, 5, 0);
            text(attestation, "authData"); bytes(attestation, authData.toByteArray());
            String id = b64(credentialId);
            PASSKEYS.put(id, passkey);
            JSONObject response = new JSONObject()
                .put("clientDataJSON", b64(clientData("webauthn.create", options.getString("challenge"))))
                .put("attestationObject", b64(attestation.toByteArray()))
                .put("transports", new JSONArray().put("internal"));
            String json = credential(id, response).toString();
            executor.execute(() -> callback.onResult(new CreatePublicKeyCredentialResponse(json)));
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new CreateCredentialUnknownException(e.toString())));
        }
    }

    /**
     * This signs with the first stored passkey that matches the site and the allow list. There is
     * no account picker or user verification, as a device provider would show, and the
     * cancellation signal is ignored.
     */
    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancel, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        try {
            for (CredentialOption option : request.getCredentialOptions()) {
                if (!(option instanceof GetPublicKeyCredentialOption)) continue;
                JSONObject options = new JSONObject(((GetPublicKeyCredentialOption) option).getRequestJson());
                String rpId = options.getString("rpId");
                JSONArray allowed = options.optJSONArray("allowCredentials");
                for (Map.Entry<String, Passkey> entry : PASSKEYS.entrySet()) {
                    Passkey passkey = entry.getValue();
                    if (!passkey.rpId.equals(rpId) || !isAllowed(allowed, entry.getKey())) continue;
                    byte[] authData = authData(rpId, 0x05, ++passkey.signCount).toByteArray();
                    byte[] clientData = clientData("webauthn.get", options.getString("challenge"));
                    Signature signer = Signature.getInstance("SHA256withECDSA");
                    signer.initSign(passkey.keys.getPrivate());
                    signer.update(authData);
                    signer.update(MessageDigest.getInstance("SHA-256").digest(clientData));
                    JSONObject response = new JSONObject()
                        .put("clientDataJSON", b64(clientData))
                        .put("authenticatorData", b64(authData))
                        .put("signature", b64(signer.sign()))
                        .put("userHandle", passkey.userHandle);
                    String json = credential(entry.getKey(), response).toString();
                    executor.execute(() -> callback.onResult(new GetCredentialResponse(new PublicKeyCredential(json))));
                    return;
                }
            }
            executor.execute(() -> callback.onError(new NoCredentialException("no passkey for this site")));
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new NoCredentialException(e.toString())));
        }
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancel, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    private static boolean isAllowed(JSONArray allowed, String id) {
        if (allowed == null || allowed.length() == 0) return true;
        for (int i = 0; i < allowed.length(); i++) {
            if (id.equals(allowed.optJSONObject(i).optString("id").replace("=", ""))) return true;
        }
        return false;
    }

    /** rpIdHash, flags (UP, UV, and AT when keys follow), signature counter. */
    private static ByteArrayOutputStream authData(String rpId, int flags, int signCount) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MessageDigest.getInstance("SHA-256").digest(rpId.getBytes(StandardCharsets.UTF_8)));
        out.write(flags);
        out.write(ByteBuffer.allocate(4).putInt(signCount).array());
        return out;
    }

    private static byte[] clientData(String type, String challenge) throws Exception {
        return new JSONObject().put("type", type).put("challenge", challenge).put("origin", ORIGIN)
            .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject credential(String id, JSONObject response) throws Exception {
        return new JSONObject().put("id", id).put("rawId", id).put("type", "public-key")
            .put("authenticatorAttachment", "platform").put("response", response)
            .put("clientExtensionResults", new JSONObject());
    }

    private static byte[] fixed32(BigInteger n) {
        byte[] raw = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - len, out, 32 - len, len);
        return out;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // Just enough CBOR (RFC 8949): a major type with a small argument, byte and text strings.
    private static void head(ByteArrayOutputStream out, int major, int value) {
        if (value < 24) {
            out.write(major << 5 | value);
        } else if (value < 256) {
            out.write(major << 5 | 24);
            out.write(value);
        } else {
            out.write(major << 5 | 25);
            out.write(value >> 8);
            out.write(value);
        }
    }

    private static void bytes(ByteArrayOutputStream out, byte[] b) {
        head(out, 2, b.length);
        out.write(b, 0, b.length);
    }

    private static void text(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        head(out, 3, b.length);
        out.write(b, 0, b.length);
    }
}
