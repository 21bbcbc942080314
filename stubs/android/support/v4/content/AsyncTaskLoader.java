package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the (obfuscated) Android support library AsyncTaskLoader (also written
 * android.support.v4.c.a_2), over android.content.AsyncTaskLoader: d() runs off the UI thread and
 * the result is delivered on the main thread.
 */
public abstract class AsyncTaskLoader<D> extends android.content.AsyncTaskLoader<D> implements Loader<D> {

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public D loadInBackground() {
        return d();
    }

    @Override
    protected void onStartLoading() {
        i();
    }

    /** loadInBackground */
    public abstract D d();

    /** onStartLoading */
    protected void i() {
    }

    /** forceLoad */
    public void t() {
        forceLoad();
    }
}
