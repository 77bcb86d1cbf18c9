// Stand-in for exomedia's OnPreparedListener: called on the main thread once the clip can play.
package unnamed;

public interface PreparedListener {

    void onPrepared();
}
