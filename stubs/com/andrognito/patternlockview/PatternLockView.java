/*
 * Stand-in for the unserved com.andrognito:patternlockview library: a View drawing a 3x3 grid of
 * dots; a finger path through the dots is drawn and reported to the listeners.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    private static final int NORMAL_COLOR = Color.GRAY;
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cellWidth, cellHeight, hitRadius, fingerX, fingerY;
    private boolean drawing;
    // Colour of dots and path; setWrongStateColor changes it until the next drawing starts.
    private int color = NORMAL_COLOR;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    /**
     * Here the new colour is drawn at once; in the library this only sets the colour used after
     * the view mode is set to WRONG.
     */
    public void setWrongStateColor(int wrongColor) {
        color = wrongColor;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth = w / 3f;
        cellHeight = h / 3f;
        hitRadius = Math.min(cellWidth, cellHeight) / 3;
        paint.setStrokeWidth(hitRadius / 4);
    }

    private float centerX(Dot dot) {
        return (dot.getColumn() + 0.5f) * cellWidth;
    }

    private float centerY(Dot dot) {
        return (dot.getRow() + 0.5f) * cellHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        for (int i = 0; i < 9; i++) {
            Dot dot = Dot.DOTS[i];
            canvas.drawCircle(centerX(dot), centerY(dot), hitRadius / (pattern.contains(dot) ? 2 : 4), paint);
        }
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                color = NORMAL_COLOR;
                drawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the first touch may already be on a dot
            case MotionEvent.ACTION_MOVE:
                fingerX = event.getX();
                fingerY = event.getY();
                Dot dot = hit(fingerX, fingerY);
                if (dot != null && !pattern.contains(dot)) {
                    pattern.add(dot);
                    for (PatternLockViewListener listener : listeners) {
                        if (pattern.size() == 1) {
                            listener.onStarted();
                        }
                        listener.onProgress(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
        }
        invalidate();
        return true;
    }

    private Dot hit(float x, float y) {
        for (Dot dot : Dot.DOTS) {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= hitRadius) {
                return dot;
            }
        }
        return null;
    }

    /**
     * One of the nine grid cells; the nine instances are shared, so patterns compare by identity.
     */
    public static class Dot {
        private static final Dot[] DOTS = new Dot[9];
        private final int row, column;

        static {
            for (int i = 0; i < 9; i++) {
                DOTS[i] = new Dot(i / 3, i % 3);
            }
        }

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
