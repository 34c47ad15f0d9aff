// Stand-in for the camera recorder library: the camera is a device, not available to the host
// (Robolectric), so this plain replacement only writes the clip file it is given. It does NOT
// encode video: stop() writes a few placeholder bytes at the path passed to start(). Reading a
// frame back is left to the host's media shadows (Robolectric's ShadowMediaMetadataRetriever).
package com.daasuu.camerarecorder;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CameraRecorder {
    private static final String TAG = "CameraRecorder";

    /** What stop() writes: placeholder bytes, not a playable video. */
    private static final byte[] PLACEHOLDER_CLIP =
            "camera recorder stand-in: placeholder clip, no video encoded\n".getBytes(StandardCharsets.US_ASCII);

    private final LensFacing lensFacing;
    private final int videoWidth, videoHeight;
    private final boolean mute;
    private String filePath;
    private boolean released;
    private float gestureScale = 1f;

    CameraRecorder(LensFacing lensFacing, int videoWidth, int videoHeight, boolean mute) {
        this.lensFacing = lensFacing;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.mute = mute;
    }

    /** Starts "recording" to filePath. */
    public void start(String filePath) {
        if (released) throw new IllegalStateException("recorder released");
        this.filePath = filePath;
        Log.i(TAG, "start " + lensFacing + " " + videoWidth + "x" + videoHeight + (mute ? " mute" : "") + " -> " + filePath);
    }

    /** Ends the recording: writes the placeholder clip at the path given to start(); no-op if not started. */
    public void stop() {
        if (filePath == null) return;
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(PLACEHOLDER_CLIP);
        } catch (IOException e) {
            throw new RuntimeException("cannot write clip " + filePath, e);
        } finally {
            filePath = null;
        }
    }

    public void release() {
        filePath = null;
        released = true;
    }

    /** Pinch-zoom scale; stored only. */
    public void setGestureScale(float scale) {
        gestureScale = scale;
    }
}
