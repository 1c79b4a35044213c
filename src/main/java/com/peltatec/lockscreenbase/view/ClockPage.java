/*
 * A lock-screen page shows hour, minute, weekday and month-day in a font loaded from assets. The
 * constructor registers a broadcast receiver that refreshes the labels on time ticks and on time,
 * timezone and locale changes, and the owner must later call unregisterTimeReceiver. Dragging the
 * page up scrolls and fades it; past a quarter of its height it hides itself and asks the parent
 * lock view for its info page. Dragging the camera button reports the upward distance to the
 * parent as swipe progress and asks the parent to reset shortly after release.
 */
package com.peltatec.lockscreenbase.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

public class ClockPage extends RelativeLayout {

    private TextView hourText;
    private TextView minuteText;
    private TextView weekText;
    private TextView monthText;
    /**
     * Passed to LockScreenHelper.formatHour on every refresh and replaced through setTextColors.
     */
    private int hourFormat = 1;
    private BaseLockView parentPage;

    /**
     * Any of the four registered actions rebuilds all four labels from the current clock.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public ClockPage(Context context, BaseLockView parentPage) {
        super(context);
        this.parentPage = parentPage;
        LayoutInflater.from(context).inflate(R.layout.layout_ihw_page_slide, this);
        // Runs after inflation because findViewById needs the inflated children, and before
        // updateTime, which writes to the bound labels.
        this.bindViews();
        this.updateTime();
        this.registerTimeReceiver();
        this.setOnTouchListener(touchListener);
        // Dragging the camera button up swipes the whole lock view
        this.findViewById(R.id.btn_camera).setOnTouchListener(new OnTouchListener() {
            // Raw screen Y at touch-down, so the distance is measured on screen rather than inside
            // the small button.
            int startRawY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    startRawY = (int) event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Upward drag is positive: starting at raw Y 800 and moving to 500 gives -(500
                    // - 800) = 300. Dragging down gives a negative value, which is sent as 0.
                    int newScrollOffset = -(((int) event.getRawY()) - startRawY);
                    ClockPage.this.parentPage.onSwipeProgress(newScrollOffset < 0 ? 0 : newScrollOffset);
                } else {
                    // Up, cancel and any other action end the drag, and the parent's reset runs
                    // 100 ms later on its message queue.
                    ClockPage.this.parentPage.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ClockPage.this.parentPage.resetSwipe();
                        }
                    }, 100);
                }

                // Consuming every event keeps the following move and up events coming to this
                // listener.
                return true;
            }
        });
    }

    private void bindViews() {
        this.hourText = (TextView) this.findViewById(R.id.lock_time_hour);
        this.minuteText = (TextView) this.findViewById(R.id.lock_time_min);
        this.weekText = (TextView) this.findViewById(R.id.lock_week);
        this.monthText = (TextView) this.findViewById(R.id.lock_month);
        // Runs after all four labels are found, since setFontType sets the typeface on each of
        // them.
        this.setFontType("font.ttf");
    }

    private void updateTime() {
        String hourFormatted = LockScreenHelper.formatHour(hourFormat);
        String minuteFormatted = getTimeMin();
        String monthFormatted = formatDate(getContext());
        String weekFormatted = LockScreenHelper.getWeekdayName(getContext());

        hourText.setText(hourFormatted);
        minuteText.setText(minuteFormatted);
        // The weekday label ends with a comma and two spaces before the month label's text.
        weekText.setText(weekFormatted + ",  ");
        monthText.setText(monthFormatted);
    }

    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
    }

    @Override
    @SuppressLint("NewApi")
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each time the page is shown again, a partial or finished slide is undone: scroll, touch
        // listener (removed when a slide completes) and alpha.
        if (visibility == View.VISIBLE) {
            scrollTo(0, 0);
            this.setOnTouchListener(touchListener);
            // View.setAlpha exists only from Honeycomb, hence the check and the NewApi
            // suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setAlpha(1.0f);
            }
        }
    }

    public void setTextColors(int timeColor, int tipsColor, String tipsText, int hourFormat) {
        // Stored before updateTime, so a new hour format shows at once along with the new colour.
        this.hourFormat = hourFormat;

        hourText.setTextColor(timeColor);
        minuteText.setTextColor(timeColor);
        weekText.setTextColor(timeColor);
        monthText.setTextColor(timeColor);

        updateTime();
    }

    public static String getTimeMin() {
        Time t = new Time();
        t.setToNow();
        // Pads single-digit minutes with a zero, so minute 7 gives " 07" and 42 gives " 42". The
        // leading space is part of the result.
        return " " + (t.minute < 10 ? "0" + t.minute : t.minute);
    }

    public static String formatDate(Context context) {
        String[] month = context.getResources().getStringArray(R.array.arr_month_without_space);
        Time t = new Time();
        t.setToNow();
        // Time.month is zero-based and indexes the array directly: January 5 gives element 0, two
        // spaces, then 5.
        return month[t.month] + "  " + t.monthDay;
    }

    public void unregisterTimeReceiver() {
        // Pairs with the registration in the constructor. A second call makes
        // Context.unregisterReceiver throw IllegalArgumentException.
        getContext().unregisterReceiver(timeReceiver);
    }

    // Sliding the page up by a quarter of its height reveals the info page
    private OnTouchListener touchListener = new OnTouchListener() {
        int startY = 0;
        int maxSlideDistance = 0;

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                startY = (int)event.getY();
                // The threshold is fixed for each gesture at a quarter of the measured height, so
                // a 1200-pixel page gives 300.
                maxSlideDistance = ClockPage.this.getMeasuredHeight() / 4;
            } else if (action == MotionEvent.ACTION_MOVE) {
                int y = (int)event.getY();
                // With startY 900 and y 750, dY is 150, so the content scrolls up 150 and alpha
                // becomes 1 - 150/300 = 0.5.
                int dY = -(y - startY);
                ClockPage.this.scrollTo(0, dY < 0 ? 0 : dY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClockPage.this.setAlpha(1.0f - (float) (startY - y) / maxSlideDistance);
                }

                // Past the threshold the listener is removed so the rest of the gesture does
                // nothing. setVisibility(VISIBLE) puts it back.
                if (startY - y > maxSlideDistance) {
                    ClockPage.this.setOnTouchListener(null);
                    ClockPage.this.setVisibility(View.GONE);
                    ClockPage.this.parentPage.showInfoPage();
                }
            } else {
                // Releasing before the threshold snaps the page back and restores full opacity.
                ClockPage.this.scrollTo(0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClockPage.this.setAlpha(1.0f);
                }
            }

            return true;
        }
    };

    public void setFontType(String fontFile) {
        // One Typeface created from the app's assets is shared by all four labels.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), fontFile);
        hourText.setTypeface(typeFace);
        minuteText.setTypeface(typeFace);
        weekText.setTypeface(typeFace);
        monthText.setTypeface(typeFace);
    }
}
