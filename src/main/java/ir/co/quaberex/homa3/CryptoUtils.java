package ir.co.quaberex.homa3;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashing for the PKI app's Android side. */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** The digest of data with the named MessageDigest algorithm (e.g. "SHA-256"). */
    public static byte[] generateHash(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
