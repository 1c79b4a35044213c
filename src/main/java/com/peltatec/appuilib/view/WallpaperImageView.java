/*
 * Draws its CanvasLayer only while one is set and the view is not paused. onResume, onPause and
 * onDestroy are plain methods the owner calls, not framework callbacks.
 */
package com.peltatec.appuilib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.peltatec.appuilib.theme.CanvasLayer;

/**
 * Shows a CanvasLayer, drawn while the view is resumed.
 */
public class WallpaperImageView extends View {
    private CanvasLayer liveTheme;
    private boolean paused = false;

    public WallpaperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveTheme(CanvasLayer liveTheme) {
        this.liveTheme = liveTheme;
        invalidate();
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        // Nothing is invalidated, so the last frame stays until a redraw, and that redraw then
        // draws no layer.
        paused = true;
    }

    public void onDestroy() {
        // Drops the layer; later draws show only the view's background.
        liveTheme = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (liveTheme != null && !paused) {
            liveTheme.draw(canvas);
        }
    }
}
