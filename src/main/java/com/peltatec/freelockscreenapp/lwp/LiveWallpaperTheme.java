package com.peltatec.freelockscreenapp.lwp;

import com.peltatec.appuilib.theme.CanvasLayer;
import com.peltatec.freelockscreenapp.LockApplication;
import com.peltatec.freelockscreenapp.WallpaperHelper;

/**
 * The wallpaper layer of the lock screen and its previews.
 */
public class LiveWallpaperTheme extends CanvasLayer {

    public LiveWallpaperTheme(int width, int height) {
        super(width, height);
    }

    /**
     * Readies the layer to be shown: without a buffer it loads the stored wallpaper.
     */
    public void prepare() {
        // Loads only once, so later calls keep the first bitmap. If the loader gives null, the
        // layer draws nothing and the next call tries again.
        if (buffer == null) {
            setBuffer(WallpaperHelper.loadBackgroundBitmap(LockApplication.getInstance()));
        }
    }
}
