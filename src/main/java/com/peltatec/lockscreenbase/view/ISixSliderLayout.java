/*
 * Inflates a slide-to-unlock bar: dragging the handle right moves it by its left margin and fades
 * the hint. Releasing near the end calls showInfoPage on the lock view set by setLockView. A
 * camera button reports the upward drag distance to that lock view and asks it to reset shortly
 * after the touch ends. The tip methods forward to the ISixSlideTextView inside.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltatec.lockscreenbase.R;
import com.peltatec.lockscreenbase.LockScreenHelper;

/**
 * iOS的拖动解锁布局
 * 
 * 
 */
public class ISixSliderLayout extends LinearLayout {
    private ISixSlideTextView unlockTips;
	private View dragHandler;
	private BaseLockView lockListener;
	private View cameraButton;
	private View sliderLayout;
	
	public ISixSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_isix_slider, this);
		cameraButton = findViewById(R.id.btn_camera);
		dragHandler = findViewById(R.id.isix_drag_handler);
		sliderLayout = findViewById(R.id.slider_layout);
        unlockTips = (ISixSlideTextView) findViewById(R.id.isix_unlock_tips);
		
		dragHandler.setOnTouchListener(touchListener);
		
		{
		findViewById(R.id.btn_camera).setOnTouchListener(new OnTouchListener() {
			int startY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action==MotionEvent.ACTION_DOWN) {//滑动开始
					startY = (int) event.getRawY();
				}else if(action==MotionEvent.ACTION_MOVE){
					// Upward movement gives a positive offset; a downward drag is clamped to 0.
					int offsetHeight = -((int) event.getRawY()-startY);
					if(offsetHeight<0){
						offsetHeight = 0;
					}
					lockListener.onSwipeProgress(offsetHeight);
				}else{
					// Any action other than down or move, such as up or cancel, resets the swipe
					// 100 ms later.
					lockListener.postDelayed(new Runnable() {
						@Override
						public void run() {
							lockListener.resetSwipe();
						}
					}, 100);
				}
				return true;
			}
		});}
		
	}
	
	private OnTouchListener touchListener = new OnTouchListener() {
		RelativeLayout.LayoutParams params;
		int maxMargin = 0;
		float startX;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float rawX = event.getRawX();
			switch (action) {
			case MotionEvent.ACTION_DOWN: //滑动开始
				// The margin limit is taken on touch-down from the slider's inner width minus the
				// handle's width and padding, so it follows the current layout.
				params = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
				startX = rawX;
				LockScreenHelper.vibrate(getContext(), 30);
				// 最大滑动距离
				maxMargin = sliderLayout.getMeasuredWidth()-sliderLayout.getPaddingLeft()-sliderLayout.getPaddingRight()-dragHandler.getWidth()-dragHandler.getPaddingLeft()-dragHandler.getPaddingRight();
				break;
			case MotionEvent.ACTION_MOVE: //滑动中
				int alpha = 0;
				params.leftMargin = (int) (rawX-startX);
				if(params.leftMargin<0){
					params.leftMargin = 0;
					alpha = 0xFF;
				}else if(params.leftMargin>maxMargin){
					params.leftMargin = maxMargin;
				}else{
					// The hint fades out well before the end of the track. With maxMargin 300 and
					// leftMargin 50, 50*255/300 is 42 in integer math; times 2.8 that gives 117.6,
					// so alpha is 137. Past about 36% of the track the value clamps to 0.
					alpha = (int) (0xFF-params.leftMargin*0xFF/maxMargin*2.8f);
					if(alpha<0){
						alpha = 0;
					}
				}
				dragHandler.setLayoutParams(params);
                unlockTips.setTextAlpha(alpha);
				break;
			case MotionEvent.ACTION_UP: //滑动结束
			case MotionEvent.ACTION_CANCEL: //滑动结束
				// Releasing within 30 px of the end counts as an unlock; either way the hint
				// returns to full alpha and the handle snaps back to the start.
				if (params.leftMargin>=(maxMargin-30)) { //解锁
					if(lockListener!=null){
						lockListener.showInfoPage();
					}
				}else{ //保持锁屏
					unlockTips.clearAnimation();
				}
                unlockTips.setTextAlpha(0xFF);

				params.leftMargin = 0;
				dragHandler.setLayoutParams(params);
				break;
			}
			return true;
		}
	};

	public void setLockView(BaseLockView lockView) {
		lockListener = lockView;
	}
	
	public void setTips(String tips,int color){
        unlockTips.setSlideText(tips, color);
	}

    public void startTipsAnimation(){
        unlockTips.startAnimation();
    }
    public void stopTipsAnimation(){
        unlockTips.stopAnimation();
    }
}
