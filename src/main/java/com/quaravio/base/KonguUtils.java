package com.quaravio.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers shared by the modules.
 */
public class KonguUtils {
    private static final String TAG = "KonguUtils";

    public static boolean kongunotNull(String value) {
        return !TextUtils.isEmpty(value);
    }

    public static String kongugetBaseVersion() {
        return "2.6.0";
    }

    public static String kongureadDiskData(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void kongusaveDiskData(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void konguclearDiskData(Context context, String prefsName, String key) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /** Base64 text to a UTF-8 string; null when it is not Base64. */
    public static String kongudecodeToString(String base64) {
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decode fail", e);
            return null;
        }
    }

    /**
     * Decrypts an SDK key: Base64 of AES/ECB/PKCS5Padding cipher text. The key string is not an
     * AES key length, so the AES-256 key is the SHA-256 digest of the key string's UTF-8 bytes.
     * Returns null when the key cannot be decrypted.
     */
    public static String kongudecodeAESToString(String data, String key) {
        try {
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decode sdk key fail", e);
            return null;
        }
    }
}
