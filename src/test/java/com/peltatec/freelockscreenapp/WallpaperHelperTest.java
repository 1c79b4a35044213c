/*
 * Robolectric tests, with native graphics, that check which bitmap
 * WallpaperHelper.loadBackgroundBitmap returns for the stored wallpaper settings, and what kind of
 * view createLockView makes. Each bitmap is compared by colour() against wallpaperColour(i) of
 * bundled wallpaper i, so each expected source gets a distinct index.
 */
package com.peltatec.freelockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.LockscreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Which wallpaper WallpaperHelper loads for each wallpaper mode, and the lock view it makes while a
 * theme app is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHelperTest extends LockTestSupport {

    /**
     * Writes the bytes into the app's files directory and returns its path; reusing a name
     * overwrites the earlier file.
     */
    private static String file(String name, byte[] content) throws Exception {
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file.getPath();
    }

    @Test
    public void modeZeroLoadsTheIndexedWallpaper() {
        settings().setWallpaperIndex(7);
        assertEquals(wallpaperColour(7), colour(WallpaperHelper.loadBackgroundBitmap(app())));
    }

    /**
     * Copies the bytes of a raw resource, given by its id, into picked.png, so a bundled image can
     * act as a user-picked file.
     */
    private static String picked(int image) throws Exception {
        try (InputStream in = app().getResources().openRawResource(image)) {
            return file("picked.png", in.readAllBytes());
        }
    }

    @Test
    public void modeOneLoadsThePickedFileOrFallsBackToTheIndexedWallpaper() throws Exception {
        settings().setWallpaperMode(1);
        settings().setWallpaperIndex(6);
        // The picked file is wallpaper 2 while the index is 6, so the colour shows which source
        // was loaded.
        settings().setWallpaperPath(picked(WallpaperHelper.WALLPAPERS[2]));
        assertEquals(wallpaperColour(2), colour(WallpaperHelper.loadBackgroundBitmap(app())));

        // Bytes that don't decode as an image must make mode one fall back to the indexed
        // wallpaper 6.
        settings().setWallpaperPath(file("broken.png", "not an image".getBytes()));
        assertEquals(wallpaperColour(6), colour(WallpaperHelper.loadBackgroundBitmap(app())));
    }

    @Test
    public void randomWallpaperPicksOneOfTheBundledWallpapersOverAPickedFile() throws Exception {
        settings().setWallpaperMode(1);
        settings().setWallpaperPath(picked(com.young.lockscreense.R.drawable.lock_style_hw));
        settings().setRandomWallpaper(true);
        List<Integer> colours = new ArrayList<Integer>();
        for (int i = 0; i < WallpaperHelper.WALLPAPERS.length; i++) {
            colours.add(wallpaperColour(i));
        }
        // Five draws, each checked only for being a bundled colour; variety among them is not
        // checked.
        for (int i = 0; i < 5; i++) {
            assertTrue(colours.contains(colour(WallpaperHelper.loadBackgroundBitmap(app()))));
        }
    }

    @Test
    public void themeAppChosenStillGivesTheStoredStyle() {
        installPackage("com.keypad.applock.theme.simplenight");
        ThemeManager.getInstance(app()).setDynamicTheme("com.keypad.applock.theme.simplenight");
        settings().setLockStyle(2);
        // Lock style 2 with a theme app chosen must still give a LockscreenView.
        assertTrue(WallpaperHelper.createLockView(app()) instanceof LockscreenView);
    }
}
