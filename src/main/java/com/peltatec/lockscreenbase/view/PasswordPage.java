/*
 * Shows a numeric unlock page. Digits from PasswordView collect until four are entered, and a row
 * of four dots shows how many are in. The fourth digit triggers a comparison with the stored
 * password. A match calls dismiss on the owning lock view; a mismatch shakes the dots, vibrates
 * and clears them. The cancel button calls reset on the lock view, and setPassword must run before
 * entry since the check reads that field.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

public class PasswordPage extends RelativeLayout {

    private TextView tipsText;
    private PasswordView passwordView;
    private LinearLayout inputIndicator;
    private String password;
    private BaseLockView listener;
    private Drawable normalDrawable, selectedDrawable;

    private boolean vibrateEnabled = true;

    public PasswordPage(Context context, BaseLockView l) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_iseven_page_password, this);
        listener = l;
        findViews();
        // Draws four empty dots before any key arrives.
        resetInput();
        setupListeners();
    }

    private void findViews() {
        tipsText = (TextView) findViewById(R.id.curr_tips);
        inputIndicator = (LinearLayout) findViewById(R.id.password_key_index);
        passwordView = (PasswordView) findViewById(R.id.password_view);
    }

    private void resetInput() {
        setInputCount(0);
    }

    private void setupListeners() {
        View cancelView = findViewById(R.id.page_code_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.reset();
            }
        });

        passwordView.setKeyInputListener(new PasswordView.KeyInputListener() {
            // Digits typed so far; this string lives in the listener and is emptied after every
            // fourth character, whatever the outcome.
            String input = "";

            @Override
            public int onKeyInput(int key) {
                // Concatenation appends the key's decimal text, so keys 1, 2, 3, 4 build "1234"; a
                // key of 10 or more would add two characters.
                input += key;
                setInputCount(input.length());
                if (input.length() == 4) {
                    // Compared with equals, so only a stored password of exactly this text
                    // matches; a password of any length but four can never be entered.
                    if (input.equals(password))
                        listener.dismiss();
                    else {
                        showError();
                        setInputCount(0);
                    }
                    input = "";
                }
                return 0;
            }

        });
    }

    public void setKeyboardNumDrawableArr(Drawable[] arr) {
        passwordView.setKeyboardNumDrawableArr(arr);
    }

    public void setPassword(String password, boolean vibrateEnabled) {
        this.password = password;
        this.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Shakes the dot row and, if setPassword enabled it, vibrates for 200 ms.
     */
    public void showError() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.input_error_anim);
        inputIndicator.startAnimation(shake);
        if (vibrateEnabled)
            LockScreenHelper.vibrate(getContext(), 200);
    }

    /**
     * Rebuilds the whole row on every call: four 17 dp dots, each but the last with a 30 dp right
     * margin. The first count dots are selected; for example, count 2 selects dots 0 and 1,
     * leaving count at 0 so dots 2 and 3 are drawn normal.
     */
    private void setInputCount(int count) {
        inputIndicator.removeAllViews();

        int indexDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
        int indexMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        for (int i = 0; i < 4; i++) {
            if (count > 0 && i < 4) {// selected image
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indexDiameter, indexDiameter);
                if (i < 3) {
                    layoutParams.rightMargin = indexMargin;
                }
                // Custom drawables are used only when normalDrawable is non-null; otherwise the
                // built-in resources are drawn.
                if(normalDrawable != null) {
                    imageView.setImageDrawable(selectedDrawable);
                }
                else {
                    imageView.setImageResource(R.drawable.password_input_index_point_selected);
                }
                inputIndicator.addView(imageView, layoutParams);
                --count;
                continue;
            }

            if (i < 4) {// normal image
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indexDiameter, indexDiameter);
                if (i < 3) {
                    layoutParams.rightMargin = indexMargin;
                }
                if(normalDrawable != null) {
                    imageView.setImageDrawable(normalDrawable);
                }
                else {
                    imageView.setImageResource(R.drawable.password_input_index_point_normal);
                }
                inputIndicator.addView(imageView, layoutParams);
                --count;
            }
        }
    }
}
