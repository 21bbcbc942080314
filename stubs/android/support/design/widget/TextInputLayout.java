package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the Android design support library TextInputLayout: a vertical LinearLayout whose
 * error is shown on its EditText child (EditText.setError).
 */
public class TextInputLayout extends LinearLayout {

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the error on the EditText inside, or clears it with null. */
    public void setError(CharSequence error) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setError(error);
                return;
            }
        }
    }
}
