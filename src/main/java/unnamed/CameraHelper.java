package unnamed;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.util.List;

/**
 * Opens one camera (android.hardware.Camera) and previews it into a TextureView turned to the
 * display's rotation; events go to the CameraListener. Built with {@link Builder}.
 */
public class CameraHelper implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    private final int specificCameraId;
    private final TextureView previewView;
    private final Point previewViewSize;
    private final int rotation;
    private CameraListener cameraListener;
    private Camera camera;

    private CameraHelper(Builder builder) {
        specificCameraId = builder.specificCameraId;
        previewView = builder.previewView;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        cameraListener = builder.cameraListener;
    }

    /**
     * Opens the camera and starts the preview once the view's surface is there. Does nothing
     * while a camera is open.
     */
    public synchronized void start() {
        if (camera != null) {
            return;
        }
        if (previewView.isAvailable()) {
            openCamera(previewView.getSurfaceTexture());
        } else {
            previewView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
    }

    /**
     * Stops the camera and drops the listener; the helper is not used again after this.
     */
    public synchronized void release() {
        stop();
        previewView.setSurfaceTextureListener(null);
        cameraListener = null;
    }

    private void openCamera(SurfaceTexture texture) {
        try {
            camera = Camera.open(specificCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(specificCameraId, info);
            int displayOrientation = getDisplayOrientation(info);
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes(), displayOrientation);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(this);
            camera.startPreview();
            if (cameraListener != null) {
                cameraListener.onCameraOpened(camera, specificCameraId, displayOrientation,
                        info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    /**
     * The sensor angle against the display rotation (Surface.ROTATION_0..270 are 0..3, a quarter
     * turn each); a front camera is mirrored, so its angle is taken the other way round.
     */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The supported size whose aspect ratio is nearest to the view's (sides swapped when the
     * preview is turned by 90 or 270 degrees); null keeps the camera's default.
     */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes, int displayOrientation) {
        if (sizes == null || sizes.isEmpty() || previewViewSize == null
                || previewViewSize.x <= 0 || previewViewSize.y <= 0) {
            return null;
        }
        float viewRatio = displayOrientation % 180 == 0
                ? (float) previewViewSize.x / previewViewSize.y
                : (float) previewViewSize.y / previewViewSize.x;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - viewRatio);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraListener != null) {
            cameraListener.onPreview(data, camera);
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera == null && cameraListener != null) {
            openCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public static class Builder {

        private CameraListener cameraListener;
        private int specificCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        private TextureView previewView;
        private Point previewViewSize;
        private int rotation;

        public Builder cameraListener(CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(int specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        public Builder previewOn(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        /**
         * The display rotation, a Surface.ROTATION_* constant.
         */
        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
