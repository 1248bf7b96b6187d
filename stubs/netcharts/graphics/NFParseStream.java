/*
 * Stand-in for the outside library class netcharts.graphics.NFParseStream, which can't be had:
 * only the member this project calls. It makes a one-way key (SHA-256, hex) from a user name and
 * a password, the form in which the user database stores passwords.
 */
package netcharts.graphics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NFParseStream {

    public static String genKeyString(String userName, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                key.append(String.format("%02x", hash[i] & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
