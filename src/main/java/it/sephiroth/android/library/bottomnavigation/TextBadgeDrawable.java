/*
 * A circular badge drawable with a text label that fades in the first time it is drawn. draw works
 * out the paint alpha from the time since the first animated draw, and drawInternal paints the
 * circle and text. setAlpha calls invalidateSelf, which asks for another draw, so frames keep
 * coming until the fade ends.
 */
package it.sephiroth.android.library.bottomnavigation;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

public class TextBadgeDrawable extends BadgeDrawable {
    private static final String TAG = TextBadgeDrawable.class.getSimpleName();

    public static final float FADE_DURATION = 300f;
    private static final float DEFAULT_TEXTSIZE = 12;
    public static final float ALPHA_MAX = 255f;

    /**
     * Fill paint for the circle; its alpha drives the fade, while textPaint keeps full opacity.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private final int size;
    private String text;
    private boolean animating;
    private long startTimeMillis;
    private Rect bounds = null;
    private int textWidth;
    private int textHeight;

    public TextBadgeDrawable(Resources res, @ColorInt int preferredColor, int size) {
        super(preferredColor, size);
        paint.setColor(preferredColor);
        this.size = size;
        animating = true;
        startTimeMillis = 0;

        textPaint.setColor(DEFAULT_TEXT_COLOR);
        paint.setTextAlign(Paint.Align.LEFT);

        // Converts 12sp to pixels for the current display, so the label scales with the user's
        // font setting.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXTSIZE,
                res.getDisplayMetrics());
        textPaint.setTextSize(textSize);
    }

    public void setText(final String text) {
        this.text = text;

        Rect rect = new Rect();
        // text must be non-null here; width comes from measureText (advance width) and height from
        // the glyph bounds, which drawInternal uses for centring.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        textWidth = (int) textPaint.measureText(text);
        textHeight = rect.height();
        invalidateSelf();
    }

    @Override
    public void setIsAnimating(final boolean animating) {
        this.animating = animating;
    }

    @Override
    public void draw(final Canvas canvas) {

        if (!animating) {
            paint.setAlpha(255);
            drawInternal(canvas);
        } else {
            // The start time is set only once and never reset, so a later setIsAnimating(true)
            // draws at full alpha straight away.
            if (startTimeMillis == 0) {
                startTimeMillis = SystemClock.uptimeMillis();
            }

            // Example: 150 ms after the first draw, normalized is 150/300 = 0.5 and the alpha is
            // (int)(255 × 0.5) = 127.
            float normalized = (float) (SystemClock.uptimeMillis() - startTimeMillis) / FADE_DURATION;

            if (normalized >= 1f) {
                animating = false;
                paint.setAlpha(255);
                drawInternal(canvas);
            } else {
                int partialAlpha = (int) (ALPHA_MAX * normalized);
                setAlpha(partialAlpha);
                drawInternal(canvas);
            }
        }
    }

    private void drawInternal(final Canvas canvas) {
        bounds = getBounds();
        int w = bounds.width();
        int h = bounds.height();

        // The centre lands on the top-right corner of the bounds: for bounds (0,0,20,20) the
        // circle is at (20,0) with radius 10, using integer division.
        float cCenterX = bounds.centerX() + w/2;
        float cCenterY = bounds.centerY() - h/2;
        canvas.drawCircle(cCenterX, cCenterY, (w / 2), paint);

        if (null != text) {
            // x puts the text's midpoint on the circle's centre; y sets the baseline half a glyph
            // height below the centre, so the text sits roughly in the middle vertically.
            float x = cCenterX - (textWidth / 2f);
            float y = cCenterY + (textHeight / 2f);
            canvas.drawText(text, x, y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle is transparent and the alpha changes
        // while fading.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }
}
