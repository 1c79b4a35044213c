/*
 * Shows the bundled wallpapers as a horizontal strip of thumbnails above a live preview, and
 * stores the one the user taps. selectWallpaper is the single path for a choice: it saves the
 * index in AppSettings, reloads the preview bitmap through WallpaperHelper.loadBackgroundBitmap
 * and broadcasts a live wallpaper update. It also moves the selection overlay and raised margin to
 * the matching thumbnail. Thumbnails decode scaled bitmaps in a background task and set them on
 * the UI thread. When the screen resumes, the strip scrolls according to the stored choice.
 */
package com.peltatec.freelockscreenapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.appuilib.util.BitmapUtils;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.freelockscreenapp.lwp.LiveWallpaperTheme;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.ThemeManager;
import com.young.lockscreense.R;

public class WallpaperSettingAppActivity extends BaseActivity {

	private WallpaperImageView previewImage;
	private LinearLayout galleryLayout;
	private HorizontalScrollView scrollView;

	private LiveWallpaperTheme liveWallpaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_setting_app);

		initViews();
		initLiveWallpaper();
		bindClicks();
	}

	@Override
	protected void onResume() {
		super.onResume();

		scrollView.postDelayed(new Runnable() {
			public void run() {
				// Each slot is 90 dp wide, matching the layout params used in populateGallery.
				int slotWidth = dpToPx(90);
				int selectedIndex = AppSettings.getInstance(WallpaperSettingAppActivity.this).getWallpaperIndex();

				// With ten wallpapers, an index of 8 or 9 scrolls to that slot's left edge.
				// Indexes 3 to 7 scroll one slot less, so one slot remains to their left; for
				// example, index 5 scrolls by 4 slots. Indexes 0 to 2 leave the strip at its
				// start.
				if (selectedIndex > WallpaperHelper.WALLPAPERS.length - 3) {
					scrollView.scrollTo(slotWidth * selectedIndex, 0);
				} else if (selectedIndex > 2) {
					scrollView.scrollTo(slotWidth * (selectedIndex - 1), 0);
				}
			}
		}, 200L);

		previewImage.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		previewImage.onPause();
	}

	protected void initViews() {
		previewImage = (WallpaperImageView) findViewById(R.id.wallpaper_preview);
		galleryLayout = (LinearLayout) findViewById(R.id.wallpaper_gallery);

		scrollView = (HorizontalScrollView) findViewById(R.id.wallpaper_scrollview);
	}

	protected void initLiveWallpaper() {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		liveWallpaper = new LiveWallpaperTheme(width, height);
		// Prepared unconditionally here, unlike createLockView, which skips preparation while a
		// dynamic theme is set.
		liveWallpaper.prepare();
		previewImage.setLiveTheme(liveWallpaper);

		// Thumbnails must exist before selectWallpaper so it has children to mark. liveWallpaper
		// must exist too, since selectWallpaper sets its buffer.
		populateGallery();
		
		selectWallpaper(AppSettings.getInstance(this).getWallpaperIndex());
	}

	protected void bindClicks() {
		findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void populateGallery() {
		final int width = dpToPx(90);
		final int height = dpToPx(80);
		for(int i = 0; i < WallpaperHelper.WALLPAPERS.length; i++) {
			WallpaperThumbnail wt = new WallpaperThumbnail(getApplicationContext());
			wt.loadThumbnail(WallpaperHelper.WALLPAPERS[i]);
			final int index = i;
			wt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectWallpaper(index);
					// Tapping a bundled wallpaper also clears any dynamic theme.
					ThemeManager.getInstance(LockApplication.getInstance()).clearDynamicTheme();
				}
			});
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			galleryLayout.addView(wt, params);
		}
	}
	
	private void selectWallpaper(int index) {
		AppSettings.getInstance(this).setWallpaperIndex(index);
		// The bitmap comes from the stored settings rather than directly from index, so random
		// mode or a file-based mode decides what the preview shows.
		liveWallpaper.setBuffer(WallpaperHelper.loadBackgroundBitmap(this));
		sendBroadcast(new Intent("com.action.update_live_wallpaper"));
		
		int marginBottom = dpToPx(15);
		// Every child is visited so the previous selection loses its overlay and margin; only the
		// child at index gets a 15 dp bottom margin.
		for(int i = 0; i < galleryLayout.getChildCount(); i++) {
			// An index outside 0 to childCount - 1 matches no child, which leaves every thumbnail
			// unselected.
			if (i == index) {
        WallpaperThumbnail wt = (WallpaperThumbnail)galleryLayout.getChildAt(i);
				wt.markSelected(true);

        if (index >= WallpaperHelper.WALLPAPERS.length) {
          index = WallpaperHelper.WALLPAPERS.length - 1;
        } else if (index < 0) {
          index = 0;
        }

        ((LinearLayout.LayoutParams)wt.getLayoutParams()).bottomMargin = marginBottom;
			} else {
				WallpaperThumbnail wt = (WallpaperThumbnail)galleryLayout.getChildAt(i);
				wt.markSelected(false);
				((LinearLayout.LayoutParams)wt.getLayoutParams()).bottomMargin = 0;
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_left_in_anim, R.anim.pull_left_out_anim);
	}
	
	/**
	 * Thumbnail
	 */
	class WallpaperThumbnail extends RelativeLayout {
		ImageView thumbnail;
		ImageView selectedOverlay;
		
		public WallpaperThumbnail(Context context) {
			super(context);
      // The image and the overlay are both 100 dp wide and centred, with the overlay added second
      // so it draws over the image when visible. The 10 dp side padding is set on the container.
      int thumbWidth = dpToPx(100);
			
			thumbnail = new ImageView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(thumbnail, params);
			
			selectedOverlay = new ImageView(context);
			selectedOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
			selectedOverlay.setImageResource(R.drawable.pic_sel);
			selectedOverlay.setVisibility(View.GONE);
			RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(thumbWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			overlayParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(selectedOverlay, overlayParams);

			int hpadding = dpToPx(10);
			setPadding(hpadding, 0, hpadding, 0);
		}
		
		public void markSelected(boolean selected) {
			if (selected) {
				selectedOverlay.setVisibility(View.VISIBLE);
			} else {
				selectedOverlay.setVisibility(View.GONE);
			}
		}
		
		public void loadThumbnail(final int resId) {
			new AsyncTask<Void, Void, Void>() {
				Bitmap bitmap;

				protected Void doInBackground(Void... args) {
					int widthInPixels = dpToPx(60);
					int heightInPixels = dpToPx(100);

					// Decodes on a background thread toward 60 x 100 dp. onPostExecute then sets
					// the bitmap on the UI thread, so the thumbnail stays blank until decoding
					// finishes.
					bitmap = BitmapUtils.decodeScaledResource(getResources(), resId, widthInPixels, heightInPixels);
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					thumbnail.setImageBitmap(bitmap);
				}
			}.execute();
		}
	};

}
