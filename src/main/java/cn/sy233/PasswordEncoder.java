/*
 * Hashes a UTF-8 string or a whole file with MD5, and hex turns the 16 digest bytes into 32
 * lower-case hex characters.
 */
package cn.sy233;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * One-way digest (MD5, lower-case hex) for passwords, order signs and file checks.
 */
public class PasswordEncoder {
    public static String encode(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure, including a null text, ends as an unchecked IllegalStateException, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is fed to the digest in 8 KB chunks, so large files are never held in
            // memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            Logger.log("md5", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned, so 0xFF prints "ff" and not "-1". %02x
            // pads, so 0x0A prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
