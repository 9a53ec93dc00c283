/*
 * Shows a live camera preview inside the layout's camera_wrapper frame, building it on every
 * resume and tearing it down on every pause. onResume creates a fresh GLSurfaceView, adds it to
 * the wrapper and builds a back-facing CameraRecorder on it. onPause pauses that view, stops and
 * releases the recorder, then detaches and drops both, so the two fields are non-null only between
 * those calls.
 */
package ro.cylavel.camera.ui.fragments

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.daasuu.camerarecorder.CameraRecorder
import com.daasuu.camerarecorder.CameraRecorderBuilder
import com.daasuu.camerarecorder.LensFacing
import com.facebook.FacebookSdk
import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.R
import ro.cylavel.utilities.fragments.BaseFragment

class CameraFragment : BaseFragment() {

    private var cameraWrapper: FrameLayout? = null
    private var sampleGLView: GLSurfaceView? = null
    private var cameraRecorder: CameraRecorder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a parent container nothing is inflated and null is returned, which leaves
        // cameraWrapper null, so the view built in onResume is never attached.
        val container = container ?: return null
        val rootView = inflater.inflate(R.layout.fragment_camera, container, false)
        hideKeyboardWhenClickOutside(rootView)
        initViews(rootView, savedInstanceState)
        return rootView
    }

    private fun initViews(rootView: View, savedInstanceState: Bundle?) {
        cameraWrapper = rootView.findViewById(R.id.camera_wrapper)
    }

    override fun onResume() {
        sampleGLView = GLSurfaceView(FacebookSdk.getApplicationContext())
        sampleGLView?.also {
            cameraWrapper?.addView(it)

            cameraRecorder = CameraRecorderBuilder(activity, it)
                    .lensFacing(LensFacing.BACK)
                    .build()
        }
        super.onResume()
    }

    override fun onPause() {
        sampleGLView?.onPause()
        cameraRecorder?.stop()
        cameraRecorder?.release()
        cameraRecorder = null
        cameraWrapper?.removeView(sampleGLView)
        sampleGLView = null
        super.onPause()
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
    }

    companion object {
        const val TAG = "camera_fragment"
    }
}
