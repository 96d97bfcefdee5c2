package old.com.pi1d.l6v.addgame;

import old.com.addgame.anim.util.XorBase64Codec;

/**
 * The reversible cipher of request and reply bodies exchanged with the app's servers
 * (XOR with the key, then Base64; decrypt undoes it).
 */
public class ContentCipher {
    private static final String KEY = "kxqp-content";

    /** The encoded body, or null for null input. */
    public static String encrypt(String content) {
        return content == null ? null : XorBase64Codec.xorEncode(content, KEY);
    }

    /** The plain body, or null when the input is null or not Base64. */
    public static String decrypt(String content) {
        return content == null ? null : XorBase64Codec.xorDecode(content, KEY, "UTF-8");
    }
}
