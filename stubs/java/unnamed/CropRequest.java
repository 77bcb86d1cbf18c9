// Stand-in for SimpleCropView's load request: the options a caller sets on one CropImageView.load.
package unnamed;

public class CropRequest {

    private volatile boolean showProgress;
    private volatile CropCallback callback;

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    /** Read by the view while the image loads. */
    public boolean isShowProgress() {
        return showProgress;
    }

    /** Read by the view when the load ends. */
    public CropCallback getCallback() {
        return callback;
    }
}
