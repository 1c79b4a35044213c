/*
 * Shows the hour, minutes, weekday, date and one random quote on a page placed over a lock view,
 * and keeps the time current through a broadcast receiver. Two gestures report back to the host
 * page. Dragging the whole page downward moves it and fades it, and once the drag passes a quarter
 * of the page's height the host's showInfoPage is called. Dragging the camera button upward feeds
 * the host's onSwipeProgress and, on release, resetSwipe. Once the page-drag gesture fires, its
 * listener is removed. Making the page VISIBLE again through setVisibility puts the listener back
 * and restores scroll and alpha. stopTimeUpdates unregisters the receiver.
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

import java.util.Random;

/**
 * A lock page which depicts the current date/time and a random quote
 * 
 * 第一个界面，时钟页面上滑后显示更多information
 */
public class ClockPageView extends RelativeLayout {

    private TextView hourView;
    private TextView minuteView;
    private TextView weekView;
    private TextView monthView;
    private TextView wordsView;
    private View cameraButton;

    /**
     * 0 gives 12-hour output, and any other value gives 24-hour output (see
     * LockScreenHelper.formatHour).
     */
    private int hourMode = 1;

    /**
     * Listener for time changes, so the UI can be updated
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    private BaseLockView hostPage;
    /**
     * initViews picks one entry at random, once per construction. The quote does not change on
     * later time updates.
     */
    private final static String quotes[] = {
            "I just want to be free in my world.",
            "I need your warmth to start my day.",
            "Don't\u00a0give\u00a0up.\u00a0Fight\u00a0for\u00a0what\u00a0you\u00a0love.",
            "A dream is a wish your heart makes.",
            "Distance makes the hearts grow fonder.",
            "A heart that loves is always young.",
            "Stay hungry stay foolish.",
            "Brief is life, but love is long. ",
            "My heart is with you.",
            "Love is a light that never dims.",
            "All covet, all lose.",
            "It is never too late to fall in love.",
            "A word spoken is past recalling.",
            "Better late than never.",
            "Constant dripping wears away a stone.",
            "Doing is better than saying.",
            "Do well and have well.",
            "He knows most who speaks least.",
            "It is hard to please all.",
            "It is never too old to learn.",
            "Judge not from appearances.",
            "Knowledge is power.",
            "Never say die.",
            "No cross, no crown."
    };
    public ClockPageView(Context context, BaseLockView pager) {
        super(context);
        hostPage = pager;
        LayoutInflater.from(context).inflate(R.layout.layout_ileftdown_page_slide, this);
        initViews();
        updateTime();
        registerTimeReceiver();
        // The page-drag listener is attached here, and setVisibility(VISIBLE) attaches it again
        // after a triggered gesture removed it.
        setOnTouchListener(swipeListener);

        // Must run after initViews, because it sets the typeface on views that initViews looks up.
        setFontType("font.ttf");
    }

