/*
 * Shows a hint whose lighter band moves across the text by re-colouring characters with spans
 * every 100 ms. It also shrinks the text size so the whole hint fits within a width derived from
 * the screen width. Sizing runs on a background thread that measures with a throwaway TextView and
 * posts the chosen size back through the handler. startAnimation and stopAnimation start and stop
 * the recolouring loop, which also runs on the handler, and setTextAlpha changes the alpha used
 * from the next frame on.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部不断滚动的提示文字
 * 
 * 
 */
public class ISixSlideTextView extends TextView {

	private String text = "Slide to unlock";
	private int textLength = 0;
	private int textAlpha = 255;
	private int shiftIndex = 0;

	/**
	 * Receives the chosen text size as msg.what and the measured text as msg.obj, so measuring can
	 * run off the UI thread while setTextSize runs on it. A size for an earlier text is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int textSize = msg.what;
			if (text.equals(msg.obj)) {
				ISixSlideTextView.this.setTextSize(textSize);
			}
		}
	};
	/**
	 * The limit is tiered by screen width: 720 px gives 720*5/8 = 450, 480 px gives 480*9/16 =
	 * 270, and 320 px or less gives a third.
	 */
	final int maxWidth;

    public ISixSlideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textLength = text.length();
        if(getResources().getDisplayMetrics().widthPixels>480){
        	maxWidth = getResources().getDisplayMetrics().widthPixels*5/8;
        }else if(getResources().getDisplayMetrics().widthPixels>320){
        	maxWidth = getResources().getDisplayMetrics().widthPixels*9/16;
        }else{
        	maxWidth = getResources().getDisplayMetrics().widthPixels/3;
        }
        measureTextSize();
    }

    public void setSlideText(String text, int color) {
        this.text = text;
        textLength = this.text.length();
        measureTextSize();
    }

    /**
     * 调整字体大小，使得整个文字可以完整显示在屏幕中间
     */
    private void measureTextSize() {
        if (textLength > 0) {
            // The text is captured here so the handler can tell whether it was replaced while this
            // measurement ran.
            final String measured = text;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TextView tv = new TextView(getContext());
                    TextPaint paint = tv.getPaint();
                    for(int i=32;i>10;i--){ //从大到小找出宽度不超过上限的字体大小
                    	tv.setTextSize(i);
                    	// Sizes 32 down to 11 sp are tried in turn; if none is narrower than
                    	// maxWidth, no message is sent and the current size stays.
                    	if(((int)paint.measureText(measured))<maxWidth){
                    		handler.sendMessage(handler.obtainMessage(i, measured));
                    		break;
                    	}
                    }
                }
            }).start();
        }
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    boolean animating = false;
    /**
     * Each frame paints a base gray over the whole text, white on shiftIndex, and a lighter gray
     * on the characters either side, all sharing textAlpha. For example, with shiftIndex 3, index
     * 3 is white, indexes 2 and 4 are 0xCECECE, and the rest are 0xBEBEBE.
     */
    Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (textLength > 0) {
                // Wraps the sweep back to the first character; this also covers a text that was
                // shortened since the last frame.
                if (shiftIndex >= textLength) {
                    shiftIndex = 0;
                }

                try {
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(
                            new ForegroundColorSpan(Color.argb(textAlpha, 0xbe, 0xbe, 0xbe)), 0,
                            textLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.argb(textAlpha, 0xff, 0xff, 0xff)),
                            shiftIndex, shiftIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (shiftIndex > 0) {
                        ss.setSpan(
                                new ForegroundColorSpan(Color.argb(textAlpha, 0xce, 0xce, 0xce)),
                                shiftIndex - 1,
                                shiftIndex,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // As in the seven variant, the last character has no right neighbour.
                    if (shiftIndex < textLength - 1) {
                        ss.setSpan(
                                new ForegroundColorSpan(Color.argb(textAlpha, 0xce, 0xce, 0xce)),
                                shiftIndex + 1,
                                shiftIndex + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    setText(ss);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shiftIndex++;

                // The runnable reposts itself only while the text is non-empty, so an empty text
                // ends the loop.
                handler.postDelayed(this, 100);
            }
        }
    };

    public void startAnimation() {
    	// Clearing first keeps a repeated start from running two loops at double speed.
    	handler.removeCallbacks(animator);
        handler.postDelayed(animator, 100);
    }

    public void stopAnimation() {
        handler.removeCallbacks(animator);
    }
}
