/*
 * Hashes a string with MD5 and returns the digest as hex text. Both checked exceptions are
 * rethrown unchecked, so callers need no try block.
 */
package ian.and.lib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IanEncryption {
    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String md5hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
