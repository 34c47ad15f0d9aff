/*
 * Robolectric tests drive the demo MainActivity against a fresh EkycServer in each test; the setup
 * clears the static bearer token, builds the activity and fills in the server address and caller
 * code that every test shares. HTTP replies arrive asynchronously, so await idles the main looper
 * in 20 ms steps until a condition holds. Once the token arrives, the activity starts StartFaEkyc,
 * and payload decodes the middle JWT segment of its tokenValue extra so the form fields can be
 * checked. Other tests cover a missing national ID, a server that is down, the Persian date
 * picker, the photo path, the result dialog and the powered-by link.
 */
package net.obrevan.ekyc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ekycserver.EkycServer;

/** The demo app, started from its launcher activity and used through its form. */
@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {
    private EkycServer server;
    private MainActivity main;

    @Before
    public void start() {
        server = EkycServer.start(0);
        // bearerToken is static on EKYC_Application, so it is reset before each test; otherwise a
        // token left by an earlier test would satisfy the awaits at once.
        EKYC_Application.bearerToken = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(R.id.serverAddress, server.address());
        type(R.id.callerCode, "1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    /** Runs the main looper, where the HTTP callbacks land, until done or about 5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of a 20 ms sleep give the bound of about 5 s; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static JSONObject payload(Intent sdk) throws Exception {
        assertEquals(StartFaEkyc.class.getName(), sdk.getComponent().getClassName());
        // A JWT is header.payload.signature, so index 1 is the payload; the dot is escaped because
        // split takes a regex, and the URL-safe alphabet that JWTs use is decoded.
        String part = sdk.getStringExtra("tokenValue").split("\\.")[1];
        return new JSONObject(new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8));
    }

    @Test
    public void startSendsTheFormToTheSdkOnceTheServersBearerArrives() throws Exception {
        type(R.id.nationalId, "0012345678");
        type(R.id.phone, "09120000000");
        main.findViewById(R.id.start).performClick();
        // Nothing is started by the click itself, because the SDK launch waits for the bearer
        // token.
        assertNull(shadowOf(main).getNextStartedActivity());

        await(() -> EKYC_Application.bearerToken != null);
        // The token must be "Bearer " followed by one run of non-space characters.
        assertTrue(EKYC_Application.bearerToken.matches("Bearer \\S+"));
        Intent sdk = shadowOf(main).getNextStartedActivity();
        JSONObject form = payload(sdk);
        assertEquals("1001", form.getString("callerCode"));
        assertEquals("0012345678", form.getString("nationalCode"));
        assertEquals("09120000000", form.getString("mobileNumber"));
        assertEquals(server.address(), sdk.getStringExtra("serverAddress"));
        // The queue is empty afterwards, which shows the SDK was started exactly once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startWithTheServerDownWarnsWithTheReason() throws Exception {
        // Stopping the server before the click makes the token request fail.
        server.stop();
        type(R.id.nationalId, "0012345678");
        main.findViewById(R.id.start).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        String reason = main.getString(R.string.ErrorInGenerate2FactorAuthentication);
        // The reason string is a prefix ending in ": ", and the toast must add text after it,
        // namely the failure's own message.
        assertTrue(reason, reason.endsWith(": "));
        assertTrue(toast, toast.startsWith(reason) && toast.length() > reason.length());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startWithoutNationalIdOnlyWarns() {
        // No national ID has been typed: the click gives only a toast and starts no activity.
        main.findViewById(R.id.start).performClick();
        assertEquals(main.getString(R.string.tokenCantBeNull), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void birthdayIsPickedInThePersianCalendar() {
        main.findViewById(R.id.birthDay).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View pickers = picker.getWindow().getDecorView();
        ((NumberPicker) pickers.findViewWithTag(PersianDatePickerDialog.TAG_YEAR)).setValue(1370);
        ((NumberPicker) pickers.findViewWithTag(PersianDatePickerDialog.TAG_MONTH)).setValue(5);
        ((NumberPicker) pickers.findViewWithTag(PersianDatePickerDialog.TAG_DAY)).setValue(20);
        // The three NumberPickers are found by the library's tags; after OK the field shows
        // year/month/day without zero padding, e.g. 1370/5/20.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1370/5/20", ((TextView) main.findViewById(R.id.birthDay)).getText().toString());
    }

    @Test
    public void photoStartsTheSdkWithItAsGalleryImage() throws Exception {
        main.findViewById(R.id.button).performClick();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LiveNessScanImageActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The photo button opens the scan for result with request code 602.
        assertEquals(602, scan.requestCode);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The frame comes back as a JPEG in SCAN_RESULT, after which the start flow runs and the
        // test waits for the token.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", jpeg.toByteArray()));
        await(() -> EKYC_Application.bearerToken != null);

        // customValue.GalleryImage holds the photo in standard Base64; decoding it and checking
        // the 60-pixel width shows it is the scanned image.
        String gallery = payload(shadowOf(main).getNextStartedActivity()).getJSONObject("customValue").getString("GalleryImage");
        byte[] png = android.util.Base64.decode(gallery, android.util.Base64.DEFAULT);
        assertEquals(60, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void returnedResultIsShownInADialog() {
        // A token passed back to MainActivity under "token" has its ResultMessage shown as the
        // dialog title.
        String result = "{\"ResultCode\":0,\"ResultMessage\":\"successful\",\"CallerCode\":\"1001\"}";
        // This first payload uses standard Base64 with padding; the second case checks the
        // URL-safe form.
        String token = "eyJhbGciOiJSUzI1NiJ9." + Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        Intent back = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("token", token);
        Robolectric.buildActivity(MainActivity.class, back).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("successful", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // a payload in base64url, as JWTs are written ("_" here), is read too
        String body = Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"ResultCode\":0,\"ResultMessage\":\"ok???\"}".getBytes(StandardCharsets.UTF_8));
        // Without this assert, a change to the sample text could drop the "_" and leave the second
        // case testing nothing new.
        assertTrue(body.contains("_"));
        back.putExtra("token", "eyJhbGciOiJSUzI1NiJ9." + body + ".c2ln");
        Robolectric.buildActivity(MainActivity.class, back).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("ok???", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void poweredByOpensTheVendorsPage() {
        // Only the action and the https scheme are checked, not the address.
        main.findViewById(R.id.powered_by).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
    }
}
