/*
 * Draws a one-line hint whose highlight sweeps left to right: the whole text is painted in
 * textColor, then the character at textIndex and its two neighbours are painted over it in white.
 * The handler redraws the view every 50 ms while the text is non-empty. Each onDraw that comes
 * more than 50 ms after the last shift moves the highlight one character on, wrapping back to the
 * start.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 底部不断滚动的提示文字
 * 
 * 
 */
public class ISevenSlideTextView extends TextView {

	private String text = ">Slide to unlock";

	private Paint paint;
	private int textColor = 0xFFBEBEBE;
	private int textIndex = 0;
	private long lastShiftTime = 0L;
	private int alpha = 0;

	/**
	 * This handler is bound to the constructing thread's Looper, and each message redraws and
	 * reposts itself. The loop therefore runs until stopAnimation clears the queue or the text
	 * becomes empty.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postInvalidate();

			if (textLength > 0) {
				handler.sendEmptyMessageDelayed(0, 50);
			}
		}
	};
	private int textLength = text.length();

	public ISevenSlideTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources()
				.getDisplayMetrics());
		paint.setTextSize((int) textSize);
        if(textLength>0){
        	handler.sendEmptyMessageDelayed(0, 100);
        }
	}

	public void setTextAndColor(String text, int color) {
		this.text = text;
		textColor = color;
		// Only the length is updated here; onDraw resets textIndex when it falls past the end of
		// the new text.
		textLength = this.text.length();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textLength > 0) {

			if (textIndex >= text.length()) {
				textIndex = 0;
			}

			int width = getWidth();
			int height = getHeight();
			String fromString = text.substring(textIndex, textIndex + 1);

			// Centres the full string horizontally; fromLeft below adds the width of the
			// characters before the highlight, so the white glyph lands exactly over its coloured
			// one.
			float startLeft = (width - paint.measureText(text)) / 2;
			float marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10 * 3, getResources()
					.getDisplayMetrics());
			// With marginBottom at 30 dp the baseline sits 90 dp above the bottom, before the
			// translate below shifts it 80 px down.
			float startTop = height - marginBottom * 3; // 距离底部高度

			float fromLeft = startLeft + paint.measureText(text.substring(0, textIndex));

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setAntiAlias(true);
			canvas.translate(0, 80);

			// 绘制静态文字
			paint.setAlpha(255);
			paint.setColor(textColor);
			canvas.drawText(text, startLeft, startTop, paint);
			// 当前字符用白色绘制
			paint.setColor(Color.WHITE);
			canvas.drawText(fromString, fromLeft, startTop, paint);

			try {
				// 前后相邻的字符也用白色绘制
				if (textIndex > 0) {
					float tf = startLeft + paint.measureText(text.substring(0, textIndex - 1));
					canvas.drawText(text.substring(textIndex - 1, textIndex), tf, startTop, paint);
				}
				// The right neighbour is skipped when the highlight is on the last character.
				if (textIndex < textLength - 1) {
					float tr = startLeft + paint.measureText(text.substring(0, textIndex + 1));
					canvas.drawText(text.substring(textIndex + 1, textIndex + 2), tr, startTop, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (System.currentTimeMillis() - lastShiftTime > 50) {
				lastShiftTime = System.currentTimeMillis();
				textIndex++;
			}
		}
	}

	public void stopAnimation() {
		handler.removeCallbacksAndMessages(null);
	}

}
