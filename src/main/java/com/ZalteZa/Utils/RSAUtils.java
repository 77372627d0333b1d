/*
 * Encrypts data for the server with an RSA public key read from PEM text. With PKCS#1 padding, one
 * call accepts at most the key size less 11 bytes, e.g. 245 bytes for a 2048-bit key.
 */
package com.ZalteZa.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    private static final String RSA = "RSA";
    // PKCS#1 填充，与服务端解密一致
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Reads a PEM public key (X.509 SubjectPublicKeyInfo between the BEGIN and END lines).
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Any line starting with five dashes counts as a BEGIN or END marker and is dropped.
            // Trimming joins the remaining lines into one Base64 string.
            if (!line.startsWith("-----")) {
                sb.append(line.trim());
            }
        }
        reader.close();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Utils.decode(sb.toString()));
        return KeyFactory.getInstance(RSA).generatePublic(keySpec);
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
