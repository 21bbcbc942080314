package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the (obfuscated) Android support library AppCompatActivity, over android.app.Activity.
 */
public class f_2 extends Activity {

    /** supportInvalidateOptionsMenu */
    public void d() {
        invalidateOptionsMenu();
    }
}
