/*
 * Produces a frosted backdrop. The setters only store a value and invalidate, so the render, blur
 * and stretch all run again on every draw of this view, reusing one cached bitmap.
 */
package com.elvelia.galaxys9.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view, then the overlay colour over it. The copy is drawn at
 * 1/SCALE size, box blurred there with radius/SCALE, and stretched back over this view.
 */
public class BlurView extends View {
    /**
     * E.g. a 1080x1920 source gives a 135x240 bitmap, and the default radius 15 becomes 15/8 = 1
     * pixel there.
     */
    private static final int SCALE = 8;

    private View mBlurredView;
    private int mBlurRadius = 15;
    private int mOverlayColor;
    private Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
        invalidate();
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredView != null && mBlurredView != this
                && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0) {
            int width = Math.max(1, mBlurredView.getWidth() / SCALE);
            int height = Math.max(1, mBlurredView.getHeight() / SCALE);
            // The bitmap is reallocated only when the source size changes; Math.max keeps each
            // side at least 1, e.g. width 7 gives 7/8 = 0, raised to 1.
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // Cleared each frame because the source may not paint every pixel, which would
            // otherwise keep the previous frame's colours.
            mBitmap.eraseColor(0);
            Canvas small = new Canvas(mBitmap);
            small.scale(1f / SCALE, 1f / SCALE);
            mBlurredView.draw(small);
            // A radius below SCALE divides to 0, which would leave the image unblurred, so it is
            // raised to 1.
            boxBlur(mBitmap, Math.max(1, mBlurRadius / SCALE));
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
        }
        canvas.drawColor(mOverlayColor);
    }

    /**
     * Averages each pixel with its neighbours up to radius away, first along rows, then columns.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        blurPass(pixels, out, w, h, 1, w, radius);
        // The second pass reads out and writes back into pixels, so the finished image ends in
        // pixels; neighbours are now w apart and columns start 1 apart.
        blurPass(out, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Blurs `lines` lines of `length` pixels; step is the distance between neighbours in a line,
     * lineStep between the starts of lines.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it; e.g.
                // with radius 1, i = 0 averages pixels 0 and 1, so n = 2.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    // Unsigned shift, so an alpha above 127 is not sign-extended into a negative
                    // sum.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
