package unnamed;

public final class SingleSourceProvider implements DataSourceProvider {

    public final DataSource.Factory factory;

    public SingleSourceProvider(DataSource.Factory factory) {
        this.factory = factory;
    }

    // Every index gets a new source from the same factory.
    @Override
    public DataSource createDataSource(int index) {
        // index is never read, so every index gets an equivalent source.
        return factory.createDataSource();
    }
}
