// Stand-in for com.daasuu.camerarecorder.CameraRecorderBuilder (CameraRecorder library, not served here).
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/** Collects the recorder's settings and builds it on the given GL surface. */
public class CameraRecorderBuilder {

    private final GLSurfaceView glSurfaceView;

    /**
     * The activity is ignored here, unlike the library, which uses it to open the camera.
     */
    public CameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    /** No camera is opened (see CameraRecorder), so the lens choice changes nothing. */
    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(glSurfaceView);
    }
}
