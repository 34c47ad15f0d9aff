/*
 * Unit tests exercise the SDK's helpers on the Robolectric application context. The language test
 * saves "en", starts StartFaEkyc and checks that it forwards to firstStarterActivity and saves
 * "fa", which the next activity then applies to its resources. The other tests check MyUtils
 * conversions, the scroll view's on/off switch, concatenation with null, and the dialog outline's
 * calls into the platform Configuration and NotificationChannel.
 */
package net.obrevan.ekyc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.ComponentDialogApiModelOutline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's shared parts: language, scroll view, utilities and the platform forwarders. */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkEntrySavesPersianAndTheNextScreenUsesIt() {
        // Starting from English shows that the entry screen's own strings stay English while it
        // saves Persian for later screens.
        App.saveLanguage(app, "en");
        StartFaEkyc entry = Robolectric.buildActivity(StartFaEkyc.class).setup().get();
        assertEquals("Front of the national card", entry.getString(R.string.scanFrontCard));
        assertEquals(firstStarterActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fa", App.getSavedLanguage(app));

        LiveNessScanMeliCardActivity next = Robolectric.buildActivity(LiveNessScanMeliCardActivity.class).setup().get();
        // The next activity reads the saved "fa" and applies it to its configuration, so the same
        // string resource now resolves to the Persian text.
        assertEquals("fa", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("روی کارت ملی", next.getString(R.string.scanFrontCard));
    }

    @Test
    public void scrollViewSwitchedOffLeavesTouchesAlone() {
        CustomScrollView scroll = new CustomScrollView(app);
        scroll.addView(new View(app));
        // A single DOWN event at (10,10): with scrolling on, the view consumes it; with scrolling
        // off, neither interception nor touch handling claims it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(scroll.onTouchEvent(down));
        scroll.setEnableScrolling(false);
        assertFalse(scroll.onInterceptTouchEvent(down));
        assertFalse(scroll.onTouchEvent(down));
    }

    @Test
    public void parseJwtReadsThePayload() {
        String body = "{\"callerCode\":\"1001\",\"exp\":1700000000}";
        // The payload is encoded URL-safe without padding or wrapping, as in JWTs; parseJwt
        // returns each claim as a string, so the numeric exp comes back as "1700000000".
        String jwt = "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(body.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".c2ln";
        Map<String, String> payload = MyUtils.parseJwt(jwt);
        assertEquals("1001", payload.get("callerCode"));
        assertEquals("1700000000", payload.get("exp"));
    }

    @Test
    public void persianAndArabicDigitsBecomeLatin() {
        // Extended Arabic-Indic digits (U+06F0 on) and Arabic-Indic digits (U+0660 on) both map to
        // Latin digits, while "-" and the space pass through unchanged.
        assertEquals("0912-345 6789", MyUtils.persiantoEnglish("\u06f0\u06f9\u06f1\u06f2-\u06f3\u06f4\u06f5 \u0666\u0667\u0668\u0669"));
    }

    @Test
    public void randomTextIsWordsOrASentenceAsSaved() {
        SharedPreferences shared = app.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // By default the text is four non-space words, each set between " * " separators; once
        // "word" is saved as "sentence", the text has spaces and no asterisks.
        assertTrue(MyUtils.setRandomWord(shared).matches("\\* \\S+ \\* \\S+ \\* \\S+ \\* \\S+ \\*"));
        shared.edit().putString("word", "sentence").commit();
        String sentence = MyUtils.setRandomWord(shared);
        assertTrue(sentence.contains(" ") && !sentence.contains("*"));
    }

    @Test
    public void localToUtcGivesEpochSeconds() {
        // Milliseconds in, seconds out: 1700000000123 ms loses its 123 ms remainder and becomes
        // 1700000000 s.
        assertEquals(1700000000L, MyUtils.localToUTC(1700000000123L));
    }

    @Test
    public void bitmapStringAndFileBytesRoundTrip() throws Exception {
        // bitmapToString yields standard Base64 of the image; written to a file and read back with
        // fileToByteArray, the bytes must be identical and decode to a height of 20.
        byte[] png = Base64.decode(MyUtils.bitmapToString(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)), Base64.DEFAULT);
        File file = new File(app.getCacheDir(), "image.png");
        Files.write(file.toPath(), png);
        byte[] read = MyUtils.fileToByteArray(file);
        assertArrayEquals(png, read);
        assertEquals(20, BitmapFactory.decodeByteArray(read, 0, read.length).getHeight());
    }

    @Test
    public void cropFaceWithoutAFaceKeepsThePhoto() {
        Bitmap blank = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // A blank bitmap has no face, so cropFace returns the very same object.
        assertSame(blank, MyUtils.cropFace(blank));
    }

    @Test
    public void concatWritesNullAsText() {
        // A null argument is appended as the four letters "null".
        assertEquals("tokennull", StringAppender.concat("token", null).toString());
    }

    @Test
    public void dialogOutlineForwardsToThePlatform() {
        Configuration configuration = new Configuration();
        // setColorMode writes straight into the Configuration's colorMode field, and
        // createNotificationChannel returns a channel with the given id and importance.
        ComponentDialogApiModelOutline.INSTANCE.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);
        NotificationChannel channel = ComponentDialogApiModelOutline.INSTANCE.createNotificationChannel("ekyc", "eKYC", NotificationManager.IMPORTANCE_LOW);
        assertEquals("ekyc", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }
}
