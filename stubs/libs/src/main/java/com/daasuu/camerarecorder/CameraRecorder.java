// Stand-in for com.daasuu.camerarecorder.CameraRecorder (CameraRecorder library, not served here).
// No camera device is opened: the GL surface gets a renderer that clears every frame to black,
// so the surface can be shown, paused and removed as the app does.
package com.daasuu.camerarecorder;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRecorder {

    CameraRecorder(GLSurfaceView glSurfaceView) {
        // Unlike the library, whose renderer draws the camera preview and feeds the video encoder,
        // this renderer draws only black.
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                gl.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    /** Ends a recording; with no camera nothing was being recorded. */
    public void stop() {
    }

    /** Nothing to free: no camera was opened and the GL thread ends with its view. */
    public void release() {
    }
}
