/*
 * Builds a 3-column numeric keypad from a GridView whose adapter always yields 12 square cells:
 * digits 1 to 9, a hidden cell, 0 and another hidden cell. Each visible key reports its digit to
 * the KeyInputListener when clicked. Key images come from keyButtonIds by default, or from the
 * array passed to setKeyboardNumDrawableArr, which refreshes the grid so existing cells rebind.
 */
package com.peltatec.lockscreenbase.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltatec.lockscreenbase.R;

/**
 * 显示锁屏的密码输入框键盘区域
 * 
 * 
 */
public class PasswordView extends GridView {

    /**
     * Default key images, indexed by the digit they show, so entry 0 is the zero key.
     */
    public static int[] keyButtonIds = {R.drawable.num_button0, R.drawable.num_button1, R.drawable.num_button2,
            R.drawable.num_button3, R.drawable.num_button4, R.drawable.num_button5, R.drawable.num_button6, R.drawable.num_button7,
            R.drawable.num_button8, R.drawable.num_button9};

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PasswordViewStyleable);
        keyBackground = array.getInt(R.styleable.PasswordViewStyleable_key_bg, R.drawable.password_key_bg_selector);
        array.recycle();

        // 根据屏幕宽度决定键盘上按钮的大小
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each key is a fifth of the screen width, so a 1080 px screen gives 216 px keys and three
        // columns take 648 px.
        keyboardAdapter = new KeyboardAdapter(screenWidth / 5);
        this.setAdapter(keyboardAdapter);
        this.setNumColumns(3);
    }

    private KeyInputListener keyInputListener;
    private KeyboardAdapter keyboardAdapter;
    private int keyBackground;
    private Drawable[] keyDrawables;  //数字键的自定义图片

    class KeyboardAdapter extends BaseAdapter {

        int keySize;

        public KeyboardAdapter(int keySize) {
            super();
            this.keySize = keySize;
        }

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Recycled cells keep their size and are rebound below; only new cells are
                // inflated and sized.
                if (convertView == null) {
                	convertView = LayoutInflater.from(getContext()).inflate(R.layout.password_key_item, null);
                	convertView.setLayoutParams(new AbsListView.LayoutParams(keySize, keySize));
                }

                final ImageView item = (ImageView) convertView.findViewById(R.id.password_key);

                if(position==9||position==11){ //前9个是数字1-9，第11个是0，第10和第12个不显示
					// 两个按钮透明，用于布局
                	item.setBackgroundColor(0xffffff); //全隐藏
					item.setVisibility(View.INVISIBLE);
				} else {
					if(position<9){
						// The tag holds the digit the cell shows: 1 to 9 here, and 0 for position
						// 10.
						convertView.setTag(position + 1);
						item.setVisibility(View.VISIBLE);

                        setKeyImage(item, position + 1);
					}else{
						setKeyImage(item, 0);
						convertView.setTag(0);
						item.setVisibility(View.VISIBLE);
					}
				}

				// The digit is recomputed from the position: positions 0 to 8 give 1 to 9, and any
				// other position gives 0.
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                        if (keyInputListener != null) {
                            int key = position;
                        	if(position<9){
                        		key = position+1;
                        	}else{
                        		key = 0;
                        	}
                            // The listener's int result is not used here.
                            keyInputListener.onKeyInput(key);
                        }
					}
				});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    public interface KeyInputListener {
        /**
         * Receives 0 to 9 for the key tapped.
         */
        int onKeyInput(int key);
    }

    /**
     * A non-empty array must have at least 10 entries, since setKeyImage indexes it by digit up to
     * 9. A null or empty array falls back to the default images.
     */
    public void setKeyboardNumDrawableArr(Drawable[] dArr) {
        keyDrawables = dArr;
        keyboardAdapter.notifyDataSetChanged();
    }

    public void setKeyInputListener(KeyInputListener l) {
        keyInputListener = l;
    }
    
    @SuppressLint("NewApi")
	private void setKeyImage(ImageView item, int i) {
    	// 设置按键的图片
        if (keyDrawables == null || keyDrawables.length <= 0) {
            item.setImageResource(keyButtonIds[i]);
        } else {
            Drawable dr = keyDrawables[i];
            // A key bound before the custom images came keeps its default image unless cleared.
            item.setImageDrawable(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Custom images are set as the background, using setBackground from API 16 and the
                // older setBackgroundDrawable below it.
                item.setBackground(dr);
            } else {
                item.setBackgroundDrawable(dr);
            }
        }
	}
}
