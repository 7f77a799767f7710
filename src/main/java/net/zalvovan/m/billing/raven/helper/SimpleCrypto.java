/*
 * String-level AES and DES helpers plus hex conversion. encrypt and decrypt Base64-decode the key
 * and IV held in a CipherOption, run the named Cipher transformation, and Base64-encode or decode
 * the data. DESEncrypt derives both key and IV from one string and returns uppercase hex. toHex,
 * fromHex and toByte convert between text, bytes and hex.
 */
package net.zalvovan.m.billing.raven.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    private static final String HEX = "0123456789ABCDEF";

    //PUBLIC
    public static String encrypt(String plainText, CipherOption cipherOption) throws Exception {
        // The plain text is encoded with the platform default charset. Base64.DEFAULT adds line
        // breaks, so the output ends with a newline; decrypt accepts that form.
        return Base64.encodeToString(encrypt(Base64.decode(cipherOption.getKey(), Base64.DEFAULT), plainText.getBytes(), cipherOption), Base64.DEFAULT);
    }

    public static String decrypt(String encryptedText, CipherOption cipherOption) throws Exception {
        // Reverses encrypt: both the key and the cipher text are Base64-decoded, and the clear
        // bytes become a String in the default charset.
        byte[] decoded = decrypt(Base64.decode(cipherOption.getKey(), Base64.DEFAULT), Base64.decode(encryptedText, Base64.DEFAULT), cipherOption);
        return new String(decoded);
    }

    protected static byte[] encrypt(byte[] key, byte[] clear, CipherOption cipherOption) throws Exception {
        // The key is always wrapped as AES, whatever the option names. The algorithm must
        // therefore be an AES transformation that takes an IV, and the decoded key must be 16, 24
        // or 32 bytes.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(cipherOption.getAlgorithm());
        byte[] iv = Base64.decode(cipherOption.getIV(), Base64.DEFAULT);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    protected static byte[] decrypt(byte[] key, byte[] encrypted, CipherOption cipherOption) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(cipherOption.getAlgorithm());
        byte[] iv = Base64.decode(cipherOption.getIV(), Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads pairs of hex digits, and an odd trailing digit is ignored, so "4A3" gives one byte,
     * 0x4A. Values above 127 wrap through byteValue, so "FF" becomes -1.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }

        return result;
    }

    public static String toHex(byte[] buf) {
        if(buf == null) {
            return "";
        }

        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }

        return result.toString();
    }

    /**
     * Shifting and then masking isolates each nibble without sign extension: b = -1 yields index
     * 15 twice, giving "FF".
     */
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * DESKeySpec uses the first 8 bytes of the UTF-8 key and throws InvalidKeyException when there
     * are fewer.
     */
    private static SecretKey getKey(String key) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = key.getBytes("UTF-8");

        DESKeySpec keySpec = new DESKeySpec(keyBytes);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);

        return secretKey;
    }

    /**
     * The iv string serves as both the DES key and the IV. CBC needs an 8-byte IV, so iv must be
     * exactly 8 UTF-8 bytes or init throws. Null or empty text returns "" without touching the
     * cipher.
     */
    public static String DESEncrypt(String iv, String txt) throws Exception {
        if(txt == null || txt.length() == 0) {
            return "";
        }

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));

        cipher.init(Cipher.ENCRYPT_MODE, getKey(iv), ivSpec);

        byte[] encrypted = cipher.doFinal(txt.getBytes("UTF-8"));

        StringBuffer buf = new StringBuffer();
        for (byte encByte : encrypted) {
            // %02X on a byte prints its unsigned value, so -1 becomes "FF" and 10 becomes "0A".
            buf.append(String.format("%02X", encByte));
        }

        return buf.toString();
    }
}
