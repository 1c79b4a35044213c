/*
 * Shows the clock page: hour, minute, weekday and date, formatted by LockScreenHelper. A broadcast
 * receiver refreshes them on every minute tick and on time, time zone or locale changes. The
 * receiver is registered in the constructor and removed in onDetached, which the owning
 * IsevenLockView calls from onDestroy. Drags on the camera button become upward swipe progress on
 * that lock view, and releasing schedules its resetSwipe.
 */
package com.peltatec.lockscreenbase.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

import java.util.Calendar;

public class SlidePage extends RelativeLayout {
    // 时间小部件
    TextView hourText, minuteText;
    TextView dateText;
    TextView weekText;
    ISevenSlideTextView slideTextView;
    IsevenLockView container;
    Calendar calendar;
    private int timeStyle = 1;


    public SlidePage(Context context, IsevenLockView lockScreenView) {
        super(context);
        container = lockScreenView;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_iseven_iphone_page_slide, this);

        findViews();
        // Fills the text now, since the first minute tick may be up to a minute away.
        updateTime();
        registerTimeReceiver();

        // 底部摄像头触摸响应
        View cameraView = findViewById(R.id.btn_camera);
        cameraView.setOnTouchListener(new OnTouchListener() {
            // Raw screen Y of the last ACTION_DOWN, so distance is measured from where the finger
            // landed.
            int startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    startY = (int) event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Upward drags give a negative dis; for example, down at 1500 and move to 1200
                    // gives -300, sent as 300. Downward drags are clamped to 0.
                    int dis = (int) event.getRawY() - startY;
                    int distance = -dis;
                    container.onSwipeProgress(distance < 0 ? 0 : distance);
                } else {
                    // Any other action, such as up or cancel, asks the lock view to bounce back
                    // 100 ms later.
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            container.resetSwipe();
                        }
                    }, 100);

                }
                // Consumes the down event so the button keeps receiving the move events.
                return true;
            }
        });
    }

    public void applyTheme(int timeColor, int tipsColor, String tipsText, int timeStyle) {
        // Stores the style before updateTime so the hour is formatted with it at once.
        this.timeStyle = timeStyle;
        slideTextView.setTextAndColor(tipsText, tipsColor);

        hourText.setTextColor(timeColor);
        minuteText.setTextColor(timeColor);
        weekText.setTextColor(timeColor);
        dateText.setTextColor(timeColor);
        updateTime();
    }

    private void findViews() {
        hourText = (TextView) findViewById(R.id.keyguard_time_hour);
        minuteText = (TextView) findViewById(R.id.keyguard_time_minute);

        dateText = (TextView) findViewById(R.id.keyguard_date);
        weekText = (TextView) findViewById(R.id.keyguard_week);
        slideTextView = (ISevenSlideTextView) findViewById(R.id.slide_text_view);

        // Loads font.ttf from the app assets; Typeface.createFromAsset throws if the asset cannot
        // be found, and each applyFont call loads it again.
        setFontType("font.ttf");
    }

    /**
     * 根据系统时间来更新显示的时间
     */
    private void updateTime() {
        final String hour = LockScreenHelper.formatHour(timeStyle);
        final String minute = LockScreenHelper.formatMinute();
        final String date = LockScreenHelper.formatShortDate(getContext());
        final String week = LockScreenHelper.getWeekdayName(getContext()) + ", ";

        hourText.setText(hour);
        minuteText.setText(minute);
        weekText.setText(week);
        dateText.setText(date);
    }

    private void registerTimeReceiver() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_TIME_TICK);// 每分钟变化
        ifilter.addAction(Intent.ACTION_TIME_CHANGED);// 时间改变
        ifilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);// 时区改变
        ifilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(timeReceiver, ifilter);
    }

    /**
     * Field initializers run before the constructor body, so this receiver exists by the time
     * registerTimeReceiver uses it.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                calendar = Calendar.getInstance();
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {

            }
            // Every received action ends in a text refresh.
            updateTime();
        }
    };

    public void setFontType(String type) {
        applyFont(hourText, type);
        applyFont(minuteText, type);
        applyFont(dateText, type);
        applyFont(weekText, type);
    }

    private void applyFont(TextView tv, String type) {
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), type);
        tv.setTypeface(tf);
    }

    public void onDetached() {
        // Must run only once per page, since unregistering a receiver that is no longer registered
        // throws IllegalArgumentException.
        getContext().unregisterReceiver(timeReceiver);
        slideTextView.stopAnimation();
    }
}
