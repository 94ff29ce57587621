package com.galmefen.docnet.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides, judged by the
 * layout shrinking or growing as the window is resized for the keyboard.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    private static final int KEYBOARD_MIN_DP = 100;
    private Listener listener;

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh > 0 && h != oldh) {
            int threshold = Math.round(KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
            if (oldh - h > threshold) {
                listener.onSoftKeyboardShown(true);
            } else if (h > oldh) {
                listener.onSoftKeyboardShown(false);
            }
        }
    }
}
