// Stand-in for com.daasuu.camerarecorder.LensFacing (CameraRecorder library, not served here).
package com.daasuu.camerarecorder;

/** Which camera the recorder would open. */
public enum LensFacing {
    FRONT,
    BACK
}
