/*
 * Encrypts text with AES under a key fixed at construction and returns Base64 text. encrypt turns
 * the string into UTF-8 bytes, passes them through encryptBytes and encodes the resulting
 * ciphertext.
 */
package app.license;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class AesEncryptor {

    private byte[] key;

    /**
     * The string key is used as its UTF-8 bytes, so its byte length must be a valid AES key size
     * or encryptBytes fails with InvalidKeyException.
     */
    AesEncryptor(String key) throws UnsupportedEncodingException {
        this(key.getBytes("UTF-8"));
    }

    AesEncryptor(byte[] key) {
        this.key = key;
    }

    String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plainBytes = plainText.getBytes("UTF-8");
        byte[] encryptedBytes = encryptBytes(plainBytes);
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    byte[] encryptBytes(byte[] plainBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new key spec and Cipher are built on every call, so no cipher state carries over from
        // one encryption to the next.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(plainBytes);
    }

}
