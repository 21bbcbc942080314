package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the (obfuscated) Android support library SwipeRefreshLayout: a plain container of
 * one child (the list) that keeps the refreshing state. It draws no spinner and has no pull
 * gesture, so the listener is never called.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private boolean refreshing;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** isRefreshing */
    public boolean b() {
        return refreshing;
    }
}
