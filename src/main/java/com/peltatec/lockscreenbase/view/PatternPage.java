/*
 * Shows the pattern unlock page. When PatternView reports a finished path, the point indices are
 * joined into a string and compared with the stored password. A match calls dismiss on the owning
 * lock view. A mismatch shows the tip text, shakes the pattern, vibrates and clears the path, and
 * the cancel button calls reset on the lock view.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

import java.util.Iterator;
import java.util.Queue;

public class PatternPage extends RelativeLayout implements View.OnClickListener, PatternView.PointPathListener {

    private TextView tipsText;
    private PatternView patternView;
    private String password;
    private BaseLockView listener;

    private boolean vibrateEnabled = true;

    public PatternPage(Context context, BaseLockView l) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_iseven_page_pattern, this);
        listener = l;
        findViews();
        setupListeners();
    }

    private void findViews() {
        patternView = (PatternView) findViewById(R.id.page_pattern_view);
        tipsText = (TextView) findViewById(R.id.page_pattern_tips);
    }

    private void setupListeners() {
        View cancelView = findViewById(R.id.page_pattern_cancel);
        cancelView.setOnClickListener(this);
        patternView.setPointPathListener(this);

    }

    public void setPassword(String password, boolean vibrateEnabled) {
        this.password = password;
        this.vibrateEnabled = vibrateEnabled;
    }

    public void showError() {
        tipsText.setVisibility(View.VISIBLE);
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.input_error_anim);
        patternView.startAnimation(shake);
        // The 200 ms vibration follows the flag last passed to setPassword.
        if (vibrateEnabled)
            LockScreenHelper.vibrate(getContext(), 200);
    }

    public void resetPattern() {
        patternView.resetPath(this);
        patternView.invalidate();
        patternView.clearPoints();
    }

    @Override
    public boolean onPatternFinished(Queue<Integer> q) {
        // Each index is appended via toString in queue order, so [0, 1, 2, 5] becomes "0125"; the
        // iterator reads without removing anything from the queue.
        String pattern = "";
        Iterator<Integer> it = q.iterator();
        while (it.hasNext()) {
            pattern += it.next().toString();
        }
        if (pattern.equals(password))
            listener.dismiss();
        else {
            showError();
            resetPattern();
        }
        // Returns false whatever the outcome.
        return false;
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        // Only the cancel view is registered with this listener, and only its id triggers reset.
        if (id == R.id.page_pattern_cancel)
            listener.reset();
    }

}
