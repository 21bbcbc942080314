package android.support.v4.b;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the (obfuscated) Android support library FragmentManager, over
 * android.app.FragmentManager.
 */
public class v {
    private final android.app.FragmentManager manager;

    public v(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentByTag; null when there is none or it is not a support Fragment. */
    public Fragment a(String tag) {
        android.app.Fragment f = manager.findFragmentByTag(tag);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return manager.beginTransaction();
    }
}
