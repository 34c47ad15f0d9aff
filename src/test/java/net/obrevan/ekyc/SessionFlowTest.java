/*
 * Runs the SDK's activities under Robolectric the way a user would: StartFaEkyc hands off to the
 * step list, then the sign pad, selfie and video screens, each talking HTTP to an EkycServer on a
 * loopback port, until a callback intent carries the result. Each test clears the static session
 * fields on EKYC_Application and App first, because the activities read and write them across
 * screens. The helpers make a signed session JWT, launch activities, feed the selfie clip's frames
 * through ShadowMediaMetadataRetriever and poll the main looper while replies arrive on HTTP
 * threads. assertResult decodes the callback token and checks the server's RSA signature over it.
 */
package net.obrevan.ekyc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stubs.ekycserver.EkycServer;

/** The SDK run as a user would, against the server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class SessionFlowTest {
    /**
     * Callback URL put into every session token; assertResult expects the returned intent to carry
     * this action and the token and tokenSignature extras named here, so the names must stay in
     * step with it.
     */
    private static final String CALLBACK = "intent:#Intent;action=net.obrevan.ekyc.MainActivity;"
            + "category=android.intent.category.DEFAULT;category=android.intent.category.BROWSABLE;"
            + "S.token={token};S.tokenSignature={tokenSignature};end";
    /**
     * Passed as the bearerToken extra; the entry test checks it reaches the step list unchanged.
     */
    private static final String BEARER = "bearer-of-the-caller";

    /**
     * Used for granting and denying permissions and for the saved language.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private EkycServer server;

    @Before
    public void setUp() {
        // Port 0 lets the OS pick a free port; server.address() gives the one actually bound.
        server = EkycServer.start(0);
        // Static fields are cleared so a value left by an earlier test, such as
        // App.resultOfSetToken that openFirstStep waits on, can't satisfy a wait or fill a missing
        // extra in this one.
        EKYC_Application.tokenValue = EKYC_Application.tokenSignature = null;
        EKYC_Application.bearerToken = EKYC_Application.serverAddress = null;
        EKYC_Application.resultOfProvider = null;
        App.resultOfSetToken = null;
        // Camera and microphone are granted so screens don't stop at a prompt; the microphone test
        // denies RECORD_AUDIO again on its own.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and its threads between tests.
        server.stop();
    }

    @Test
    public void entryHandsCallerExtrasOnInPersian() {
        // English is saved first so that finding "fa" afterwards proves the entry activity
        // switched it.
        App.saveLanguage(app, "en");
        String token = sessionToken("1001", 1000);
        StartFaEkyc entry = launch(StartFaEkyc.class, sdkIntent(token, server.address()));

        // getNextStartedActivity consumes the intent, so it can be read only once.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(firstStarterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, next.getStringExtra("tokenValue"));
        assertEquals(server.address(), next.getStringExtra("serverAddress"));
        assertEquals(BEARER, next.getStringExtra("bearerToken"));
        assertEquals("fa", App.getSavedLanguage(app));
        assertTrue(entry.isFinishing());
    }

    /** Caller 1001: steps, permissions, sign pad, selfie, video with read-aloud text, result 0. */
    @Test
    public void fullSessionThroughSignSelfieAndVideoEndsSuccessful() throws Exception {
        // Caller 1001's step list names three steps; the intent that comes back leads to the first
        // of them.
        Intent toSign = openFirstStep("1001", "1- اخذ امضا \n2- اخذ تصویر سلفی \n3- اخذ ویدیو سلفی \n");
        assertEquals(LiveNessSignActivity.class.getName(), toSign.getComponent().getClassName());
        assertTrue(toSign.getBooleanExtra("VideoPermission", false));

        // Sign pad opens at once (disableSignCamera); draw a stroke, hand it back.
        LiveNessSignActivity sign = launch(LiveNessSignActivity.class, toSign);
        Intent toPad = shadowOf(sign).getNextStartedActivity();
        assertEquals(LiveNessDoSignActivity.class.getName(), toPad.getComponent().getClassName());
        LiveNessDoSignActivity pad = launch(LiveNessDoSignActivity.class, toPad);
        // The signature view is the first child of the pad's fragment frame.
        View sigView = ((ViewGroup) pad.findViewById(R.id.frameForFragment)).getChildAt(0);
        assertTrue(sigView instanceof CaptureSignatureView);
        stroke(sigView);
        pad.findViewById(R.id.next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        byte[] signature = shadowOf(pad).getResultIntent().getByteArrayExtra("SCAN_RESULT");
        Bitmap handedBack = BitmapFactory.decodeByteArray(signature, 0, signature.length);
        // A width above 1 keeps the size checks from passing on a degenerate bitmap.
        assertTrue(sigView.getWidth() > 1);
        assertEquals(sigView.getWidth(), handedBack.getWidth());
        assertEquals(sigView.getHeight(), handedBack.getHeight());
        // Activities built one by one are not linked, so the pad's result is fed to the sign
        // screen by hand, as onActivityResult would deliver it.
        shadowOf(sign).receiveResult(toPad, Activity.RESULT_OK, shadowOf(pad).getResultIntent());

        sign.findViewById(R.id.okeyButton).performClick();
        Intent toSelfie = nextStarted(sign);
        assertEquals(LiveNessEhrazActivity.class.getName(), toSelfie.getComponent().getClassName());

        // Selfie: a one-second clip, its middle frame goes to the server, then the video step.
        LiveNessEhrazActivity selfie = launch(LiveNessEhrazActivity.class, toSelfie);
        // A 48x64 ARGB bitmap is a frame that encodes to a real image, so the server accepts it.
        clipFrame(selfie, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        captureSelfie(selfie);
        Intent toVideo = nextStarted(selfie);
        assertEquals(VideoCaptureActivity.class.getName(), toVideo.getComponent().getClassName());
        assertTrue(selfie.isFinishing());

        // Video: text to read, 3 s countdown, 10 s recording, then okey sends it.
        ActivityController<VideoCaptureActivity> videoScreen = Robolectric.buildActivity(VideoCaptureActivity.class, toVideo).setup();
        VideoCaptureActivity video = videoScreen.get();
        View control = video.findViewById(R.id.captureControl);
        assertEquals("start", control.getTag());
        control.performClick();
        // forSay shows "..." until the text to read arrives from the server.
        await(() -> !"...".equals(text(video, R.id.forSay)));
        String toSay = text(video, R.id.forSay);
        // After the 3 s countdown the control is visible again and the text to read has not
        // changed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(toSay, text(video, R.id.forSay));
        // The main looper's clock is advanced, not real time, so these waits run at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10)); // recording stops itself
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // then playback and okey
        assertEquals(View.VISIBLE, video.findViewById(R.id.okey).getVisibility());
        videoScreen.pause().resume(); // away and back: no wait dialog is left over the screen
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        video.findViewById(R.id.okey).performClick();

        // Result code 0 with "successful" ends the session.
        assertResult(nextStarted(video), 0, "successful");
        assertTrue(video.isFinishing());
    }

    /** Caller 1002: a frame that makes no image is refused (code 2), the camera restarts; a retake ends the session. */
    @Test
    public void selfieOnlyRejectedFrameRestartsCameraThenRetakeSendsResult() throws Exception {
        Intent toSelfie = openFirstStep("1002", "1- اخذ تصویر سلفی \n");
        assertEquals(LiveNessEhrazActivity.class.getName(), toSelfie.getComponent().getClassName());

        LiveNessEhrazActivity selfie = launch(LiveNessEhrazActivity.class, toSelfie);
        // Shadow.newInstanceOf gives a Bitmap with no size, so the server is sent nothing it can
        // decode.
        clipFrame(selfie, Shadow.newInstanceOf(Bitmap.class)); // a 0x0 frame: no PNG comes of it
        captureSelfie(selfie);
        // The toast carries the server's refusal text.
        await(() -> "selfie image does not decode".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup preview = selfie.findViewById(R.id.wrap_view);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, preview.getVisibility());
        // A GLSurfaceView as the preview's last child shows the camera preview was built again.
        assertTrue(preview.getChildAt(preview.getChildCount() - 1) instanceof GLSurfaceView);
        assertFalse(selfie.isFinishing());

        // A good frame on the second capture makes the session end with result 0.
        clipFrame(selfie, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        captureSelfie(selfie);
        assertResult(nextStarted(selfie), 0, "successful");
    }

    /** Cancel after a refused frame: only the abort goes out, not the earlier clip that is still cached. */
    @Test
    public void selfieCancelAfterARejectedFrameSendsNoEarlierClip() throws Exception {
        LiveNessEhrazActivity selfie = launch(LiveNessEhrazActivity.class, openFirstStep("1002", "1- اخذ تصویر سلفی \n"));
        clipFrame(selfie, Shadow.newInstanceOf(Bitmap.class));
        captureSelfie(selfie);
        await(() -> "selfie image does not decode".equals(ShadowToast.getTextOfLatestToast()));
        // With a good frame now registered at the same clip path, any send of the cached clip
        // would be accepted and would show up as a second started activity.
        clipFrame(selfie, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888)); // the cached clip now reads well

        selfie.findViewById(R.id.cancel).performClick();
        assertResult(nextStarted(selfie), 2, "aborted by user");
        // Half a second lets a request that went out anyway answer before the check below.
        settle();
        assertNull(shadowOf(selfie).getNextStartedActivity());
    }

    /** The legacy camera path (model "i9100/W") previews on the TextureView: no recorder is built, and a switch works with no camera open. */
    @Test
    public void legacyCameraPathBuildsNoRecorderAndSwitchesWithNoCameraOpen() {
        // The model string is what selects the legacy camera path.
        ShadowBuild.setModel("GT-i9100/W");
        LiveNessEhrazActivity selfie = launch(LiveNessEhrazActivity.class, new Intent(app, LiveNessEhrazActivity.class));
        ViewGroup preview = selfie.findViewById(R.id.wrap_view);
        // GONE with no children means no GLSurfaceView, hence no recorder, was set up.
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(0, preview.getChildCount());
        // Switching camera with nothing open must leave the activity running.
        selfie.findViewById(R.id.change_camera).performClick();
        assertFalse(selfie.isFinishing());
    }

    /** A provider that grants no step this SDK takes (caller 1003: admittance only): the result is sent at once. */
    @Test
    public void providerWithNoStepToTakeSendsTheResultAtOnce() throws Exception {
        // Here openFirstStep's returned intent is already the callback, with no step screen
        // between.
        assertResult(openFirstStep("1003", "1- اخذ ویدیو اقرار \n"), 0, "successful");
    }

    /** The text to read can't be had: the reason shows and the record button is back for another try. */
    @Test
    public void videoTextRequestFailureShowsWhyAndTheRecordButton() throws Exception {
        // The video screen is launched alone, so the session values it reads are set directly on
        // the statics.
        EKYC_Application.tokenValue = sessionToken("1001", 1000);
        EKYC_Application.serverAddress = server.address() + "/missing"; // 404: no body
        VideoCaptureActivity video = launch(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        View control = video.findViewById(R.id.captureControl);
        control.performClick();
        await(() -> video.getString(R.string.error_in_recive_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, control.getVisibility());
        // The tag back at "start" shows the control returned to its record state.
        assertEquals("start", control.getTag());

        // A port nothing listens on gives a connection failure, which shows networkError instead
        // of the data error.
        EKYC_Application.serverAddress = closedAddress();
        control.performClick();
        await(() -> video.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals("start", control.getTag());
    }

    /** The microphone is asked for again after a denial, but not once the user said not to ask again. */
    @Test
    public void videoAsksForTheMicrophoneAgainOnlyWhileItMay() {
        // With the microphone denied, launching the screen makes it request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VideoCaptureActivity video = launch(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(video).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // While the rationale flag is true, a denial leads to a fresh request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        video.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(video).getLastRequestedPermission();
        assertNotSame(asked, again);

        // With the rationale flag false, as after "don't ask again", the same request stays the
        // last one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        video.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied);
        assertSame(again, shadowOf(video).getLastRequestedPermission());
    }

    @Test
    public void cancelOnStepListAbortsWithResultCode2() throws Exception {
        firstStarterActivity starter = starter(sessionToken("1001", 1000), server.address());
        // The session request is answered before cancel is pressed.
        await(() -> App.resultOfSetToken != null);
        starter.findViewById(R.id.cancel).performClick();
        assertResult(nextStarted(starter), 2, "aborted by user");
        assertTrue(starter.isFinishing());
    }

    @Test
    public void missingTokenShowsToastAndSendsNothing() {
        // A null token leaves the tokenValue extra out of the intent.
        firstStarterActivity starter = starter(null, server.address());
        assertEquals(starter.getString(R.string.tokenCantBeNull), ShadowToast.getTextOfLatestToast());
        // Waiting lets any request that went out answer, so the empty list and hidden button prove
        // none arrived.
        settle();
        assertEquals("", text(starter, R.id.listSteps));
        assertEquals(View.GONE, starter.findViewById(R.id.firstButton).getVisibility());
    }

    @Test
    public void missingServerAddressShowsToast() {
        firstStarterActivity starter = starter(sessionToken("1001", 1000), null);
        assertEquals(starter.getString(R.string.errorInServerAddress), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(View.GONE, starter.findViewById(R.id.firstButton).getVisibility());
    }

    @Test
    public void expiredTokenShowsServerMessage() {
        // An expiry 60 s in the past makes the server reply with its expiry message.
        starter(sessionToken("1001", -60), server.address());
        await(() -> "token expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        firstStarterActivity starter = starter(sessionToken("1001", 1000), closedAddress());
        String expected = starter.getString(R.string.networkError);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without a signature, the upload button's handler refuses with checkSignPhoto. */
    @Test
    public void signNextWithoutSignatureAsksForOne() {
        // Only the token is given; no signature has been drawn.
        LiveNessSignActivity sign = launch(LiveNessSignActivity.class,
                new Intent(app, LiveNessSignActivity.class).putExtra("tokenValue", sessionToken("1001", 1000)));
        View okey = sign.findViewById(R.id.okeyButton);
        assertTrue(okey.isEnabled());
        okey.performClick();
        assertEquals(sign.getString(R.string.checkSignPhoto), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sign).getNextStartedActivity());
    }

    // ---- helpers ----

    /** A loopback address where nothing listens. */
    private static String closedAddress() throws Exception {
        // Binding port 0 and closing the socket leaves a port number with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** The session JWT, made as the demo app makes it. */
    private static String sessionToken(String callerCode, long expiresInSeconds) {
        // JWT times are whole seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        JSONObject payload = new JSONObject();
        try {
            // A random orderId makes each token's payload unique.
            payload.put("callerCode", callerCode).put("orderId", UUID.randomUUID().toString())
                    .put("callbackURL", CALLBACK).put("callbackType", 2)
                    .put("iat", now).put("exp", now + expiresInSeconds);
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, turned into a test failure here.
            throw new AssertionError(e);
        }
        // Each call signs with a fresh random HMAC-SHA256 key.
        return Jwts.builder().setPayload(payload.toString())
                .signWith(Keys.secretKeyFor(SignatureAlgorithm.HS256)).compact();
    }

    private Intent sdkIntent(String token, String serverAddress) {
        Intent intent = new Intent(app, StartFaEkyc.class).putExtra("bearerToken", BEARER)
                .putExtra("disableSignCamera", true);
        // The extra is left out rather than put as null, so the missing-value path is taken.
        if (token != null) intent.putExtra("tokenValue", token);
        if (serverAddress != null) intent.putExtra("serverAddress", serverAddress);
        return intent;
    }

    /** The caller starts StartFaEkyc, which opens the step list. */
    private firstStarterActivity starter(String token, String serverAddress) {
        StartFaEkyc entry = launch(StartFaEkyc.class, sdkIntent(token, serverAddress));
        // The entry activity's started intent is the one that opens the step list.
        return launch(firstStarterActivity.class, shadowOf(entry).getNextStartedActivity());
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the caller's step list, checks the steps it lists, then grants the permissions that open the first. */
    private Intent openFirstStep(String callerCode, String steps) {
        firstStarterActivity starter = starter(sessionToken(callerCode, 1000), server.address());
        // The first button appears once the step list has arrived.
        await(() -> starter.findViewById(R.id.firstButton).getVisibility() == View.VISIBLE);
        assertEquals(steps, text(starter, R.id.listSteps));
        await(() -> App.resultOfSetToken != null); // SetToken has answered
        starter.findViewById(R.id.firstButton).performClick();
        // Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(starter).getNextStartedActivity().getAction());
        String[] asked = shadowOf(starter).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every permission asked for is granted, with request code 1, as the system would answer.
        starter.onRequestPermissionsResult(1, asked, granted);
        return nextStarted(starter);
    }

    private static void stroke(View v) {
        // Down at (10,10), move to (60,40), up at (120,30), 10 ms apart, draws one stroke.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    /** What the media decoder finds in the clip the recorder writes: 1 s long, a frame at its middle. */
    private static void clipFrame(Activity a, Bitmap frame) {
        // The path must be the file the recorder writes, in the activity's cache directory.
        String clip = a.getCacheDir() + "/pic.mp4";
        // Duration is given in milliseconds: 1000 is one second.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Frame times are in microseconds: 500000 is 0.5 s, the middle of the 1000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(clip, 500_000, frame);
    }

    /** Capture: records about a second, then the frame is read from the clip and sent. */
    private static void captureSelfie(LiveNessEhrazActivity selfie) {
        // The clock is then advanced 1 s so the delayed stop of the recording runs and the frame
        // is read.
        selfie.findViewById(R.id.capture).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent nextStarted(Activity a) {
        // peek leaves the intent in place until it is there; get then consumes it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The callback intent: its token's payload holds the result, its signature is the server's. */
    private void assertResult(Intent back, int code, String message) throws Exception {
        // The action is the one named in CALLBACK.
        assertEquals("net.obrevan.ekyc.MainActivity", back.getAction());
        String token = back.getStringExtra("token");
        // A JWT's second dot-separated part is its payload.
        JsonObject payload = JsonParser.parseString(new String(
                Base64.getDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(code, payload.get("ResultCode").getAsInt());
        assertEquals(message, payload.get("ResultMessage").getAsString());
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initVerify(server.publicKey());
        // The SHA-1 digest of the token's UTF-16LE bytes is what gets verified, and SHA1withRSA
        // hashes it again.
        rsa.update(MessageDigest.getInstance("SHA-1").digest(token.getBytes(StandardCharsets.UTF_16LE)));
        assertTrue(rsa.verify(Base64.getDecoder().decode(back.getStringExtra("tokenSignature"))));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets callbacks that HTTP threads post to the main looper run, until the condition holds or 5 s pass. */
    private static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, as replies come from real HTTP threads.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 5 s");
            // idle runs whatever those threads posted to the main looper, then a 20 ms sleep lets
            // them go on.
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Half a second for any request that was (wrongly) sent to answer. */
    private static void settle() {
        // await idles the looper the whole time, so callbacks that arrive in the 500 ms still run.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }
}
