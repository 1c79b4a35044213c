package com.peltatec.appuilib.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A layer of a fixed size that draws its buffer bitmap stretched to fill that size.
 */
public class CanvasLayer {
    protected Bitmap buffer;
    /**
     * Filtering smooths the bitmap when it is stretched to a size other than its own.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds;

    public CanvasLayer(int width, int height) {
        this.bounds = new Rect(0, 0, width, height);
    }

    public void setBuffer(Bitmap buffer) {
        this.buffer = buffer;
    }

    public void draw(Canvas canvas) {
        if (buffer != null) {
            // A null source rect takes the whole bitmap and scales it into bounds, ignoring its
            // aspect ratio.
            canvas.drawBitmap(buffer, null, bounds, paint);
        }
    }
}
