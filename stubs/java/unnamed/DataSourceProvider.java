// Stand-in for ExoPlayer's data source provider interface (not served).
package unnamed;

/** Gives a data source for each index. */
public interface DataSourceProvider {
    DataSource createDataSource(int index);
}
