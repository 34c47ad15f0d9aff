// Stand-in for the camera recorder library's builder: the camera is a device, so the app's camera
// recorder is replaced by a plain stand-in (see CameraRecorder); only the called members.
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/** Collects the recorder's settings; the stand-in keeps them but records nothing from a camera. */
public class CameraRecorderBuilder {
    private final Activity activity;
    private final GLSurfaceView glSurfaceView;
    private LensFacing lensFacing = LensFacing.FRONT;
    private int cameraWidth = 1280, cameraHeight = 720;
    private int videoWidth = 720, videoHeight = 1280;
    private boolean recordNoFilter;
    private boolean mute;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
    }

    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public CameraRecorderBuilder cameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        return this;
    }

    public CameraRecorderBuilder recordNoFilter(boolean recordNoFilter) {
        this.recordNoFilter = recordNoFilter;
        return this;
    }

    public CameraRecorderBuilder mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(lensFacing, videoWidth, videoHeight, mute);
    }
}
