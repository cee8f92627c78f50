package cn.sy233;

/**
 * Wraps a message key under other bytes (the sign of a reply or a URL), and unwraps it:
 * deriveKey(encrypt(key, m), m) gives key back. Arguments are (key, data).
 */
public class CipherUtil {
    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return CipherKeyProvider.encrypt(key, data);
    }

    public static byte[] deriveKey(byte[] wrapped, byte[] data) throws Exception {
        return CipherKeyProvider.decrypt(wrapped, data);
    }
}
