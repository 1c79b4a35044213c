/*
 * Lock screen built on a two-page ViewPager over a live wallpaper. Page 1 is the calendar page,
 * and page 0 is the password page, the pattern page or a blank view, depending on which secret
 * bind supplied. Touches on the pager are also forwarded to the wallpaper. An upward drag on the
 * calendar page's camera button scrolls lockLayout through onSwipeProgress. Past nine tenths of
 * the height it switches to page 0 and marks swipeDone, so that a later dismiss opens the camera.
 * A shorter drag bounces back through bounceLayout in resetSwipe. dismiss detaches or finishes the
 * host and plays the enabled sound and vibration. reset clears the swipe state and returns to page
 * 1.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peltatec.appuilib.theme.CanvasLayer;
import com.peltatec.appuilib.util.Callbacks.Supplier;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

import java.util.Queue;

/**
 * Lock screen with a ViewPager holding the unlock page and a calendar page
 * over the wallpaper.
 */
public class ViewPagerLockView extends BaseLockView implements PatternView.PointPathListener {


    /**
     * scrollOffset holds the last reported drag distance for the bounce. pageTriggered blocks
     * further swipe updates once the threshold is crossed. swipeDone marks a completed swipe, for
     * dismiss and resetSwipe.
     */
    private int scrollOffset = 0;
    private boolean pageTriggered = false;
    private boolean swipeDone = false;

    private boolean playSoundOnExit = true;
    private boolean vibrateOnExit   = true;

    private PasswordPage primaryPage;
    private PatternPage secondaryPage;
    private CalendarPageView calendarPage;

    /**
     * Wallpaper shown behind the pages
     */
    private WallpaperImageView wallpaperPreview;
    private ViewPager          viewPager;
    private RelativeLayout     lockLayout;

    public ViewPagerLockView(Context context) {
        super(context);
        initView(null);
    }

    @Override
    public void onPause() {
        wallpaperPreview.onPause();
    }

    @Override
    public void onResume() {
        wallpaperPreview.onResume();
    }

    @Override
    public void onDestroy() {
        calendarPage.stopTimeUpdates();
        wallpaperPreview.onDestroy();
    }

