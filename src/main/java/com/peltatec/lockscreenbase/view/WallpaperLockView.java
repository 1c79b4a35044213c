/*
 * Lock screen that stacks the password page, pattern page and clock page in lockLayout over a live
 * wallpaper. Only the clock page is visible until showInfoPage hides it and fades in the page for
 * whichever secret is set, or dismisses when neither is. Two gestures reach showInfoPage. The
 * clock page's own downward drag calls it directly. An upward drag on the camera button calls it
 * through onSwipeProgress past nine tenths of the height, and only that path sets swipeDone so
 * dismiss opens the camera. resetSwipe bounces a short camera drag back, and reset restores the
 * clock page and clears the swipe flags.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltatec.appuilib.theme.CanvasLayer;
import com.peltatec.appuilib.util.Callbacks.Supplier;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

/**
 * Lock screen that shows the wallpaper with a clock page on top.
 */
public class WallpaperLockView extends BaseLockView {

    /**
     * These fields play the same roles as in ViewPagerLockView: the last drag distance for the
     * bounce, the one-shot trigger guard, and the completed-swipe flag read by dismiss.
     */
    private int scrollOffset = 0;
    private boolean pageTriggered = false;
    private boolean swipeDone = false;

    private boolean playSoundOnExit = true;
    private boolean vibrateOnExit   = true;

    private PasswordPage primaryPage;
    private PatternPage secondaryPage;
    private ClockPageView clockPage;

    /**
     * Wallpaper shown behind the pages
     */
    private WallpaperImageView wallpaperPreview;
    private RelativeLayout     lockLayout;

    public WallpaperLockView(Context context) {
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
        clockPage.stopTimeUpdates();
        wallpaperPreview.onDestroy();
    }

    private void initView(AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_iseven_lock_view, this);
        wallpaperPreview = (WallpaperImageView) findViewById(R.id.wallpaper_preview);
        lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);

        primaryPage = new PasswordPage(getContext(), this);
        secondaryPage = new PatternPage(getContext(), this);
        clockPage = new ClockPageView(getContext(), this);

        // Both unlock pages start hidden. The clock page, added last, is drawn on top of them.
        primaryPage.setVisibility(View.GONE);
        secondaryPage.setVisibility(View.GONE);

        lockLayout.addView(primaryPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lockLayout.addView(secondaryPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lockLayout.addView(clockPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bind(CanvasLayer layer,int timeColor, int timeSliderColor, String timeSliderChar, final String passcode, final String pattern,int timeFormat, boolean playSoundOnExit, boolean vibrateOnExit) {


        primaryText = passcode;
        secondaryText = pattern;
        this.playSoundOnExit = playSoundOnExit;
        this.vibrateOnExit = vibrateOnExit;

        clockPage.applyTheme(timeColor, timeSliderColor, timeSliderChar,timeFormat);
        secondaryPage.setPassword(pattern,vibrateOnExit);
        primaryPage.setPassword(passcode,vibrateOnExit);

        wallpaperPreview.setLiveTheme(layer);
    }
    
    /**
     * Forwards an asset font path to the clock page's setFontType.
     */
    public void setFontType(String font){
        clockPage.setFontType(font);
    }

    @Override
    public void dismiss() {

        // The lock manager takes precedence over the host activity.
        if(null!=lockManager){
            lockManager.detach();
        } else if (null != hostActivity) {
            hostActivity.finish();
        }
        if (playSoundOnExit) {
            LockScreenHelper.playUnlockSound(getContext());
        }

        if (vibrateOnExit) {
            LockScreenHelper.vibrate(getContext(), 30);
        }

        // swipeDone is set only by the full camera-button swipe, so only that path opens the
        // camera after unlocking.
        if (swipeDone) {
            LockScreenHelper.openCamera(getContext());
        }
    }

    @Override
    public void reset() {
        lockLayout.scrollTo(0, 0);
        
        primaryPage.setVisibility(View.GONE);
        secondaryPage.setVisibility(View.GONE);
        // Making the clock page VISIBLE also makes it scroll back, regain full alpha and reattach
        // its drag listener.
        clockPage.setVisibility(View.VISIBLE);
        
        swipeDone = false;
        pageTriggered = false;
        
        lockLayout.scrollTo(0, 0);
    }

    @Override
    public void showInfoPage() {
        // The clock page is hidden first, so it is gone even when there is no secret and dismiss
        // runs.
        clockPage.setVisibility(View.GONE);
        if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText)) {
            dismiss();
        } else if (!TextUtils.isEmpty(primaryText)) {
            primaryPage.setVisibility(View.VISIBLE);
            // The passcode page takes precedence over the pattern page when both secrets are set.
            LockScreenHelper.fadeIn(primaryPage, 500);
        } else if (!TextUtils.isEmpty(secondaryText)) {
            secondaryPage.setVisibility(View.VISIBLE);
            LockScreenHelper.fadeIn(secondaryPage, 500);
        }
    }

    @Override
    public void onSwipeProgress(int moveUp) {

        // Ignores further drag updates once a swipe has triggered, until reset clears
        // pageTriggered.
        if (pageTriggered) return;

        scrollOffset = moveUp;

        super.onSwipeProgress(moveUp);
        lockLayout.scrollTo(0, moveUp);
        // Integer arithmetic: a 1920 px tall view triggers once the drag is greater than 1728 px.
        if (moveUp > getMeasuredHeight() * 9 / 10) {
            pageTriggered = true;
            swipeDone = true;
            showInfoPage();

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
        // The layout is scrolled back to 0 and then animated from -scrollOffset, so the bounce
        // starts where the finger left it. No bounce runs after a completed swipe.
        final int finalOffset = -scrollOffset;

        if (swipeDone) {

        } else {
            bounceLayout(lockLayout, finalOffset, new Supplier<Void>() {

                @Override
                public Void get() {
                    scrollOffset = 0;
                    return null;
                }
            });
        }
    }

}
