/*
 * Lets the user choose where the lock-screen wallpaper comes from: the bundled set, an image
 * picked from the system gallery, or a picked image cropped to a size based on the screen.
 * Choosing a source records it in AppSettings as mode 0, 1 or 2 and shows one tick mark. The
 * gallery and crop items both launch the same image picker, and pickRequestType tells the result
 * handler whether to apply the image directly or pass it to a crop activity that writes into a
 * prepared output file. After a successful apply, a broadcast asks the live wallpaper to refresh
 * and any dynamic theme is cleared. onCreate must run initViews before initCropFile, because the
 * entry animations started there use the item views.
 */
package com.peltatec.freelockscreenapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.peltatec.appuilib.BaseActivity;
import com.a.b.log.Logger;
import com.peltatec.appuilib.util.StorageUtils;
import com.peltatec.appuilib.util.UriUtils;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.ThemeManager;
import com.young.lockscreense.R;

import java.io.File;
import java.util.List;

public class WallpaperSettingActivity extends BaseActivity implements View.OnClickListener {

	private int wallpaperType = 0;	// app, system, crop
	/**
	 * 1 means a picked image is applied as it is; 2 means it is sent to cropping. Both pickers use
	 * request code 1, so only this field tells them apart when the result arrives.
	 */
	private int pickRequestType = 1;
	/**
	 * Non-null only if a storage volume was found. The crop item refuses to start without it, and
	 * the crop result is read back from its path.
	 */
	private Uri cropOutputUri;
	private String cropFilePath = null;

	private View appWallpaperItem;
	private View sysWallpaperItem;
	private View sysWallpaperCropItem;
	
