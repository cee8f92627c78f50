package cn.sy233;

import java.nio.charset.Charset;

/**
 * Text form of binary data (Base64); callers URL-encode it where it goes into a URL.
 */
public class Encoder {
    public static String encode(byte[] data) {
        return new String(java.util.Base64.getEncoder().encode(data), Charset.forName("US-ASCII"));
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
