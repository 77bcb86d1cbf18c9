package unnamed;

import android.hardware.Camera;

/**
 * Events of a CameraHelper: opened (with the display orientation it applied and whether the
 * preview is mirrored), each preview frame, closed, and any error on opening or previewing.
 */
public interface CameraListener {

    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    void onPreview(byte[] data, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);
}