	private View appWallpaperTick;
	private View sysWallpaperTick;
	private View sysWallpaperCropTick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_setting);

		initViews();
		initCropFile();
		bindClicks();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored mode each time the screen is shown, so the tick matches settings
		// changed elsewhere, such as in the gallery activity.
		wallpaperType = AppSettings.getInstance(this).getWallpaperMode();
		saveWallpaperType(wallpaperType);
	}

	protected void initViews() {
		appWallpaperTick = findView(R.id.tick_app_wallpaper);
		sysWallpaperTick = findView(R.id.tick_sys_wallpaper);
		sysWallpaperCropTick = findView(R.id.tick_sys_wallpaper_crop);
		
		appWallpaperItem = findView(R.id.item_app_wallpaper);
		sysWallpaperItem = findView(R.id.item_sys_wallpaper);
		sysWallpaperCropItem = findView(R.id.item_sys_wallpaper_crop);
	}
	
	protected void initCropFile() {
		List<StorageUtils.StorageInfo> volumes = StorageUtils.getStorageList();
		if (volumes != null && volumes.size() > 0) {
			// Uses the first volume reported by StorageUtils. When no volume is listed, the crop
			// URI stays null.
			String cropDirPath = volumes.get(0).path + "/iPhoneLock";
			File cropDir = new File(cropDirPath);
			if (!cropDir.exists()) {
				cropDir.mkdirs();
			}
			// A millisecond timestamp gives each opening of this screen a new output file name.
			cropFilePath = cropDirPath + "/" + System.currentTimeMillis() + ".jpg";
			File cropFile = new File(cropFilePath);
			cropOutputUri = Uri.fromFile(cropFile);
		}
		
		startEntryAnimations();
	}

	protected void bindClicks() {
		findView(R.id.btn_back).setOnClickListener(this);
		appWallpaperItem.setOnClickListener(this);
		sysWallpaperItem.setOnClickListener(this);
		sysWallpaperCropItem.setOnClickListener(this);
	}
	
	/**
	 * Persists the mode and shows exactly one tick for 0, 1 or 2; any other value hides all three.
	 */
	private void saveWallpaperType(int type) {
		AppSettings.getInstance(this).setWallpaperMode(type);
		appWallpaperTick.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		sysWallpaperTick.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		sysWallpaperCropTick.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if (v == appWallpaperItem) {
			// The first tap only switches the mode to bundled wallpapers. A tap while already in
			// that mode opens the gallery to pick one.
			if (wallpaperType != 0) {
				wallpaperType = 0;
				saveWallpaperType(wallpaperType);
			} else {
				Intent intent = new Intent(this, Wallpaper3DGalleryActivity.class);
				startActivity(intent);
			}
		} else if (v == sysWallpaperItem) {
			pickRequestType = 0x1;
			Intent intent = null;
			try {
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Failures to start the picker, such as ActivityNotFoundException, are only
				// logged.
				startActivityForResult(intent, 0x1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == sysWallpaperCropItem) {
			if (cropOutputUri != null) {
				pickRequestType = 0x2;
				Intent intent = null;
				try {
					intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Uses request code 1 like the plain picker. The result handler reads
					// pickRequestType to send this image to cropImage instead.
					startActivityForResult(intent, 0x1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please check the SD Card!", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results with no data, are ignored for both request codes.
		if (Activity.RESULT_OK == resultCode && data != null) {
			if (requestCode == 0x1) {
				String path = null;
				Uri uri = data.getData();
				if (uri != null) {
					// Converts the returned URI to a file path; a null path ends in a failure
					// toast.
					path = UriUtils.getPath(this, uri);
				}
				
				if (path == null) {
					Toast.makeText(getApplicationContext(), "Set failed", Toast.LENGTH_SHORT).show();
				} else {
					if (pickRequestType == 0x01) {
						File wallpaper = new File(path);
						if (wallpaper.exists()) {
							AppSettings.getInstance(this).setWallpaperMode(1);
							AppSettings.getInstance(this).setWallpaperPath(path);
							Toast.makeText(getApplicationContext(), "Set success", Toast.LENGTH_SHORT).show();
							wallpaperType = 1;
							saveWallpaperType(wallpaperType);
							sendBroadcast(new Intent("com.action.update_live_wallpaper"));
							// Clearing the dynamic theme matters because createLockView prepares
							// the wallpaper layer only when no dynamic theme is set.
							ThemeManager.getInstance(LockApplication.getInstance()).clearDynamicTheme();
						} else {
							Toast.makeText(getApplicationContext(), "Set failed", Toast.LENGTH_SHORT).show();
						}
					} else if (pickRequestType == 0x02) {
						File file = new File(path);
						Uri fileUri = Uri.fromFile(file);
						cropImage(fileUri, cropOutputUri);
					} else {
						Toast.makeText(getApplicationContext(), "Set failed", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == 0x2) {
				// When the cropper returns extras, the image is read from cropOutputUri; otherwise
				// the path of the returned data URI is used.
				if (data.getExtras() != null) {
					if (cropOutputUri != null) {
						String path = cropOutputUri.getPath();
						applyCroppedWallpaper(path);
					}
				} else {
					if (data.getData() != null && data.getData().getPath() != null) {
						String path = data.getData().getPath();
						applyCroppedWallpaper(path);
					}
				}
			}
		}
	}
	
	private void startEntryAnimations() {
		final Resources res = getResources();
		// Hidden first so it appears only when the app item's 600 ms flip ends. The crop item
		// flips at the same time as the app item, with the 1000 ms default.
		sysWallpaperItem.setVisibility(View.GONE);
		WallpaperHelper.flipIn(appWallpaperItem, res, 600, new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				WallpaperHelper.flipIn(sysWallpaperItem, res, 600, null);
				sysWallpaperItem.setVisibility(View.VISIBLE);
			}
		});
		
		WallpaperHelper.flipIn(sysWallpaperCropItem, res);
	}

	/**
	 * Same steps as applying a picked file in onActivityResult, but records mode 2.
	 */
	private void applyCroppedWallpaper(String path) {
		File wallpaper = new File(path);
		if (wallpaper.exists()) {
			AppSettings.getInstance(this).setWallpaperMode(2);
			AppSettings.getInstance(this).setWallpaperPath(path);
			Toast.makeText(getApplicationContext(), "Set success", Toast.LENGTH_SHORT).show();
			wallpaperType = 2;
			saveWallpaperType(wallpaperType);
			sendBroadcast(new Intent("com.action.update_live_wallpaper"));
			ThemeManager.getInstance(LockApplication.getInstance()).clearDynamicTheme();
		} else {
			Toast.makeText(getApplicationContext(), "Set failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void cropImage(Uri fromUri, Uri toUri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(fromUri, "image/*");
			intent.putExtra("crop", "true");

			int[] size = getCropSize();
			
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", size[0]);
			intent.putExtra("aspectY", size[1]);

			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", size[0]);
			intent.putExtra("outputY", size[1]);

			intent.putExtra("scale", true);
			
			// The cropper is told to write its result here, and onActivityResult later reads it
			// back through cropOutputUri.
			intent.putExtra("output", toUri);

			// Request code 2 routes the crop result to the second branch of onActivityResult.
			startActivityForResult(intent, 0x2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "Image crop not found!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Get image failed!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 获取裁剪的大小
	 */
	private int[] getCropSize() {
		int size[] = new int[2];
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Screens up to 720 x 1280 = 921600 pixels crop at full size. A 1080 x 1920 screen exceeds
		// that and gets 7/10 of each side, 756 x 1344, which keeps the screen's aspect ratio.
		if (screenWidth * screenHeight <= 720 * 1280) {
			size[0] = screenWidth;
			size[1] = screenHeight;
		} else {
			size[0] = 7 * screenWidth / 10;
			size[1] = 7 * screenHeight / 10;
		}
		Logger.log("size: " + size[0] + ", " + size[1]);
		return size;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the slide transition on every finish() call, including the one from the back
		// button.
		overridePendingTransition(R.anim.pull_left_in_anim, R.anim.pull_left_out_anim);
	}
}