    private void initViews() {
        cameraButton = findViewById(R.id.btn_camera);
        hourView = (TextView) findViewById(R.id.lock_time_hour);
        minuteView = (TextView) findViewById(R.id.lock_time_min);
        weekView = (TextView) findViewById(R.id.lock_week);
        monthView = (TextView) findViewById(R.id.lock_month);
        wordsView = (TextView) findViewById(R.id.lock_words);
        Random random = new Random();
        // nextInt(quotes.length) yields an index from 0 to length - 1, so any entry of the array
        // can be shown.
        wordsView.setText(quotes[random.nextInt(quotes.length)]);
        // Same handling as in CalendarPageView: an upward drag in raw screen pixels, clamped to 0
        // or more, goes to the host's onSwipeProgress. Any other action schedules resetSwipe 100
        // ms later.
        cameraButton.setOnTouchListener(new View.OnTouchListener() {

            int startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {

                    startY = (int) event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {

                    int moveUp = (int) event.getRawY() - startY;
                    moveUp = -moveUp;

                    moveUp = moveUp < 0 ? 0 : moveUp;

                    hostPage.onSwipeProgress(moveUp);
                } else {

                    hostPage.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            hostPage.resetSwipe();
                        }
                    }, 100);
                    
                }
                return true;
            }
        });

    }
    public void setFontType(String type){
        // The name is an asset path. Typeface.createFromAsset throws a RuntimeException if the
        // asset cannot be loaded, so a bad name fails here.
        Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),type);//根据路径得到Typeface
        hourView.setTypeface(typeface);
        minuteView.setTypeface(typeface);
        weekView.setTypeface(typeface);
        monthView.setTypeface(typeface);
        wordsView.setTypeface(typeface);
    }
    /**
     * Refresh the appropriate TextViews to account for the current time
     */
    private void updateTime() {

        String timeHour = LockScreenHelper.formatHour(hourMode);
        String timeMin = getTimeMin();
        String timeDate = formatDate(getContext());
        String weekName = LockScreenHelper.getWeekdayName(getContext());
        hourView.setText(timeHour);
        minuteView.setText(timeMin);
        // The trailing comma and spaces let the weekday text run into the month view's date.
        weekView.setText(weekName + ",  ");
        monthView.setText(timeDate);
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
     * startY and threshold are kept between events of one gesture. They are reset on each
     * ACTION_DOWN.
     */
    private View.OnTouchListener swipeListener = new View.OnTouchListener() {

        int startY    = 0;
        int threshold = 0;

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //点击、位置改变的触摸屏事件
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {//用户按下动作

                startY = (int) event.getY();
                // The trigger distance is a quarter of the page's measured height. For example, a
                // 2000 px page triggers after a drag of more than 500 px.
                threshold = getMeasuredHeight() / 4;
            } else if (action == MotionEvent.ACTION_MOVE) {//用户手指在屏幕上移动的动作

                int currentY = (int) event.getY();

                // Only downward drags move the page. Example: start 300 and current 550 give -250,
                // so scrollTo(0, -250) shifts the content 250 px down under the finger. An upward
                // drag is clamped to 0.
                int moveUp  = currentY - startY;
                    moveUp = -moveUp;

                    moveUp =moveUp > 0 ? 0 : moveUp;

                // Alpha falls as the drag grows. For example, 250 px against a 500 px threshold
                // gives 0.5. An upward drag gives a value above 1, such as 1.2 for 100 px.
                float percent = 1 - (float) (currentY - startY) / threshold;

                scrollTo(0, moveUp);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setAlpha(percent);
                }

                // Removing the listener first stops later MOVE events from calling showInfoPage
                // again in the same gesture.
                if (currentY - startY > threshold) {
                    setOnTouchListener(null);
                    hostPage.showInfoPage();
                }
            } else {

                // On UP, CANCEL or any other action, the page snaps back and becomes fully opaque
                // again.
                scrollTo(0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setAlpha(1f);
                }
            }
            return true;
        }
    };

    /**
     * The hour mode is stored before updateTime, so the hour is reformatted with it right away.
     */
    public void applyTheme(int timeColor, int timeSliderColor, String timeSliderChar,int timeFormat) {
        hourMode = timeFormat;
        hourView.setTextColor(timeColor);
        minuteView.setTextColor(timeColor);
        weekView.setTextColor(timeColor);
        monthView.setTextColor(timeColor);
        updateTime();
    }

    public static String getTimeMin() {
        Time time = new Time();
        time.setToNow();
        int minute = time.minute;
        // Pads single digits. For example, minute 7 becomes "07" and 42 stays "42".
        return minute < 10 ? "0" + minute : minute + "";
    }

    @Override
    @SuppressLint("NewApi")
    public void setVisibility(int vis) {
        super.setVisibility(vis);

        // Only becoming VISIBLE restores the page. Hiding it leaves scroll, alpha and the listener
        // as they were.
        if (vis == View.VISIBLE) {
            scrollTo(0, 0);
            setOnTouchListener(swipeListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setAlpha(1f);
            }
        }
    }

    /**
     * time.month runs 0 to 11 and indexes the resource array, so the array needs at least twelve
     * entries. For example, March 5 becomes monthStr[2] + "  5".
     */
    public static String formatDate(Context context) {
        String[] monthStr = context.getResources()
                .getStringArray(R.array.arr_month_without_space);

        Time time = new Time();
        time.setToNow();
        String monthMsg = monthStr[time.month] + "  ";
              monthMsg = monthMsg + time.monthDay;

        return monthMsg;
    }

    /**
     * Must be called only once, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void stopTimeUpdates() {
        getContext().unregisterReceiver(timeReceiver);
    }
}
