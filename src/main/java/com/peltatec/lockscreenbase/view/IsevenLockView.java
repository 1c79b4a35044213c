/*
 * Hosts a two-page lock screen in a ViewPager. Page 1 is the clock and slide page. Page 0 is the
 * numeric password page, the pattern page or a blank view, depending on which secret text is set.
 * Upward drags from the slide page's camera button arrive in onSwipeProgress, which scrolls the
 * content and, past 90% of the height, turns to page 0, or unlocks at once when no secret exists.
 * bind hands the secrets and theme to the pages, which call dismiss on success and reset on
 * cancel.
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
import com.peltatec.appuilib.util.Callbacks;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

import java.util.Queue;

public class IsevenLockView extends BaseLockView implements PatternView.PointPathListener {

    private ViewPager viewPager;
    private PasswordPage passwordPage;
    private PatternPage patternPage;
    private SlidePage slidePage;
    private RelativeLayout contentLayout;

    private WallpaperImageView wallpaperView;

    /**
     * Both default to true until bind overwrites them; dismiss reads them to choose the unlock
     * sound and a 30 ms vibration.
     */
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;

    public IsevenLockView(Context context) {
        super(context);
        initViews(null);
    }

    @Override
    public void onPause() {
        wallpaperView.onPause();
    }

    @Override
    public void onResume() {
        wallpaperView.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters the slide page's time receiver, so this must run once per instance; a second
        // Context.unregisterReceiver on the same receiver throws IllegalArgumentException.
        slidePage.onDetached();
        wallpaperView.onDestroy();
    }

    private void initViews(AttributeSet attrs) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_iseven_lock_view, this);

        viewPager = (ViewPager) findViewById(R.id.lock_viewpager);
        contentLayout = (RelativeLayout) findViewById(R.id.lock_layout);

        // Forwards every pager touch to the wallpaper view and returns false so the ViewPager
        // still handles the swipe. wallpaperView is assigned below, which works because it is only
        // read when a touch arrives.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wallpaperView.onTouchEvent(event);
                return false;
            }
        });

        wallpaperView = (WallpaperImageView) findViewById(R.id.wallpaper_preview);
        PageAdapter adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        // instantiateItem returns these page fields, so they must be set before the pager lays out
        // and asks for its pages.
        passwordPage = new PasswordPage(getContext(), this);
        patternPage = new PatternPage(getContext(), this);
        slidePage = new SlidePage(getContext(), this);
        viewPager.setCurrentItem(1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // With no password and no pattern, page 0 is a blank view, so any page change
                // unlocks.
                if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText)) {
                    dismiss();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    public void bind(CanvasLayer layer, int timeColor, int tipsColor, String tipsText, String primaryText, String secondaryText,
                     int timeStyle, boolean soundEnabled, boolean vibrateEnabled) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.soundEnabled = soundEnabled;
        this.vibrateEnabled = vibrateEnabled;

        this.slidePage.applyTheme(timeColor, tipsColor, tipsText, timeStyle);
        this.patternPage.setPassword(secondaryText, vibrateEnabled);
        this.passwordPage.setPassword(primaryText, vibrateEnabled);
        this.wallpaperView.setLiveTheme(layer);
    }

    public void setFontType(String font) {
        this.slidePage.setFontType(font);
    }

    public void setKeyboardNumDrawableArr(Drawable[] drawables) {
        this.passwordPage.setKeyboardNumDrawableArr(drawables);
    }

    public void setPage(int p) {
        viewPager.setCurrentItem(p);
    }

    class PageAdapter extends PagerAdapter {

        public PageAdapter() {
        }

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
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page 0 is picked by priority: a non-empty primaryText gives the password page even
            // if a pattern is also set. For example, primaryText empty and secondaryText "0125"
            // gives the pattern page.
            View view = null;
            if (position == 0) {
                if (!TextUtils.isEmpty(primaryText))
                    view = passwordPage;
                else if (!TextUtils.isEmpty(secondaryText))
                    view = patternPage;
                else
                    view = new View(getContext());
            } else
                view = slidePage;

            if (container != null)
                container.addView(view);
            return view;
        }

    }

    @Override
    public void dismiss() {
        // Leaves the lock through the lock manager if one is set, otherwise by finishing the host
        // activity. The feedback below runs either way, and the camera opens only while visible is
        // true, as set by a swipe past the threshold.
        if (lockManager != null)
            lockManager.detach();
        else if (hostActivity != null)
            hostActivity.finish();

        if (soundEnabled)
            LockScreenHelper.playUnlockSound(getContext());
        if (vibrateEnabled)
            LockScreenHelper.vibrate(getContext(), 30);
        if (visible)
            LockScreenHelper.openCamera(getContext());
    }

    @Override
    public boolean onPatternFinished(Queue<Integer> q) {
        return false;
    }

    @Override
    public void reset() {
        setPage(1);
        visible = false;
        interactive = false;
        contentLayout.scrollTo(0, 0);
    }

    @Override
    public void showInfoPage() {
        if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText)) {
            dismiss();
        } else if (!TextUtils.isEmpty(primaryText))
            setPage(0);
        else if (!TextUtils.isEmpty(secondaryText)) {
            setPage(0);
        }
    }

    @Override
    public void onSwipeProgress(int p) {
        // Ignored after a swipe crosses the threshold, until reset clears interactive. p is the
        // upward drag in pixels, and the content scrolls up by that amount.
        if (!interactive) {
            animationState = p;
            super.onSwipeProgress(p);
            contentLayout.scrollTo(0, p);
            // The threshold is computed in integers: a 1920 px view gives 1920*9/10 = 1728, so p =
            // 1729 switches pages. With a secret, the content then snaps back with a 50 ms
            // vibration.
            if (p > getMeasuredHeight() * 9 / 10) {
                interactive = true;
                visible = true;
                showInfoPage();

                if (!TextUtils.isEmpty(primaryText) || !TextUtils.isEmpty(secondaryText)) {
                    contentLayout.scrollTo(0, 0);
                    LockScreenHelper.vibrate(getContext(), 50);
                }
            }
        }
    }

    @Override
    public void resetSwipe() {
        super.resetSwipe();
        contentLayout.scrollTo(0, 0);
        // animationState holds the last swipe progress, so the bounce moves the layout back by
        // that many pixels. It is skipped once the threshold made the lock visible, and the
        // callback zeroes the state when the bounce ends.
        int distance = -animationState;
        if (!visible) {
            bounceLayout(contentLayout, distance, new Callbacks.Supplier<Void>() {

                @Override
                public Void get() {
                    animationState = 0;
                    return null;
                }
            });
        }
    }

}
