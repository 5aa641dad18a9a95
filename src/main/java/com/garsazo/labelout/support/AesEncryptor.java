/*
 * Encrypts strings with AES in CBC mode, using a key built from a fixed seed and a fixed IV, and
 * returns lowercase hex. The constructor prepares key, IV and cipher instance once. encrypt
 * space-pads its input to whole blocks and re-initialises the shared cipher on each call.
 */
package com.garsazo.labelout.support;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {

    public AesEncryptor() throws NoSuchAlgorithmException, NoSuchPaddingException {

        key = seed;

        // pad or truncate key to exactly 16 bytes for AES-128
        int keyLen;

        // The key is forced to 16 characters: a 10-character seed gains 6 spaces, and a
        // 20-character one loses its last 4.
        if ((keyLen = key.length()) < 16) {

            for (int i = 0; i < 16 - keyLen; i++) {

                key += " ";

            }

        } else {

            key = key.substring(0, 16);

        }

        keySpec = new SecretKeySpec(key.getBytes(), "AES");

        ivSpec = new IvParameterSpec(ivText.getBytes());

        cipher = Cipher.getInstance("AES/CBC/NoPadding");

    }

    // encrypts a space-padded plaintext string with AES/CBC/NoPadding and returns it as hex
    public final String encrypt(String strToEncrypt) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        // pad input to multiple of 16 bytes for AES block alignment
        int inputLength = strToEncrypt.length();

        // Always adds 1 to 16 spaces: 20 chars get 12 (to 32), and 16 chars get a full 16. This
        // counts characters, and NoPadding needs whole blocks, so bytes align only when every
        // character encodes as one byte; otherwise doFinal throws IllegalBlockSizeException.
        int padNeeded = ((inputLength / 16) + 1) * 16 - inputLength;

        for (int i = 0; i < padNeeded; i++) {

            strToEncrypt += " ";

        }

        // Re-initialising resets the CBC state, so the same input always gives the same hex; calls
        // sharing one instance must not run concurrently, because Cipher keeps state.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        return toHex(cipher.doFinal(strToEncrypt.getBytes()));

    }

    // converts byte array to hex string
    private static String toHex(byte[] encrypted) {

        if (encrypted == null) {

            return null;

        }

        String encStr = "";

        int len = encrypted.length;

        for (int i = 0; i < len; i++) {

            // Each byte becomes two hex digits; values below 16 get a leading zero, for example
            // 0x0A gives "0a".
            encStr += ((encrypted[i] & 0xFF) < 16) ? "0" + java.lang.Integer.toHexString(encrypted[i] & 0xFF) : java.lang.Integer.toHexString(encrypted[i] & 0xFF);

        }

        return encStr;

    }

    private static String seed = "KEY_PLACEHOLDER";

    private String key = null;
    private String ivText = "1321a8018f912847";

    private Cipher cipher = null;

    private SecretKeySpec keySpec = null;

    private IvParameterSpec ivSpec = null;

}
