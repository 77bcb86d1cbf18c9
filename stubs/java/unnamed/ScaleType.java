// Stand-in for exomedia's ScaleType: how a clip fills its view.
package unnamed;

public enum ScaleType {
    /** The whole clip, letterboxed (android.widget.VideoView's own way). */
    FIT_CENTER,
    /** The view filled, the clip's overflow cut off evenly. */
    CENTER_CROP
}
