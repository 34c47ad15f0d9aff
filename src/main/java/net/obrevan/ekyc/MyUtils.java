/*
 * Stateless static helpers used by the screens. They cover image encoding, cropping to a detected
 * face, file copying and reading, JWT time claims and payload parsing, digit normalisation and
 * picking a random word prompt. Images move from raw Bitmap to JPEG bytes or a Base64 PNG string.
 * cropFace uses the platform FaceDetector and returns the input unchanged whenever detection
 * yields nothing.
 */
package net.obrevan.ekyc;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyUtils {

    /**
     * Lossy JPEG at quality 50. Returns the raw compressed bytes without Base64 encoding.
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }

    /**
     * PNG is lossless, so the quality argument has no effect. NO_WRAP keeps the Base64 on one line
     * so it can sit inside a JSON string.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);

    }

    /**
     * out must have a parent path. Missing directories and the file itself are created, and
     * FileOutputStream truncates any existing content before the channel copy.
     */
    public static void copyFile(File in, File out)
            throws IOException {

        if (!out.getParentFile().exists())
            out.getParentFile().mkdirs();
        if (!out.exists()) {
            out.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(in).getChannel();
            outChannel = new FileOutputStream(out).getChannel();
            // Copies inChannel.size() bytes starting at position 0 of the destination.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    static public Bitmap cropFace(Bitmap orjBitmap) {

        // The platform FaceDetector works on RGB_565 bitmaps, so a mutable RGB_565 copy is
        // analysed and later cropped. The original is left untouched.
        Bitmap bitmap = orjBitmap.copy(Bitmap.Config.RGB_565, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // An array of length one limits detection to at most one face.
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        PointF midPoint = new PointF();
        float eyeDistance = 0.0f;
        int detected = 0;
        try {
            FaceDetector fd = new FaceDetector(w, h, faces.length);
            detected = fd.findFaces(bitmap, faces);
            // With no face, or if the detector throws, the caller gets back the original bitmap,
            // not the RGB_565 copy.
            if (detected <= 0)
                return orjBitmap;
        } catch (Exception e) {
            return orjBitmap;
        }
        int[] fpx = new int[2 * detected];
        int[] fpy = new int[2 * detected];

        for (int i = 0; i < detected; i++) {

            try {
                FaceDetector.Face face = faces[i];
                // After the loop, midPoint and eyeDistance hold the values of the last (here the
                // only) face, and the crop below uses them.
                face.getMidPoint(midPoint);
                eyeDistance = face.eyesDistance();
                fpx[i] = (int) (midPoint.x - eyeDistance / 2);
                fpy[i] = (int) (midPoint.y);

                fpx[i + 1] = (int) (midPoint.x + eyeDistance / 2);
                fpy[i + 1] = (int) (midPoint.y);
            } catch (Exception e) {
                return orjBitmap;
            }
        }

        // crop area around the face, sized relative to the eye distance
        int x = (int) (midPoint.x - eyeDistance * 2);
        // For midpoint (300,400) and eye distance 60: x = 180, y = 400 − 139.8 → 260, height =
        // 319.8 → 319, width = 240.
        int y = (int) (midPoint.y - eyeDistance * 2.33);

        // Clamping the origin to the edge does not shrink the size, so the box shifts inward
        // instead of being cut on the top or left.
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        int height = (int) (eyeDistance * 5.33);
        int width = (int) eyeDistance * 4;
        // Right and bottom overflow are trimmed, so the box stays inside w × h.
        if (x + width > w)
            width = w - x;
        if (y + height > h)
            height = h - y;

        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, null, true);

        return bitmap;

    }

    /**
     * Reads the whole file into memory in 1 KB chunks. Errors while closing are printed, not
     * thrown.
     */
    public static byte[] fileToByteArray(File file) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            return bos.toByteArray();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public static long getexp() {
        // Current epoch seconds plus 1000. If the clock reads 5000 s, exp is 6000.
        return ((new Date()).getTime() / 1000) + 1000;
    }

    public static long getiat() {
        return ((new Date()).getTime() / 1000);
    }

    /**
     * Formats and then parses with the same GMT formatter, so the result is the instant in epoch
     * seconds with milliseconds dropped: 1500 ms gives 1. On any error, the input is returned as
     * it was.
     */
    public static long localToUTC(long date) {
        try {
            Date d = new Date(date);
            String gmt = "GMT";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone(gmt));
            String t = sdf.format(d);
            return sdf.parse(t).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Returns null unless there are exactly three dot-separated parts and the payload decodes as
     * UTF-8 JSON. getString turns every value into text, so a numeric exp of 6000 becomes "6000".
     */
    public static Map<String, String> parseJwt(String jwtToken) {
        String[] split_string = jwtToken.split("\\.");
        if (split_string.length != 3)
            return null;
        String base64EncodedBody = split_string[1];
        String body;
        try {
            body = new String(Base64.decode(base64EncodedBody, Base64.URL_SAFE),"UTF-8");
            JSONObject bodyJson = new JSONObject(body);
            Map<String, String> jsonMap = new HashMap<>();
            Iterator<?> keys = bodyJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                jsonMap.put(key, bodyJson.getString(key));
            }
            return jsonMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps both the Arabic-Indic (U+0660–0669) and Extended Arabic-Indic (U+06F0–06F9) digits onto
     * ASCII '0'–'9' by offset, so U+06F5 becomes '5'. Every other character is copied as is.
     */
    public static String persiantoEnglish(String persianString) {
        StringBuilder arabicBuilder = new StringBuilder(persianString);
        for (int i = 0; i < persianString.length(); i++) {
            int c = persianString.charAt(i);
            if (0x0660 <= c && c <= 0x0669) // Arabic numbers
                c = c - 0x0660 + 0x0030;
            else if (0x06F0 <= c && c <= 0x06F9)
                c = c - 0x06F0 + 0x0030;
            arabicBuilder.setCharAt(i, (char) c);
        }
        return new String(arabicBuilder);
    }

    public static String setRandomWord(SharedPreferences sharedPref) {
        // The preferences are only read, never written. A missing "word" key falls back to "word"
        // and takes the word branch.
        String savedWord = sharedPref.getString("word", "word");
        if (savedWord.equals("word")) {

            List<String> allWords = Arrays.asList("\u0647\u0646\u0631", "\u0645\u0648\u0633\u06cc\u0642\u06cc",
                    "\u0634\u0628\u06a9\u0647", "\u0627\u0633\u062a\u0627\u0646", "\u0634\u0647\u0631",
                    "\u0628\u06cc\u0627\u0628\u0627\u0646", "\u062f\u0631\u062e\u062a", "\u0645\u0627\u062f\u0631",
                    "\u067e\u062f\u0631", "\u067e\u0627", "\u0633\u0644\u0627\u0645", "\u062f\u0633\u062a",
                    "\u0686\u0647\u0631\u0647", "\u062e\u0648\u062f\u0631\u0648", "\u067e\u0648\u0644",
                    "\u062e\u0627\u0646\u0647", "\u0642\u0627\u06cc\u0642", "\u062f\u0631\u06cc\u0627",
                    "\u06a9\u0648\u06cc\u0631", "\u062f\u0634\u062a", "\u06a9\u0648\u0647", "\u0631\u0648\u062f",
                    "\u062c\u0646\u06af\u0644", "\u0645\u062f\u0627\u062f", "\u0645\u0648\u0628\u0627\u06cc\u0644",
                    "\u0633\u06cc\u0633\u062a\u0645", "\u0639\u06cc\u0646\u06a9", "\u0631\u0627\u062f\u06cc\u0648",
                    "\u0644\u06cc\u0648\u0627\u0646", "\u06af\u0644\u062f\u0627\u0646", "\u062a\u0644\u0641\u0646",
                    "\u06a9\u0648\u0644\u0631", "\u062f\u0641\u062a\u0631", "\u06a9\u0645\u062f", "\u0645\u06cc\u0632",
                    "\u0635\u0646\u062f\u0644\u06cc", "\u06a9\u0627\u063a\u0630", "\u06a9\u062a",
                    "\u062a\u0635\u0648\u06cc\u0631", "\u0633\u0627\u0639\u062a");

            // The Arrays.asList list has a fixed size but allows shuffle, because shuffling only
            // sets elements. The list is rebuilt each call, so no order carries over between
            // calls.
            Collections.shuffle(allWords);
            // Takes the first four positions after shuffling, joined between asterisks, for
            // example "* a * b * c * d *".
            return String.format("* %s * %s * %s * %s *", allWords.get(0), allWords.get(1), allWords.get(2), allWords.get(3));
        } else {
            List<String> randomSentence = Arrays.asList("\u0627\u0645\u0631\u0648\u0632 \u0647\u0648\u0627 \u0646\u06cc\u0645\u0647 \u0622\u0641\u062a\u0627\u0628\u06cc \u0628\u0648\u062f",
                    "\u0627\u0633\u062a\u0627\u0646 \u062a\u0647\u0631\u0627\u0646 \u067e\u0627\u06cc\u062a\u062e\u062a \u0627\u06cc\u0631\u0627\u0646 \u0627\u0633\u062a",
                    "\u062f\u0631 \u0647\u0646\u06af\u0627\u0645 \u0631\u0627\u0646\u0646\u062f\u06af\u06cc \u06a9\u0645\u0631\u0628\u0646\u062f \u0628\u0628\u0646\u062f\u06cc\u0645",
                    "\u062f\u0631 \u0645\u0635\u0631\u0641 \u0622\u0628 \u062f\u0642\u062a \u06a9\u0646\u06cc\u0645",
                    "\u062f\u0631 \u062f\u0627\u0645\u0627\u0646 \u0637\u0628\u06cc\u0639\u062a \u0632\u0628\u0627\u0644\u0647 \u0646\u0631\u06cc\u0632\u06cc\u0645",
                    "\u0628\u0631\u0627\u06cc \u0633\u0644\u0627\u0645\u062a\u06cc \u062e\u0648\u062f\u0645\u0627\u0646 \u0645\u0627\u0633\u06a9 \u0628\u0632\u0646\u06cc\u0645");
            // Any stored value other than "word" gives a single randomly chosen sentence instead.
            Collections.shuffle(randomSentence);
            return randomSentence.get(0);
        }
    }


}
