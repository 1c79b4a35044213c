/*
 * Maps the nine points onto square cells sized by the shorter side and centered in the view. Touch
 * events add the point under the finger to an ordered path, and every event triggers a redraw. On
 * release the listener gets a copy of the path; its answer decides whether the path stays shown.
 * onDraw draws the joined segments, a trailing segment to the finger while dragging, and each dot
 * as normal or selected.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.peltatec.lockscreenbase.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A 3x3 grid of points numbered 1 to 9, row by row. A drag joins the points it passes and draws the
 * path; on release the joined points go to the PointPathListener.
 */
public class PatternView extends View {

    /**
     * Receives each finished, non-empty path.
     */
    public interface PointPathListener {
        /**
         * Returns true to keep the finished path shown, false to clear it for the next try.
         */
        boolean onPatternFinished(Queue<Integer> points);
    }

    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Points in the order they were joined, each at most once.
     */
    private final LinkedList<Integer> path = new LinkedList<Integer>();
    private PointPathListener listener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, onDraw draws the
     * trailing segment to touchX and touchY.
     */
    private boolean drawing = false;
    private float touchX, touchY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // 12 dp in pixels, truncated: 18 px at density 1.5.
        int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // Default look: a translucent white line drawn with the bundled dot drawables.
        setPointStyle(R.drawable.pattern_dot_normal, R.drawable.pattern_dot_selected, 0x9fffffff, lineWidth);
    }

    public void setPointStyle(int normalRes, int selectedRes, int lineColor, int lineWidth) {
        normalDrawable = getResources().getDrawable(normalRes);
        selectedDrawable = getResources().getDrawable(selectedRes);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setPointPathListener(PointPathListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the joined path and hands input to the given listener.
     */
    public void resetPath(PointPathListener listener) {
        // Unlike clearPoints, this also ends a stroke in progress, so no trailing segment is
        // drawn.
        this.listener = listener;
        path.clear();
        drawing = false;
        invalidate();
    }

    public void clearPoints() {
        path.clear();
        invalidate();
    }

    private float cellSize() {
        // Cells are square and sized by the shorter side: a 300x450 view gets 100 px cells, and
        // the grid is centered with 75 px above and below.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // The column is (point - 1) % 3. Point 5 is column 1, so in a 300 px wide view its center
        // is 0 + 100 * 1.5 = 150.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * ((point - 1) % 3 + 0.5f);
    }

    private float centerY(int point) {
        // The row is (point - 1) / 3. Point 5 is row 1, so in a 300x450 view its center is 75 +
        // 150 = 225.
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * ((point - 1) / 3 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored for every event so onDraw can draw the trailing segment to the latest finger
        // position.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A kept path stays shown until the next press, which starts a fresh one here.
                clearPoints();
                drawing = true;
                // the gesture is the pattern's: a pager around it must not take a sideways stroke
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the point under the finger joins at once
            case MotionEvent.ACTION_MOVE:
                // The hit radius is a third of a cell, 33.3 px for 100 px cells. Circles around
                // neighboring centers one cell apart cannot overlap, so one event joins at most
                // one point.
                float radius = cellSize() / 3;
                for (int point = 1; point <= 9; point++) {
                    float dx = touchX - centerX(point);
                    float dy = touchY - centerY(point);
                    // The contains check keeps each point to a single entry in the path.
                    if (!path.contains(point) && dx * dx + dy * dy < radius * radius) {
                        path.add(point);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A tap that joins no point is not reported. The listener gets a copy, so it can
                // keep the queue after the view clears its own. A true answer leaves the dots
                // selected.
                if (!path.isEmpty() && listener != null
                        && !listener.onPatternFinished(new LinkedList<Integer>(path))) {
                    clearPoints();
                }
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so the later MOVE and UP events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Integer previous = null;
        for (Integer point : path) {
            if (previous != null) {
                canvas.drawLine(centerX(previous), centerY(previous), centerX(point), centerY(point), linePaint);
            }
            previous = point;
        }
        // The open end to the finger is drawn only during a drag that has joined at least one
        // point.
        if (drawing && previous != null) {
            canvas.drawLine(centerX(previous), centerY(previous), touchX, touchY, linePaint);
        }
        // Dots are half a cell across: 100 px cells give a radius of 25 px.
        int radius = (int) (cellSize() / 4);
        for (int point = 1; point <= 9; point++) {
            Drawable dot = path.contains(point) ? selectedDrawable : normalDrawable;
            int x = (int) centerX(point);
            int y = (int) centerY(point);
            dot.setBounds(x - radius, y - radius, x + radius, y + radius);
            dot.draw(canvas);
        }
    }
}
