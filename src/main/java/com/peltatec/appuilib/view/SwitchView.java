package com.peltatec.appuilib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An on/off switch. A tap only reaches the click listener: the owner decides and calls
 * setChecked.
 */
public class SwitchView extends TextView {
    private boolean checked;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Goes through the setter so the text and background match the unchecked state from the
        // start.
        setChecked(false);
    }

    /**
     * Only updates the look; no listener is notified.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setText(checked ? "ON" : "OFF");
        setBackgroundColor(checked ? 0xFF2E7D32 : 0xFF757575);
    }

    public boolean isChecked() {
        return checked;
    }
}
