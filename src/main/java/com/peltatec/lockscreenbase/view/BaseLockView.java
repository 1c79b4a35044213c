/*
 * Base class for the lock screen views: it holds the passcode and pattern strings, the exit
 * targets (a LockWindowManager or the host Activity), and empty lifecycle and swipe hooks that
 * subclasses override. The page views report a finger drag on their camera button through
 * onSwipeProgress and the release through resetSwipe. A subclass can then call bounceLayout to
 * animate its layout back to rest. bounceLayout chains five TranslateAnimations through
 * createSlideAnimation, and each one starts the next from its end listener. bind, dismiss, reset
 * and showInfoPage are how an owner configures, closes and resets a concrete lock view.
 */
package com.peltatec.lockscreenbase.view;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.peltatec.appuilib.theme.CanvasLayer;
import com.peltatec.appuilib.util.Callbacks.Supplier;

public abstract class BaseLockView extends RelativeLayout {

    /**
     * Subclasses' bind fills these with the passcode and the pattern. Empty checks on them decide
     * which unlock page is shown, and whether the view dismisses at once because there is nothing
     * to enter.
     */
    public String primaryText;
    public String secondaryText;
    /**
     * When set, the subclasses' dismiss detaches through this manager and does not finish
     * hostActivity.
     */
    public LockWindowManager lockManager;

    public int animationState = 0;

    public boolean interactive = false;
    public boolean visible = false;

    /**
     * 用于退出本锁屏界面
     *
     *          主动退出
     *
     */
    public Activity hostActivity;

    public BaseLockView(Context context) {
        super(context);
    }

    public void setActivityInstance(Activity activity) {
        hostActivity = activity;
    }

    public void setLockMgr(LockWindowManager lockMgr) {
        this.lockManager = lockMgr;
    }
    
    /**
     * Does nothing here. Subclasses override it to store the secrets and exit flags and to pass
     * the colours, slider text and time format on to their pages.
     */
    public void bind(CanvasLayer layer,int timeColor, int timeSliderColor, String timeSliderChar, final String passcode, final String pattern,int timeFormat, boolean playSoundOnExit, boolean vibrateOnExit){
        
    }


    public abstract void dismiss();

    public abstract void reset();

    public abstract void showInfoPage();


    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Called while the camera button is dragged upward, with the non-negative distance in pixels
     * between the touch-down point and the current finger position.
     */
    public void onSwipeProgress(int moveUp) {
        
    }

    /**
     * Called 100 ms after the camera-button gesture ends, through a Runnable that the page views
     * post on this view.
     */
    public void resetSwipe() {

    }

    /**
     * Slides the layout back from finalOffset to rest, lets it bounce twice
     * and then calls onFinished.
     */
    public void bounceLayout(final RelativeLayout layout, final int finalOffset,
                             final Supplier<Void> onFinished) {

        // Worked example for finalOffset = -400 (a 400 px swipe): slide from -400 to 0 in 500 ms,
        // then 0 to -100 in 300 ms, -100 to 0 in 300 ms, 0 to -13 in 100 ms (integer division
        // truncates -400/30), and -13 to 0 in 80 ms. Only then does onFinished run.
        Animation translate = createSlideAnimation(finalOffset, 0, 500, true, new Supplier<Void>() {

            @Override
            public Void get() {

                Animation upTranslate = createSlideAnimation(0, finalOffset / 4, 300, false, new Supplier<Void>() {
                    public Void get() {

                        Animation downTranslate = createSlideAnimation(finalOffset / 4, 0, 300, true, new Supplier<Void>() {
                            @Override
                            public Void get() {

                                Animation smallUpTranslate = createSlideAnimation(0, finalOffset / 30, 100, false, new Supplier<Void>() {

                                    @Override
                                    public Void get() {
                                        Animation smallDownTranslate = createSlideAnimation(finalOffset / 30, 0, 80, true, new Supplier<Void>() {

                                            @Override
                                            public Void get() {
                                                // onFinished may be null. Only the end of the last
                                                // animation calls it.
                                                if (onFinished != null) onFinished.get();
                                                return null;
                                            }
                                        });

                                        layout.startAnimation(smallDownTranslate);

                                        return null;
                                    }
                                });
                                layout.startAnimation(smallUpTranslate);


                                return null;
                            }
                        });

                        layout.startAnimation(downTranslate);

                        return null;
                    }
                });

                layout.startAnimation(upTranslate);



                return null;
            }
        });



        layout.startAnimation(translate);
    }

    /**
     * Offsets are Y deltas in pixels relative to the view's laid-out position. accel true picks an
     * accelerating curve and false a decelerating one. onEnd must not be null, because the end
     * listener calls it unconditionally.
     */
    private Animation createSlideAnimation(int startY, int endY, int duration,
                                           boolean accel, final Supplier<Void> onEnd) {

        TranslateAnimation translate = new TranslateAnimation(0, 0, startY, endY);
        translate.setDuration(duration);

        if (accel) {
            translate.setInterpolator(new AccelerateInterpolator());
        } else {
            translate.setInterpolator(new DecelerateInterpolator());
        }

        translate.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) { }

            @Override
            public void onAnimationRepeat(Animation arg0) { }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Starting the next animation from here is what chains the steps in bounceLayout.
                // Each step begins only after the previous one has ended.
                onEnd.get();
            }
        });

        return translate;
    }

}
