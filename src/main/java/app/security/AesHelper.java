package app.security;

import android.util.Base64;

import ev.watchdog.activity.ConfigActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the netId sent to the server. The key is derived from the app's own id, so every call
 * gives the same key, and the cipher has no random part: one text always encrypts alike.
 */
public final class AesHelper {

    private AesHelper() {
    }

    public static SecretKey createKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(ConfigActivity.getAppId().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * The flags are android.util.Base64's, e.g. 11 = NO_PADDING | NO_WRAP | URL_SAFE.
     */
    public static String encryptBase64(String plain, SecretKey key, int flags) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), flags);
    }

    /**
     * The netId as the user registers it; the same text that encryptBase64 sends with flags 11.
     */
    public static String encrypt(String plain, SecretKey key) throws Exception {
        return encryptBase64(plain, key, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
