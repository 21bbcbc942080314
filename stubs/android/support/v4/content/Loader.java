package android.support.v4.content;

/**
 * Stand-in for the (obfuscated) Android support library Loader (also written android.support.v4.c.o).
 * Only a type here: the loaders the app makes are AsyncTaskLoader, a framework
 * android.content.AsyncTaskLoader that implements this interface.
 */
public interface Loader<D> {
}
