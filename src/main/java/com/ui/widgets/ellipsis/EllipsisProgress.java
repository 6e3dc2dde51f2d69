/*
 * Draws three dots in a row, each pulsing in size and opacity. One repeating animator drives them:
 * its value runs from 0 to 1 in 900 ms, is stored in phase, and each update triggers a redraw.
 * onDraw works out every dot's look from phase alone. Attach, detach and visibility changes all
 * route through updateAnimation or stopAnimation, so an animator exists only while the view is
 * attached and shown.
 */
package com.ui.widgets.ellipsis;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate progress view: three dots that grow and fade in turn, like a running
 * ellipsis. It animates only while it is shown and attached.
 */
public class EllipsisProgress extends View {

    private static final int DOT_COUNT = 3;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private ValueAnimator animator;
    /**
     * Position in the current 0 to 1 cycle; 0 until the animator first updates it.
     */
    private float phase;

    public EllipsisProgress(Context context) {
        this(context, null);
    }

    public EllipsisProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4 dp radius is converted to pixels. At density 2.0 it is 8 px, so dot centres are 24
        // px apart.
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        dotSpacing = dotRadius * 3;
        TypedValue value = new TypedValue();
        // The type check accepts the accent only when it resolves to a plain packed colour; any
        // other kind of value falls back to grey.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            dotPaint.setColor(value.data);
        } else {
            dotPaint.setColor(Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is two centre gaps plus one full diameter; with an 8 px radius that is 48 + 16 =
        // 64 px before padding. Height is one diameter, since a dot is never drawn larger than
        // full radius.
        int desiredWidth = (int) (dotSpacing * (DOT_COUNT - 1) + dotRadius * 2) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (dotRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float totalWidth = dotSpacing * (DOT_COUNT - 1);
        // totalWidth spans the first to the last dot centre, so startX is the first centre with
        // the row centred inside the padding.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int baseAlpha = Color.alpha(dotPaint.getColor());
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot peaks one third of a cycle after the previous one.
            float local = (phase - i / (float) DOT_COUNT + 1f) % 1f;
            // A triangle wave: 0 at local 0 and 1, peaking at 1 when local is 0.5. So dot 0 peaks
            // at phase 0.5, dot 1 at 0.833 and dot 2 at 0.167.
            float scale = local < 0.5f ? local * 2f : (1f - local) * 2f;
            // Opacity ranges from 30% to 100% of the theme colour's alpha, and the radius from 60%
            // to 100%.
            int alpha = (int) (baseAlpha * (0.3f + 0.7f * scale));
            dotPaint.setAlpha(alpha);
            canvas.drawCircle(startX + i * dotSpacing, centerY, dotRadius * (0.6f + 0.4f * scale), dotPaint);
        }
        // setAlpha changes the paint's colour, and the next frame reads its base alpha from that
        // colour. Without this reset, the base would shrink every frame.
        dotPaint.setAlpha(baseAlpha);
    }

    private void startAnimation() {
        // Attach and visibility changes can both call this, and this guard keeps them from
        // stacking a second animator.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes the next start build a fresh animator.
            animator = null;
        }
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before the superclass detaches, so no update invalidates a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }
}
