package com.zalvovan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher from the session's settings: a Base64 secret key (and, for AES, a Base64 IV).
 * encrypt gives Base64 text; both give null when the data or key don't fit.
 */
public class Cipher {
    private static final String TAG = Cipher.class.getName();

    private final CipherType cipherType;
    private final String secretKey;
    private final String aesInitialVector;

    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    public CipherType getCipherType() {
        return cipherType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAESInitialVector() {
        return aesInitialVector;
    }

    public String encrypt(String data) {
        if (data == null) {
            return null;
        }
        byte[] out = run(javax.crypto.Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8));
        return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = run(javax.crypto.Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT));
            return out == null ? null : new String(out, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "not Base64 : " + e.getMessage());
            return null;
        }
    }

    private byte[] run(int mode, byte[] input) {
        try {
            byte[] key = Base64.decode(secretKey, Base64.DEFAULT);
            javax.crypto.Cipher cipher;
            if (cipherType == CipherType.AES_128_CBC) {
                cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(mode, new SecretKeySpec(key, "AES"),
                        new IvParameterSpec(Base64.decode(aesInitialVector, Base64.DEFAULT)));
            } else {
                cipher = javax.crypto.Cipher.getInstance("ARCFOUR");
                cipher.init(mode, new SecretKeySpec(key, "ARCFOUR"));
            }
            return cipher.doFinal(input);
        } catch (Exception e) {
            Log.e(TAG, cipherType + " failed : " + e);
            return null;
        }
    }
}
