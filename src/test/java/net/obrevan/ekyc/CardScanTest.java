/*
 * Robolectric tests drive the SDK's scan activity and the national-card activity through their
 * views, the main looper and each activity's shadow. The capture test registers a fake clip with
 * ShadowMediaMetadataRetriever under the activity's cache path, clicks capture, and then reads
 * back the result intent and the image stored in DbHelper. A second scan test checks the camera
 * permission request and that a pause and resume still leave one preview view. The card test shows
 * that Next refuses until the front side is stored, and then refuses again for the back.
 */
package net.obrevan.ekyc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The SDK's camera scan and the national card's two sides. */
@RunWith(RobolectricTestRunner.class)
public class CardScanTest {

    /**
     * Encodes a blank bitmap of the given size as a JPEG at quality 90, so a test can put bytes in
     * DbHelper that decode back to that width and height.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The text of the snackbar on show, after the main looper has run. */
    private static String snackbar(Activity activity) {
        // Idling first lets a queued snackbar appear; when no snackbar view is found the helper
        // returns null instead of throwing.
        shadowOf(getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void captureHandsBackAFrameOfTheClipAndKeepsIt() {
        // The "from" extra names the slot the captured frame is saved under; the last assertion
        // reads it back with getImage("main").
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LiveNessScanImageActivity.class).putExtra("from", "main");
        LiveNessScanImageActivity scan = Robolectric.buildActivity(LiveNessScanImageActivity.class, start).setup().get();
        String clip = scan.getCacheDir() + "/vid.mp4";
        // The retriever reports an 800 ms clip with one frame at 200000 µs (200 ms), and that
        // frame's 60-pixel width is what the result is checked against later.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
        ShadowMediaMetadataRetriever.addFrame(clip, 200000, Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        assertEquals(View.GONE, scan.findViewById(R.id.okey).getVisibility());

        scan.findViewById(R.id.captureControl).performClick();
        // Advancing the main looper by 2000 ms, past the 800 ms clip length, lets the timed steps
        // after capture run before the result is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertTrue(new File(clip).exists());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // SCAN_RESULT carries the encoded frame; a decoded width of 60 shows it came from the
        // registered clip, and the same bytes must be stored in DbHelper under "main".
        byte[] frame = shadowOf(scan).getResultIntent().getByteArrayExtra("SCAN_RESULT");
        assertEquals(60, BitmapFactory.decodeByteArray(frame, 0, frame.length).getWidth());
        assertArrayEquals(frame, new DbHelper(scan).getImage("main"));
    }

    /** The clip is muted, so the camera is what is asked for, not again once refused for good; a pause keeps one preview. */
    @Test
    public void scanAsksForTheCameraAndKeepsOnePreviewOverAPause() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LiveNessScanImageActivity.class).putExtra("from", "main");
        ActivityController<LiveNessScanImageActivity> screen = Robolectric.buildActivity(LiveNessScanImageActivity.class, start).setup();
        LiveNessScanImageActivity scan = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The test answers DENIED; assertSame then shows that no new request was made, because a
        // fresh request would replace the last one the shadow recorded.
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(scan).getLastRequestedPermission());

        // If resume added the preview again without removing the old one, wrap_view would hold two
        // children.
        screen.pause().resume();
        assertEquals(1, ((ViewGroup) scan.findViewById(R.id.wrap_view)).getChildCount());
    }

    @Test
    public void cardNeedsBothSidesFrontFirst() {
        LiveNessScanMeliCardActivity card = Robolectric.buildActivity(LiveNessScanMeliCardActivity.class).setup().get();
        // next is kept and clicked twice: once before any side exists and once after the front is
        // stored.
        View next = card.findViewById(R.id.next);
        next.performClick();
        assertEquals(card.getString(R.string.checkRoValidaty), snackbar(card));

        card.findViewById(R.id.ro).performClick();
        IntentForResult scan = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(LiveNessScanImageActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("ro", scan.intent.getStringExtra("from"));
        // The front scan is started for result with request code 501 and from="ro".
        assertEquals(501, scan.requestCode);

        // The scan itself is not run: an 85x54 JPEG is saved under "ro" and an OK result is
        // delivered, so the card reloads the front from DbHelper, which its 85-pixel width
        // confirms.
        new DbHelper(card).saveImage("ro", jpeg(85, 54));
        shadowOf(card).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        Bitmap front = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ro)).getDrawable()).getBitmap();
        assertEquals(85, front.getWidth());

        next.performClick();
        // With the front present but no back, Next now warns with the back-side message.
        assertEquals(card.getString(R.string.checkPoshtValidaty), snackbar(card));
    }
}
