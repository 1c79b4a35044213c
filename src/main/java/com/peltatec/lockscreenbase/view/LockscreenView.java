/*
 * A lock view stacks three pages in one layout over a live wallpaper: the clock page on top, with
 * password and pattern pages hidden beneath it. Leaving the clock page, by sliding it or by a long
 * swipe from its camera button, goes through showInfoPage. That method unlocks at once when no
 * password or gesture is stored, and otherwise fades in the password page, or the pattern page
 * when only a gesture is set. bind sets the secrets and feedback flags. reset returns to the clock
 * page, and the lifecycle calls are forwarded to the wallpaper and the clock's receiver.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.peltatec.appuilib.theme.CanvasLayer;
import com.peltatec.appuilib.util.Callbacks;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

public class LockscreenView extends BaseLockView {

    private PatternPage patternPage;
    private PasswordPage passwordPage;
    private ClockPage clockPage;
    private WallpaperImageView wallpaperView;

    private RelativeLayout lockLayout;

    /**
     * Last offset from onSwipeProgress, which resetSwipe reads to size the bounce back.
     */
    private int scrollOffset = 0;
    /**
     * Set once a swipe passes the threshold, and blocks further progress until reset.
     */
    private boolean unlockTriggered = false;
    /**
     * Marks a completed swipe, which makes dismiss open the camera and makes resetSwipe skip its
     * bounce.
     */
    private boolean swipeDone = false;

    private String password;
    private String gesturePass;

    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;

    public LockscreenView(Context context) {
        super(context);
        initView(null);
    }

    @Override
    public void onPause(){
        wallpaperView.onPause();
    }

    @Override
    public void onResume() {
        wallpaperView.onResume();
    }

    @Override
    public void onDestroy(){
        // Stops the clock page's time updates. Its receiver was registered when initView built the
        // page.
        clockPage.unregisterTimeReceiver();
        wallpaperView.onDestroy();
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_iseven_lock_view, this);
        wallpaperView = (WallpaperImageView) findViewById(R.id.wallpaper_preview);

        passwordPage = new PasswordPage(getContext(), this);
        patternPage = new PatternPage(getContext(), this);
        clockPage = new ClockPage(getContext(), this);

        lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
        // Both secret pages start hidden. The clock page is added last, so it is drawn above them.
        passwordPage.setVisibility(GONE);
        patternPage.setVisibility(GONE);
        lockLayout.addView(passwordPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lockLayout.addView(patternPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lockLayout.addView(clockPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bind(CanvasLayer layer, int timeColor, int tipsColor, String tipsText, String password,
            String gesturePass, int hourFormat, boolean soundEnabled, boolean vibrateEnabled) {
        this.password = password;
        this.gesturePass = gesturePass;
        this.soundEnabled = soundEnabled;
        this.vibrateEnabled = vibrateEnabled;

        clockPage.setTextColors(timeColor, tipsColor, tipsText, hourFormat);
        patternPage.setPassword(gesturePass, vibrateEnabled);
        passwordPage.setPassword(password, vibrateEnabled);
        wallpaperView.setLiveTheme(layer);
    }

    public void setFontType(String fontFile) {
        clockPage.setFontType(fontFile);
    }

    @Override
    public void dismiss() {
        // Detaches through the lock manager when there is one, otherwise finishes the host
        // activity. Sound, vibration and camera follow in either case.
        if (lockManager != null) {
            lockManager.detach();
        } else if (hostActivity != null) {
            hostActivity.finish();
        }

        if (soundEnabled)
            LockScreenHelper.playUnlockSound(getContext());
        if (vibrateEnabled)
            LockScreenHelper.vibrate(getContext(), 30);
        // Only a swipe that passed the threshold opens the camera after unlocking.
        if (swipeDone)
            LockScreenHelper.openCamera(getContext());
    }

    @Override
    public void reset() {
        passwordPage.setVisibility(GONE);
        patternPage.setVisibility(GONE);
        clockPage.setVisibility(VISIBLE);
        // Clearing both flags lets the next swipe report progress and bounce again.
        swipeDone = false;
        unlockTriggered = false;
        lockLayout.scrollTo(0, 0);
    }

    @Override
    public void showInfoPage() {
        clockPage.setVisibility(GONE);
        // A password takes priority, so when both are set only the password page appears.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(gesturePass)) {
            dismiss();
        } else if (!TextUtils.isEmpty(password)) {
            passwordPage.setVisibility(VISIBLE);
            LockScreenHelper.fadeIn(passwordPage, 500);
        } else if (!TextUtils.isEmpty(gesturePass)) {
            patternPage.setVisibility(VISIBLE);
            LockScreenHelper.fadeIn(patternPage, 500);
        }
    }

    @Override
    public void onSwipeProgress(int offset) {
        // Once triggered, later move events from the same drag are ignored.
        if (unlockTriggered)
            return;
        scrollOffset = offset;
        super.onSwipeProgress(offset);
        lockLayout.scrollTo(0, offset);
        // Swiping past 90% of the height counts as a completed swipe
        if (offset > getMeasuredHeight() * 9 / 10) {
            unlockTriggered = true;
            swipeDone = true;
            this.showInfoPage();
            // With a secret set, the layout snaps back so the secret page shows in place, with a
            // 50 ms vibration. Without one, showInfoPage has already dismissed.
            if (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(gesturePass)) {
                lockLayout.scrollTo(0, 0);
                LockScreenHelper.vibrate(getContext(), 50);
            }
        }
    }

    @Override
    public void resetSwipe() {
        super.resetSwipe();
        lockLayout.scrollTo(0, 0);
        // Taken before the early return: an offset of 300 gives a distance of -300 for
        // bounceLayout.
        int distance = -scrollOffset;
        // After a completed swipe the layout stays at rest with no bounce.
        if (swipeDone) {
            return;
        }
        bounceLayout(lockLayout, distance, new Callbacks.Supplier<Void>() {
            @Override
            public Void get() {
                // Clears the stored offset when bounceLayout invokes the callback.
                scrollOffset = 0;
                return null;
            }
        });
    }
}
