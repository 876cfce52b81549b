/*
 * Encrypted string store on top of two private SharedPreferences files, one for values and one for
 * the key. putString encrypts with a fresh random IV and saves IV plus ciphertext as Base64;
 * getString splits them apart again and decrypts. Both go through getKey, which creates and saves
 * the AES key on the first call. The application context is needed, so the store works only after
 * NativApplication.onCreate.
 */
package com.pridalor.nativ.framework.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.common.logging.AppLogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key-value store for report draft backups. Values are kept AES-GCM encrypted (a fresh IV in front
 * of each value, Base64); the key is made on first use and kept in its own preferences file.
 */
public class EncryptedPreferences {
    private static final String VALUES_FILE = "encrypted_preferences";
    private static final String KEY_FILE = "encrypted_preferences_key";
    private static final String KEY_NAME = "aes_key";
    /**
     * The usual GCM nonce size; changing it makes every stored value unreadable, since getString
     * splits on the same length.
     */
    private static final int IV_LENGTH = 12;

    private static EncryptedPreferences instance;

    public static synchronized EncryptedPreferences getInstance() {
        if (instance == null) {
            instance = new EncryptedPreferences();
        }
        return instance;
    }

    public void putString(String key, String value) {
        if (value == null) {
            // A null value deletes the entry, so getString then returns null, as it would for a
            // value never stored.
            remove(key);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV for each write, so the same text stored twice gives different output; GCM
            // must not reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            // The layout is the IV, then the ciphertext with its 16-byte tag: a 5-byte value gives
            // 21 encrypted bytes, 33 stored bytes and 44 Base64 characters.
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            getValues().edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            AppLogger.errorSafe("EncryptedPreferences", e.getMessage());
        }
    }

    /**
     * Returns null when nothing is stored under the key or the value cannot be decrypted.
     */
    public String getString(String key) {
        String stored = getValues().getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // A wrong key or changed data fails the tag check and throws, which the catch turns
            // into null.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppLogger.errorSafe("EncryptedPreferences", e.getMessage());
            return null;
        }
    }

    public void remove(String key) {
        getValues().edit().remove(key).apply();
    }

    private SharedPreferences getValues() {
        return NativApplication.getAppContext().getSharedPreferences(VALUES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls cannot each create and save a different key.
     */
    private synchronized SecretKey getKey() throws GeneralSecurityException {
        SharedPreferences keyStore = NativApplication.getAppContext().getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String encodedKey = keyStore.getString(KEY_NAME, null);
        if (encodedKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            // commit writes the key at once, so it is on disk before any value encrypted with it
            // is saved through apply.
            keyStore.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
        return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
    }
}
