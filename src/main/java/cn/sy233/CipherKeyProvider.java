package cn.sy233;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher for request and reply data: AES under the MD5 of the key bytes, so any key,
 * the empty one too, can be used. Arguments are (data, key).
 */
public class CipherKeyProvider {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh random key of 16 ASCII letters and digits.
     */
    public static byte[] getKey() {
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length()));
        }
        return key;
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }
}
