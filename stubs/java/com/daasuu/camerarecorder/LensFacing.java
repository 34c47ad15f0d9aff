// Stand-in for the camera recorder library's lens choice: the camera is a device, so the app's
// camera recorder is replaced by a plain stand-in (see CameraRecorder); only the called members.
package com.daasuu.camerarecorder;

/** Which camera to use. The numbers are the camera2 LENS_FACING values (front 0, back 1). */
public enum LensFacing {
    FRONT(0),
    BACK(1);

    private final int facing;

    LensFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }
}
