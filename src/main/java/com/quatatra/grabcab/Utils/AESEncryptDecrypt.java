package com.quatatra.grabcab.Utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/GCM encryption of short strings (a card number kept in preferences, the cards' numbers and
 * security codes in PAYMENT.DB). The output is
 * Base64 of a random 12-byte IV followed by the ciphertext and its tag.
 */
public class AESEncryptDecrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    // The key is the SHA-256 of this passphrase.
    private static final String PASSPHRASE = "GrabCab-local-card-store-2f8c41d7";

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public AESEncryptDecrypt() {
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes(UTF8));
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Throws when the text is not Base64 of this class's output or was altered. */
    public String decrypt(String encoded) throws Exception {
        byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
        if (data.length < IV_LENGTH + TAG_BITS / 8) {
            throw new IllegalArgumentException("Encrypted text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, UTF8);
    }
}