    private void initView(AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_iseven_lock_view, this);
        viewPager = (ViewPager) findViewById(R.id.lock_viewpager);
        lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);

        // Returning false lets the ViewPager still handle the same event after the wallpaper has
        // seen it.
        viewPager.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                wallpaperPreview.onTouchEvent(event);
                return false;
            }
        });
        wallpaperPreview = (WallpaperImageView) findViewById(R.id.wallpaper_preview);

        // The adapter hands out primaryPage, secondaryPage and calendarPage from instantiateItem,
        // which are created just below.
        viewPager.setAdapter(new LockPagerAdapter());

        primaryPage = new PasswordPage(getContext(), this);
        secondaryPage = new PatternPage(getContext(), this);
        calendarPage = new CalendarPageView(getContext(), this);

        // This runs before the page-change listener is set, so starting on the calendar page does
        // not trigger that listener.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // With no passcode and no pattern, selecting any page, for example by swiping to
                // page 0, unlocks at once.
                if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText))//两个页面都没有值；那这个view就没有展示的必要了，退出view
                    dismiss();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The secrets are stored before the pages get them, because the adapter and showInfoPage read
     * primaryText and secondaryText. The vibrate flag goes to both unlock pages as well.
     */
    @Override
    public void bind(CanvasLayer layer, int timeColor, int timeSliderColor, String timeSliderChar, final String passcode, final String pattern, int timeFormat, boolean playSoundOnExit, boolean vibrateOnExit) {


        primaryText = passcode;
        secondaryText = pattern;
        this.playSoundOnExit = playSoundOnExit;
        this.vibrateOnExit = vibrateOnExit;

        calendarPage.applyTheme(timeColor, timeSliderColor, timeSliderChar, timeFormat);
        secondaryPage.setPassword(pattern, vibrateOnExit);
        primaryPage.setPassword(passcode, vibrateOnExit);

        wallpaperPreview.setLiveTheme(layer);

    }

    public void setKeyboardNumDrawableArr(Drawable[] arr) {
        primaryPage.setKeyboardNumDrawableArr(arr);
    }

    public void setCurrentPage(int index) {

        viewPager.setCurrentItem(index);
    }

    /**
     * The lock manager takes precedence over the activity, and when neither is set nothing is
     * closed. Sound and vibration still follow their flags.
     */
    @Override
    public void dismiss() {
        if (lockManager != null) {
            lockManager.detach();
        } else if (hostActivity != null) {
            hostActivity.finish();
        }
        if (playSoundOnExit) {
            LockScreenHelper.playUnlockSound(getContext());
        }

        if (vibrateOnExit) {
            LockScreenHelper.vibrate(getContext(), 30);
        }

        // swipeDone is set only by the full camera-button swipe, so only that path opens the
        // camera.
        if (swipeDone) {
            LockScreenHelper.openCamera(getContext());
        }
    }

    @Override
    public boolean onPatternFinished(Queue<Integer> results) {
        return false;
    }

    /**
     * Returns to the calendar page and clears both swipe flags, so the next camera swipe is
     * handled again and a later dismiss does not open the camera.
     */
    @Override
    public void reset() {
        setCurrentPage(1);
        swipeDone = false;
        pageTriggered = false;
        lockLayout.scrollTo(0, 0);
    }

    /**
     * Page 0 already holds whichever unlock page the adapter chose, so both non-empty cases select
     * it.
     */
    @Override
    public void showInfoPage() {

        if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText)) {
            dismiss();
        } else if (!TextUtils.isEmpty(primaryText)) {

            setCurrentPage(0);
        } else if (!TextUtils.isEmpty(secondaryText)) {
            setCurrentPage(0);
        }
    }

    @Override
    public void onSwipeProgress(int moveUp) {

        // After the threshold is crossed, later MOVE events of the same or later gestures are
        // ignored until reset.
        if (pageTriggered) return;

        scrollOffset = moveUp;

        super.onSwipeProgress(moveUp);
        lockLayout.scrollTo(0, moveUp);
        // Integer arithmetic: with a 1920 px tall view the limit is 1920 * 9 / 10 = 1728, so a
        // drag of 1729 px or more triggers.
        if (moveUp > getMeasuredHeight() * 9 / 10) {
            pageTriggered = true;
            swipeDone = true;
            showInfoPage();

            // With no secret, showInfoPage has already dismissed, and the layout is left scrolled.
            if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText)) {

            } else {
                // Reset position
                lockLayout.scrollTo(0, 0);

                LockScreenHelper.vibrate(getContext(), 50);
            }
        }
    }

    @Override
    public void resetSwipe() {
        super.resetSwipe();

        lockLayout.scrollTo(0, 0);
        // The layout is scrolled back to 0 and then animated from -scrollOffset, so it starts
        // drawn where the finger left it. A completed swipe skips the bounce.
        final int finalOffset = -scrollOffset;

        if (swipeDone) {

        } else {
            bounceLayout(lockLayout, finalOffset, new Supplier<Void>() {

                @Override
                public Void get() {
                    // Cleared only after the last bounce step ends.
                    scrollOffset = 0;
                    return null;
                }
            });
        }
    }

    class LockPagerAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged, so
         * instantiateItem runs again and rereads the secrets.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view serves as its own key object, as instantiateItem returns it.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = null;

            // The passcode page wins over the pattern page. A blank View fills the slot when
            // neither secret is set.
            if (position == 0) {
                if (!TextUtils.isEmpty(primaryText)) {//如果primaryText有值；就显示primary页面；
                    page = primaryPage;
                } else if (!TextUtils.isEmpty(secondaryText)) {//否则如果secondaryText有值，就显示secondary界面
                    page = secondaryPage;
                } else {
                    page = new View(getContext());
                }
            } else {
                page = calendarPage;
            }

            if (container != null) container.addView(page);

            return page;
        }

    }
}
