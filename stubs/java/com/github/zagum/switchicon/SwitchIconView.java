// Stand-in for Switch Icon (com.github.zagum:Android-SwitchIcon), not served by the registry: only the members this app calls.
package com.github.zagum.switchicon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An icon with an enabled and a disabled state. A disabled icon is greyed out and crossed by a
 * diagonal dash; switching between the states can be animated.
 */
public class SwitchIconView extends AppCompatImageView {

    private static final long ANIMATION_DURATION = 300;
    private static final int DISABLED_COLOR = Color.parseColor("#BDBDBD");

    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean iconEnabled = true;
    /**
     * 0 is fully enabled, 1 fully disabled.
     */
    private float fraction = 0f;
    private ValueAnimator animator;

    public SwitchIconView(Context context) {
        this(context, null);
    }

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dashPaint.setColor(DISABLED_COLOR);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isIconEnabled() {
        return iconEnabled;
    }

    public void switchState(boolean animate) {
        setIconEnabled(!iconEnabled, animate);
    }

    public void setIconEnabled(boolean enabled, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        iconEnabled = enabled;
        float target = enabled ? 0f : 1f;
        if (animate) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setFraction((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            setFraction(target);
        }
    }

    private void setFraction(float fraction) {
        this.fraction = fraction;
        if (fraction == 0f) {
            clearColorFilter();
        } else {
            int alpha = Math.round(255 * fraction);
            setColorFilter((alpha << 24) | (DISABLED_COLOR & 0x00FFFFFF), PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction > 0f) {
            float left = getPaddingLeft();
            float top = getPaddingTop();
            float right = getWidth() - getPaddingRight();
            float bottom = getHeight() - getPaddingBottom();
            dashPaint.setStrokeWidth(Math.max(1f, (right - left) / 12f));
            canvas.drawLine(left, top, left + (right - left) * fraction, top + (bottom - top) * fraction,
                    dashPaint);
        }
    }
}
