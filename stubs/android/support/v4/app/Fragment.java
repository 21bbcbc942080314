package android.support.v4.app;

/**
 * Stand-in for the (obfuscated) Android support library Fragment, over android.app.Fragment: the
 * app's fragments reach their loaders through its w() (getLoaderManager).
 */
public class Fragment extends android.app.Fragment {

    /** getLoaderManager */
    public LoaderManager w() {
        return new LoaderManager(getLoaderManager());
    }
}
