/*
 * Wallpaper picker with a gallery of reflected wallpapers, a live wallpaper preview sized to the
 * screen, and a set-wallpaper button shown only as a bitmap with a mirrored fade. The gallery
 * selection updates selectedWallpaper, and tapping the reflected button saves it. On a first run,
 * the back button is hidden and LockService is started. The tap then clears the first-time flag
 * and opens PreviewActivity for result 1; when that returns, the user is sent to MainActivity and
 * this screen closes. Later runs open the preview directly, broadcast a live wallpaper update and
 * clear the dynamic theme.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.freelockscreenapp.lwp.LiveWallpaperTheme;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.ThemeManager;
import com.young.lockscreense.R;

public class Wallpaper3DGalleryActivity extends BaseActivity {

    private GalleryView gallery;
    private WallpaperImageView wallpaperPreview;
    private View backButton;
    private TextView setWallpaperButton;
    private ImageView wallpaperShadow;
    private LiveWallpaperTheme liveWallpaper;

    private ReflectedImageAdapter galleryAdapter;

    /**
     * Gallery position last reported by onItemSelected; it stays 0 until the gallery reports a
     * selection.
     */
    private int selectedWallpaper = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_3dgallery);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpaperPreview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wallpaperPreview.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first-run preview is started with request code 1. Any result code, including a
        // cancel, leads to MainActivity.
        if (requestCode == 1) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    protected void initViews() {
        backButton = findView(R.id.btn_back);
        gallery = (GalleryView) findView(R.id.gallery_flow);
        setWallpaperButton = (TextView) findView(R.id.btn_set_wallpaper);
        wallpaperShadow = (ImageView) findView(R.id.btn_set_wallpaper_shadow);
        wallpaperPreview = (WallpaperImageView) findView(R.id.wallpaper_preview);
    }

    protected void initData() {
        galleryAdapter = new ReflectedImageAdapter(this);
        // Reflections are built before the adapter is attached to the gallery.
        galleryAdapter.createReflections();
        gallery.setAdapter(galleryAdapter);
        // Render the button into a bitmap and show it with a reflection instead of the button itself.
        int xSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        // The UNSPECIFIED spec lets the button take its natural size. The manual layout at 0,0
        // then gives it a real width and height, because createBitmap fails on a zero size and the
        // window has not laid the button out yet.
        setWallpaperButton.measure(xSpec, xSpec);
        setWallpaperButton.layout(0, 0, setWallpaperButton.getMeasuredWidth(), setWallpaperButton.getMeasuredHeight());
        Bitmap buttonBitmap = Bitmap.createBitmap(setWallpaperButton.getWidth(), setWallpaperButton.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas buttonCanvas = new Canvas(buttonBitmap);
        setWallpaperButton.draw(buttonCanvas);
        // Ratio 1 mirrors the whole button with a 10-pixel gap; addReflection recycles the button
        // bitmap.
        wallpaperShadow.setImageBitmap(addReflection(buttonBitmap, 1, 10));
        // The real button is hidden, and the reflected image takes its touches and clicks.
        setWallpaperButton.setVisibility(View.GONE);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        liveWallpaper = new LiveWallpaperTheme(width, height);
        liveWallpaper.prepare();
        wallpaperPreview.setLiveTheme(liveWallpaper);

        if (AppSettings.getInstance(Wallpaper3DGalleryActivity.this).isFirstTime()) {
            backButton.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LockService.class);
            startService(intent);
        }
    }

    private Bitmap addReflection(Bitmap originalImage, float reflectionRatio, int reflectionGap) {

        // Example: a 200x60 image with ratio 1 and gap 10 gives a 60-row reflection and a 200x130
        // result. The image fills rows 0-59, the gap rows 60-69, and the reflection starts at row
        // 70.
        int reflectionHeight = (int) (originalImage.getHeight() * reflectionRatio);

        int reflectionWidth = originalImage.getWidth();

        Bitmap bitmapWithReflection = Bitmap.createBitmap(reflectionWidth,
                originalImage.getHeight() + reflectionHeight + reflectionGap,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);

        canvas.drawBitmap(originalImage, 0, 0, null);

        Paint blankPaint = new Paint();
        // A paint with alpha 0 leaves the gap rows unchanged, so they stay as transparent as the
        // new bitmap.
        blankPaint.setARGB(0, 255, 255, 255);
        canvas.drawRect(0, originalImage.getHeight(),
                reflectionWidth,
                originalImage.getHeight() + reflectionGap,
                blankPaint);

        Matrix matrix = new Matrix();
        // Flipping vertically during the copy turns the bottom reflectionHeight rows upside down.
        matrix.preScale(1, -1);

        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
                originalImage.getHeight() - reflectionHeight,
                reflectionWidth, reflectionHeight,
                matrix, false);

        canvas.drawBitmap(reflectionImage, 0, originalImage.getHeight() + reflectionGap, null);

        Paint reflectionPaint = new Paint();

        // Alpha runs from 0x70 at the original's bottom edge to 0 at the bottom of the result.
        // DST_IN keeps existing pixels only in proportion to this alpha, so the reflection starts
        // faint and fades out.
        reflectionPaint.setShader(new LinearGradient(
                0, originalImage.getHeight(),
                0, bitmapWithReflection.getHeight(),
                0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        reflectionPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN));

        canvas.drawRect(0, originalImage.getHeight(),
                reflectionWidth,
                bitmapWithReflection.getHeight() + reflectionGap,
                reflectionPaint);

        // Recycles the caller's bitmap, which must not be drawn again after this call.
        originalImage.recycle();

        return bitmapWithReflection;

    }

    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wallpaper3DGalleryActivity.this.finish();
            }
        });
        wallpaperShadow.setOnTouchListener(new View.OnTouchListener() {
            int width, height;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press shrinks the image to 97%, so 300x100 becomes 291x97. Moves change
                // nothing. Release, cancel and any other action restore the size saved on the
                // press.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        width = wallpaperShadow.getMeasuredWidth();
                        height = wallpaperShadow.getMeasuredHeight();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wallpaperShadow.getLayoutParams();
                        params.width = (int) (width * 0.97f);
                        params.height = (int) (height * 0.97f);
                        wallpaperShadow.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        RelativeLayout.LayoutParams paramsLocal = (RelativeLayout.LayoutParams) wallpaperShadow.getLayoutParams();
                        paramsLocal.width = width;
                        paramsLocal.height = height;
                        wallpaperShadow.setLayoutParams(paramsLocal);
                        break;
                }
                // Returning false lets the view's own touch handling continue, so the click
                // listener still fires.
                return false;
            }
        });
        wallpaperShadow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is saved before either branch, so first and later runs both store the
                // chosen wallpaper.
                AppSettings.getInstance(LockApplication.getInstance()).setWallpaperIndex(selectedWallpaper);
                if (AppSettings.getInstance(Wallpaper3DGalleryActivity.this).isFirstTime()) {
                    // Clearing the flag before the preview opens sends later taps down the else
                    // branch.
                    AppSettings.getInstance(Wallpaper3DGalleryActivity.this).setFirstTime(false);
                    startActivityForResult(new Intent(getApplicationContext(), PreviewActivity.class), 1);
                } else {
                    startActivity(new Intent(getApplicationContext(), PreviewActivity.class));
                    sendBroadcast(new Intent("com.action.update_live_wallpaper"));
                    ThemeManager.getInstance(LockApplication.getInstance()).clearDynamicTheme();
                    Toast.makeText(Wallpaper3DGalleryActivity.this, "Set Success!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedWallpaper = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
