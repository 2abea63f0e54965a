package com.weldaza.fma.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values that the JSON server sends encrypted (the gym's back-end credentials in the
 * gym contact).
 * <p>
 * <b>Scheme</b> (a server encrypts with exactly this, in reverse):
 * <ol>
 * <li>Key: the SHA-256 digest of the key string's UTF-8 bytes, taken as it is written (it is not
 * Base64-decoded first). The 32 bytes are an AES-256 key.</li>
 * <li>Cipher: {@code AES/CBC/PKCS5Padding} over the UTF-8 bytes of the plain text, with a fresh
 * random 16-byte IV per value.</li>
 * <li>Text: standard Base64 (RFC 4648 alphabet {@code A-Z a-z 0-9 + /}, with {@code =} padding)
 * of the IV followed by the cipher text: {@code base64(iv[16] || ciphertext)}. Line breaks in the
 * text are ignored.</li>
 * </ol>
 * In Java, a server encrypts with:
 * <pre>
 * byte[] key = MessageDigest.getInstance("SHA-256").digest(keyString.getBytes(UTF_8));
 * byte[] iv = new byte[16]; new SecureRandom().nextBytes(iv);
 * Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
 * c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
 * byte[] ct = c.doFinal(plain.getBytes(UTF_8));
 * String text = Base64.getEncoder().encodeToString(concat(iv, ct));
 * </pre>
 */
public class SecureCryptUtil {

    private static final String TAG = SecureCryptUtil.class.getSimpleName();

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String KEY_ALGORITHM = "AES";

    private static final String KEY_DIGEST = "SHA-256";

    private static final int IV_LENGTH = 16;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Decrypts a value written with the scheme described on the class.
     *
     * @param value the Base64 text of IV and cipher text
     * @param key the key string the value was encrypted with
     * @return the plain text, or null when the value is null or cannot be decrypted with this key
     */
    public static String decrypt(String value, String key) {
        if (value == null || key == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            // The IV alone is not a value: at least one cipher block must follow it.
            if (data.length < 2 * IV_LENGTH) {
                Log.w(TAG, "Encrypted value too short");
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, buildKey(key),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException: the text is not Base64.
            Log.w(TAG, "Unable to decrypt value", e);
            return null;
        }
    }

    private static SecretKeySpec buildKey(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance(KEY_DIGEST).digest(key.getBytes(UTF_8));
        return new SecretKeySpec(digest, KEY_ALGORITHM);
    }
}
