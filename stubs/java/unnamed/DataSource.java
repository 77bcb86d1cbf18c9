// Stand-in for ExoPlayer's data source interface (not served).
package unnamed;

/** A source of media data. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }
}
