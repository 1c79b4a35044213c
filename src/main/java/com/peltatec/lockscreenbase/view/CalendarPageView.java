/*
 * Shows the current time, weekday and date, with a sliding hint text, on a page that a lock view
 * hosts. A broadcast receiver registered in the constructor refreshes the texts on every minute
 * tick and on time, timezone or locale changes. An upward drag on the camera button is turned into
 * a non-negative distance and passed to the host's onSwipeProgress, and the host's resetSwipe is
 * scheduled when the gesture ends. The owner must call stopTimeUpdates to unregister the receiver
 * and stop the slider animation.
 */
package com.peltatec.lockscreenbase.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

import java.util.Calendar;

/**
 * A lock page which depicts the current time, weekday and date
 * together with a sliding hint text.
 */
public class CalendarPageView extends RelativeLayout {

    private TextView           timeView;
    private TextView           weekView;
    private TextView           monthView;

    private ISevenSlideTextView slideTextView;


    private Calendar calendar;
    /**
     * Passed to LockScreenHelper.formatHourMinute on each refresh. applyTheme replaces it.
     */
    private int      timeFormat = 1;


    /**
     * Listener for time changes, so the UI can be updated
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received action ends in updateTexts. A timezone change also rebuilds the
            // calendar field first.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                calendar = Calendar.getInstance();
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {

            }
            updateTexts();
        }
    };
    private BaseLockView hostPage;

    /**
     * The order matters: the layout is inflated before initViews looks up its children, and the
     * views exist before updateTexts writes to them. Registering here puts the owner under a duty
     * to call stopTimeUpdates later.
     */
    public CalendarPageView(Context context, BaseLockView pager) {
        super(context);
        hostPage = pager;
        LayoutInflater.from(context).inflate(R.layout.layout_ilf_page_slide, this);
        initViews();
        updateTexts();
        registerTimeReceiver();

        findViewById(R.id.btn_camera).setOnTouchListener(new View.OnTouchListener() {

            int startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {

                    // Raw screen coordinates are used, so the distance stays correct even if the
                    // button itself moves while the layout scrolls.
                    startY = (int) event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {

                    // Flips the sign so an upward drag counts as positive, then clamps downward
                    // drags to 0. Example: down at y=1500 and move to y=1200 gives 300.
                    int moveUp = (int) event.getRawY() - startY;
                    moveUp = -moveUp;

                    moveUp = moveUp < 0 ? 0 : moveUp;

                    hostPage.onSwipeProgress(moveUp);
                } else {

                    // Any action other than DOWN or MOVE, such as UP or CANCEL, schedules the
                    // host's swipe reset 100 ms later.
                    hostPage.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            hostPage.resetSwipe();
                        }
                    }, 100);
                    
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });

    }

    private void initViews() {
        timeView = (TextView) findViewById(R.id.lock_time);
        weekView = (TextView) findViewById(R.id.lock_week);
        monthView = (TextView) findViewById(R.id.lock_month);


        slideTextView = (ISevenSlideTextView) findViewById(R.id.slide_text_view);
    }

    /**
     * Refresh the appropriate TextViews to account for the current time
     */
    private void updateTexts() {

        String timeStr = LockScreenHelper.formatHourMinute(timeFormat);
        String monthStr = LockScreenHelper.formatMonthDay(getContext());
        String dayStr = LockScreenHelper.getWeekdayName(getContext());
        timeView.setText(timeStr);
        weekView.setText(dayStr);
        monthView.setText(monthStr);
    }

    private void registerTimeReceiver() {
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        getContext().registerReceiver(timeReceiver, timeFilter);
    }


    /**
     * The new format is stored before updateTexts, so the time is reformatted with it right away.
     */
    public void applyTheme(int timeColor, int timeSliderColor, String timeSliderChar, int timeFormat) {
        this.timeFormat = timeFormat;
        slideTextView.setTextAndColor(timeSliderChar, timeSliderColor);
        timeView.setTextColor(timeColor);
        weekView.setTextColor(timeColor);
        monthView.setTextColor(timeColor);
        updateTexts();
    }

    /**
     * Must be called only once per registration, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void stopTimeUpdates() {
        getContext().unregisterReceiver(timeReceiver);

        slideTextView.stopAnimation();
    }
}
