package ir.co.quaberex.homa3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Encoding, hashing and locale helpers shared by the PKI app's Android side. */
public final class Common {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Common() {
    }

    /** Standard Base64 on one line (no line breaks). */
    public static String convertByteArrayToBase64String(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The same encoding as {@link #convertByteArrayToBase64String}, under the name Tee also uses. */
    public static String convertToBase64(byte[] data) {
        return convertByteArrayToBase64String(data);
    }

    /** Decodes standard Base64 (line breaks allowed); IllegalArgumentException on bad input. */
    public static byte[] convertFromBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /** Lower-case hexadecimal, two digits a byte. */
    public static String byteArrayToHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[data[i] & 0xF];
        }
        return new String(out);
    }

    public static byte[] SHA1Hash(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    /**
     * Makes locale the default and, where the context has resources (a ContextWrapper only once a
     * base context is attached), its configuration's locale too.
     */
    @SuppressWarnings("deprecation") // Resources.updateConfiguration: changes this context in place
    public static void setLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        if (context == null) return;
        if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null) return;
        Resources resources = context.getResources();
        if (resources == null) return;
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
