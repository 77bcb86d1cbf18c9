// Stand-in for SimpleCropView's load callback: told whether the picked image could be shown.
package unnamed;

public interface CropCallback {

    void onSuccess();

    void onError(Throwable e);
}
