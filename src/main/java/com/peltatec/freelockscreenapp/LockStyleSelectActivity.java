/*
 * Shows the lock styles as a grid of preview images and stores the style the user taps.
 * styleResIds and styleIds are read in parallel by position, and the adapter marks the saved
 * style. A tap clears the dynamic theme and saves the chosen id. On first run, back is blocked and
 * a choice finishes the activity with RESULT_OK; on later runs, the grid moves its mark and opens
 * PreviewActivity.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.ThemeManager;
import com.young.lockscreense.R;

public class LockStyleSelectActivity extends BaseActivity {

	private GridView gridView;
	private LockStyleAdapter adapter;

	/**
	 * Index i of styleResIds shows the style whose id is styleIds[i]. For example, position 0
	 * saves id 1 and position 1 saves id 0, so both arrays must keep the same length and order.
	 */
	private static final int[] styleResIds = { R.drawable.lock_style_iseven,
			R.drawable.lock_style_isix, R.drawable.lock_style_mi, R.drawable.lock_style_lf, R.drawable.lock_style_hw };
	private static final int[] styleIds = { 1, 0, 2, 3, 4 };
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_style_select);
		initViews();
		setupGrid();
		initBackButton();
	}

	@Override
	public void onBackPressed() {
		if (AppSettings.getInstance(this).isFirstTime()) {
			return;
		}
		super.onBackPressed();
	}

	protected void initViews() {
		gridView = (GridView) findView(R.id.lock_style_gridview);
	}

	protected void setupGrid() {
		gridView.setAdapter(adapter = new LockStyleAdapter());
		int styleId = AppSettings.getInstance(this).getLockStyle();

		if (!AppSettings.getInstance(this).isFirstTime()) {
			// If the saved id matches no entry, selectedPosition keeps its default of 0 and the
			// first item is marked.
			for (int i = 0; i < styleIds.length; i++) {
				if (styleId == styleIds[i]) {
					adapter.setSelectedPosition(i);
					break;
				}
			}
		} else {
			// -1 matches no position, so no item shows the selected tag.
			adapter.setSelectedPosition(-1);
			findView(R.id.btn_back).setVisibility(View.GONE);
			Toast toast = Toast.makeText(this, "Select the lock Style you like!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	protected void initBackButton() {
		findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class LockStyleAdapter extends BaseAdapter {
		final int itemWidth;
		final int itemHeight;
		int selectedPosition;

		public LockStyleAdapter() {
			// Worked example: if dpToPx(40) gives 120 on a 1080-pixel-wide screen, itemWidth =
			// (1080 - 120) / 2 = 480 and itemHeight = 480 * 4 / 3 = 640.
			int padding = dpToPx(40);
			itemWidth = (getResources().getDisplayMetrics().widthPixels - padding) / 2;
			itemHeight = itemWidth * 4 / 3;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return styleResIds.length;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(LockStyleSelectActivity.this).inflate(R.layout.adapter_item_lock_style, null);

				viewHolder.styleImage = (ImageView) convertView.findViewById(R.id.lock_style_img);
				viewHolder.selectedTag = convertView.findViewById(R.id.icon_selected_tag);
				viewHolder.clickLayout = convertView.findViewById(R.id.click_layout);
				convertView.setTag(viewHolder);

				// The fixed size is set only when a row is first inflated; recycled rows keep it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (selectedPosition == position) {
				viewHolder.selectedTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedTag.setVisibility(View.GONE);
			}

			// The listener is rebound on every call because a recycled row may now stand for
			// another position.
			viewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    ThemeManager.getInstance(LockApplication.getInstance()).clearDynamicTheme();
					AppSettings.getInstance(LockStyleSelectActivity.this).setLockStyle(styleIds[position]);

					if (AppSettings.getInstance(LockStyleSelectActivity.this).isFirstTime()) {
						// On first run the choice is returned to the caller instead of opening the
						// preview.
						setResult(RESULT_OK);
						finish();
					} else {
						// Moving the mark before opening the preview keeps the grid correct when
						// the user comes back.
						adapter.setSelectedPosition(position);
						startActivity(new Intent(getApplicationContext(), PreviewActivity.class));
					}
				}
			});

			viewHolder.styleImage.setImageResource(styleResIds[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView styleImage;
			View selectedTag;
			View clickLayout;
		}
	}
}
