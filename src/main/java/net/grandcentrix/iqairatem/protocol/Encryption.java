package net.grandcentrix.iqairatem.protocol;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of the access digest: DES (ECB, PKCS5 padding) with the purifier's 8 product bytes
 * as key, so 32 bytes of plain text give 40 bytes, and SHA-256.
 */
public class Encryption {

    private static final Encryption INSTANCE = new Encryption();

    public static Encryption getInstance() {
        return INSTANCE;
    }

    public byte[] getEncryption(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getSHA256(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
