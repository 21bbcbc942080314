/*
 * Passes each call on to the fragment's framework LoaderManager, wrapping the callbacks.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

/**
 * Stand-in for the (obfuscated) Android support library LoaderManager, over the framework
 * android.app.LoaderManager of the fragment. Loaders are the support Loader type (AsyncTaskLoader,
 * itself a framework android.content.AsyncTaskLoader).
 */
public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final android.app.LoaderManager manager;

    LoaderManager(android.app.LoaderManager manager) {
        this.manager = manager;
    }

    /** getLoader */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> b(int id) {
        return (Loader<D>) manager.getLoader(id);
    }

    /** initLoader */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> a(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) manager.initLoader(id, args, new Callbacks<D>(callbacks));
    }

    /** restartLoader */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> b(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) manager.restartLoader(id, args, new Callbacks<D>(callbacks));
    }

    /** Passes the framework callbacks on to the support ones. */
    private static class Callbacks<D> implements android.app.LoaderManager.LoaderCallbacks<D> {
        private final LoaderCallbacks<D> callbacks;

        Callbacks(LoaderCallbacks<D> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        @SuppressWarnings("unchecked")
        public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
            // Unlike in the library, the loader made here must also be a framework
            // android.content.Loader, or this cast throws.
            return (android.content.Loader<D>) callbacks.onCreateLoader(id, args);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(android.content.Loader<D> loader, D data) {
            callbacks.onLoadFinished((Loader<D>) loader, data);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoaderReset(android.content.Loader<D> loader) {
            callbacks.onLoaderReset((Loader<D>) loader);
        }
    }
}
