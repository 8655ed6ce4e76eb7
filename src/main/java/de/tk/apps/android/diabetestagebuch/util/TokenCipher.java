/*
 * Derives a 256-bit AES key by hashing the account secret with SHA-256, fetching the secret again
 * on every call. encrypt prefixes a fresh random 12-byte IV to the ciphertext and tag and
 * Base64-encodes the result; decrypt splits that same layout. Any exception, including a missing
 * secret or a tag that fails to verify, is caught and returned as null.
 */
package de.tk.apps.android.diabetestagebuch.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocketFactory;

/**
 * Encrypts stored values with AES-GCM under a key derived from the account's secret. Without a
 * secret, or with another secret than the one used to encrypt, the result is null.
 */
public final class TokenCipher {

    public static String createSecret() {
        // 32 random bytes, which Base64-encode with padding to 44 characters.
        final byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        return Base64.encodeToString(secret, Base64.NO_WRAP);
    }

    public static String encryptToken(final Context pContext, final String pToken) {
        return encrypt(pContext, pToken);
    }

    public static String encrypt(final Context pContext, final String pValue) {
        try {
            // A new IV on every call, so the same value encrypts differently each time; GCM needs
            // an IV never reused under one key.
            final byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            final byte[] encrypted = cipher(pContext, Cipher.ENCRYPT_MODE, iv).doFinal(pValue.getBytes(StandardCharsets.UTF_8));
            // The stored layout is 12 IV bytes, then ciphertext ending in the 16-byte tag. A
            // 5-byte value gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            final byte[] stored = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(final Context pContext, final String pValue) {
        try {
            final byte[] stored = Base64.decode(pValue, Base64.NO_WRAP);
            final Cipher cipher = cipher(pContext, Cipher.DECRYPT_MODE, Arrays.copyOf(stored, 12));
            // Input shorter than 12 bytes gives a negative length and throws, so it returns null
            // just as a wrong key does when the tag check fails.
            return new String(cipher.doFinal(stored, 12, stored.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only used when BuildConfig.DEBUG is set.
     */
    public static SSLSocketFactory createForDebug() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    private static Cipher cipher(final Context pContext, final int pMode, final byte[] pIv) throws Exception {
        // A missing secret throws here, so callers get null.
        final byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(AccountHelper.getAccountSecret(pContext).getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits, matching the 16 tag bytes that encrypt stores.
        cipher.init(pMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, pIv));
        return cipher;
    }
}
