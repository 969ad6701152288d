/*
 * Turns a drawn pattern into a fixed-length string, so that patterns can be stored and compared
 * without keeping the cells themselves.
 */
package global.secretapplockadvance;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    /**
     * The hex SHA-1 of the cells' indices (row * 3 + column), one byte each, in order.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] indices = new byte[pattern.size()];
        for (int i = 0; i < indices.length; i++) {
            // Each index lies from 0 to 8, so one byte holds it. For example, row 1, column 2
            // gives 5.
            indices[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(indices)) {
                // Two lowercase hex digits per byte turn SHA-1's 20-byte digest into a
                // 40-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
