package com.cynovik.aes;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of save-file text: the key is derived from the caller's password
 * (PBKDF2 with a random salt), the text sealed with AES-GCM under a random IV. The result is Base64
 * of salt, IV and sealed text, so it can be stored as text.
 */
public final class AES {

    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int ITERATIONS = 10000;

    private AES() {
    }

    public static String encrypt(String password, String plain) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(ByteBuffer.allocate(salt.length + iv.length + sealed.length)
                .put(salt).put(iv).put(sealed).array(), Base64.NO_WRAP);
    }

    /** Throws when the text was not sealed with this password or was changed. */
    public static String decrypt(String password, String cipherText) throws GeneralSecurityException {
        ByteBuffer data = ByteBuffer.wrap(Base64.decode(cipherText, Base64.NO_WRAP));
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        data.get(salt).get(iv);
        byte[] sealed = new byte[data.remaining()];
        data.get(sealed);
        return new String(cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
