package app.data;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads raw resources that were stored AES-encrypted and returns their plain bytes.
 */
public class AssetDecryptor {

    /**
     * Decrypts data with AES in CBC mode with PKCS5 padding.
     *
     * @param encrypted the encrypted data
     * @param key the key text, used as its bytes.
     * @param iv the iv text, used as its UTF-8 bytes.
     */
    private static byte[] decryptAes(
            byte[] encrypted, String key, String iv
    ) throws
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key k = buildAesKey(key);
        // CBC needs a 16-byte IV. Any other length makes init throw, which openDecryptedResource
        // turns into null.
        cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // A wrong key or damaged data usually fails the padding check here with
        // BadPaddingException.
        return cipher.doFinal(encrypted);

    }

    /**
     * Helper to create the AES key from the bytes of the given text.
     *
     * @param value the key text.
     */
    private static Key buildAesKey(String value) {
        // This uses the platform default charset, unlike the IV. The byte count must be 16, 24 or
        // 32, selecting AES-128, -192 or -256.
        byte[] bytes = value.getBytes();
        return new SecretKeySpec(bytes, "AES/CBC/PKCS5Padding");
    }

    /**
     * Reads a raw resource completely and returns its decrypted contents.
     *
     * @param id of the resource.
     * @return a stream over the decrypted bytes, or null on any failure.
     */
    public static InputStream openDecryptedResource(Context context, int id) {
        InputStream input;
        try {
            input = context.getResources().openRawResource(id);

            // read in the whole file
            byte[] bytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int nRead;
            // The whole resource is buffered in memory before decryption, reading 1024 bytes at a
            // time.
            byte[] data = new byte[1024];

            while ((nRead = input.read(data)) != -1) {
                out.write(data, 0, nRead);
            }

            input.close();
            // the output will contain all bytes from the resource
            bytes = out.toByteArray();

            byte[] decrypted = decryptAes(
                    bytes,
                    "REPLACE_WITH_AES_KEY_24B",
                    "DR0yBO:%86rHM5Oz"
            );
            return new ByteArrayInputStream(decrypted);
        } catch (Exception ex) {
            // Any I/O or crypto failure ends here, and the caller gets null instead of an
            // exception.
            ex.printStackTrace();
            return null;
        }
    }

}
