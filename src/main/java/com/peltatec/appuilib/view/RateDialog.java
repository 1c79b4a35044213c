/*
 * Full-window rating prompt with an animated icon and yes and later buttons. The icon's frame
 * animation starts in the constructor and stops when the dialog is dismissed. Each button
 * dismisses the dialog and then calls the matching listener, if one is set. The cancelable flag
 * only decides whether the back key is let through.
 */
package com.peltatec.appuilib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.appuilib.R;

public class RateDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener yesListener, laterListener;
    private TextView yesButton, laterButton;
    private ImageView ratingIcon;
    /**
     * Set by the constructor; false makes onKeyDown swallow the back key.
     */
    private boolean cancelable = false;

    public RateDialog(Context context, boolean cancelable) {
        super(context, R.style.lock_dialog_style);
        setContentView(R.layout.dialog_rate);

        WindowManager.LayoutParams wml = getWindow().getAttributes();
        wml.width = WindowManager.LayoutParams.MATCH_PARENT;
        wml.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.cancelable = cancelable;

        ratingIcon = (ImageView) findViewById(R.id.icon_poor);
        yesButton = (TextView) findViewById(R.id.btn_yes);
        laterButton = (TextView) findViewById(R.id.btn_later);

        // The icon_poor drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) ratingIcon.getDrawable();
        frameAnimation.start();

        yesButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnimationDrawable frameAnimation = (AnimationDrawable) ratingIcon.getDrawable();
                frameAnimation.stop();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so a non-cancelable dialog cannot be closed this
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setYesListener(View.OnClickListener yesListener) {
        this.yesListener = yesListener;
    }

    public void setLaterListener(View.OnClickListener laterListener) {
        this.laterListener = laterListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed whichever button was pressed, and the listener then receives the
        // clicked view.
        dismiss();
        if (v.getId() == R.id.btn_yes) {
            if (yesListener != null) {
                yesListener.onClick(v);
            }
        } else if (v.getId() == R.id.btn_later) {
            if (laterListener != null) {
                laterListener.onClick(v);
            }
        }
    }
}
