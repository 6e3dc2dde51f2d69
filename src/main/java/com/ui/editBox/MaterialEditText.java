/*
 * Draws a floating label and an optional clear cross on top of the normal edit text drawing,
 * reserving room for them through padding. Padding set by callers is stored as base values. The
 * real top padding adds the label size plus spacing, and the real right padding adds the button
 * size when the clear button is on. floatingLabelFraction (0 hidden, 1 shown) drives the label's
 * alpha and slide; text changes and setFloatingLabelAlwaysShown move it to 0 or 1, animated by
 * reflection through its setter. Touches inside a visible clear button are consumed, and a lift
 * clears the text.
 */
package com.ui.editBox;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit box with a floating label: the label sits above the text once there is text (or always,
 * with setFloatingLabelAlwaysShown), and an optional clear button at the end empties the field.
 */
public class MaterialEditText extends AppCompatEditText {

    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These finals are set in every constructor before init, which reads them; the label size uses
     * sp, so it follows the user's font scale.
     */
    private final int labelTextSize;
    private final int labelSpacing;
    private final int clearButtonSize;

    private CharSequence floatingLabelText;
    private boolean floatingLabelAlwaysShown;
    private boolean showClearButton;
    private float floatingLabelFraction;
    /**
     * The padding callers asked for, without the room added for the label and clear button;
     * drawing and hit-testing place things against these.
     */
    private int basePaddingTop;
    private int basePaddingRight;

    /**
     * labelAnimator handles changes that come from text edits; labelFocusAnimator is handed out to
     * callers. Both drive the same property.
     */
    private ObjectAnimator labelAnimator;
    private ObjectAnimator labelFocusAnimator;

    public MaterialEditText(Context context) {
        super(context);
        labelTextSize = sp(12);
        labelSpacing = dp(4);
        clearButtonSize = dp(24);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelTextSize = sp(12);
        labelSpacing = dp(4);
        clearButtonSize = dp(24);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelTextSize = sp(12);
        labelSpacing = dp(4);
        clearButtonSize = dp(24);
        init();
    }

    private void init() {
        labelPaint.setTextSize(labelTextSize);
        clearPaint.setStrokeWidth(dp(2));
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);

        // Padding applied during inflation becomes the base padding.
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        // The inflated hint, if any, also serves as the label.
        if (floatingLabelText == null && getHint() != null) {
            floatingLabelText = getHint();
        }
        // Sets the starting fraction directly, with no animation, so preset text shows the label
        // at once.
        floatingLabelFraction = TextUtils.isEmpty(getText()) ? 0f : 1f;
        // Reserves the label row, and the button column if enabled, on top of the base padding.
        applyPaddings();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rechecks label visibility with animation. The redraw also updates the
                // clear button, whose visibility depends on the text being non-empty.
                updateLabelVisibility(true);
                invalidate();
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int sp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private void applyPaddings() {
        // For example, base top 8, label size 36 and spacing 12 give a real top padding of 56.
        int top = basePaddingTop + labelTextSize + labelSpacing;
        int right = basePaddingRight + (showClearButton ? clearButtonSize : 0);
        // Calls super directly; going through the override would store the enlarged values as the
        // base and add the extras again.
        super.setPadding(getPaddingLeft(), top, right, getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores the caller's values and adds the extras once, so repeated calls never compound
        // the padding.
        basePaddingTop = top;
        basePaddingRight = right;
        super.setPadding(left, top + labelTextSize + labelSpacing, right + (showClearButton ? clearButtonSize : 0), bottom);
    }

    private void updateLabelVisibility(boolean animate) {
        boolean shown = floatingLabelAlwaysShown || !TextUtils.isEmpty(getText());
        float target = shown ? 1f : 0f;
        // Already at the target, so a running animation is not restarted.
        if (floatingLabelFraction == target) {
            return;
        }
        // Jumps straight to the target when animation is off or the view is not attached.
        if (!animate || !isAttachedToWindow()) {
            setFloatingLabelFraction(target);
            return;
        }
        ObjectAnimator animator = getLabelAnimator();
        // Cancelling and then starting from the current fraction lets a reversal mid-animation
        // continue from where the label is.
        animator.cancel();
        animator.setFloatValues(floatingLabelFraction, target);
        animator.start();
    }

    private ObjectAnimator getLabelAnimator() {
        if (labelAnimator == null) {
            // The property name is resolved by reflection to getFloatingLabelFraction and
            // setFloatingLabelFraction, so those methods must stay public and keep their names.
            labelAnimator = ObjectAnimator.ofFloat(this, "floatingLabelFraction", 0f, 1f);
            labelAnimator.setDuration(200);
        }
        return labelAnimator;
    }

    /**
     * The animator that brings the floating label in; callers end() it to show the label at once.
     */
    public ObjectAnimator getLabelFocusAnimator() {
        if (labelFocusAnimator == null) {
            // Starts from the current fraction on each call, so a caller's end() moves the label
            // to 1 from wherever it is.
            labelFocusAnimator = ObjectAnimator.ofFloat(this, "floatingLabelFraction", floatingLabelFraction, 1f);
            labelFocusAnimator.setDuration(200);
        } else {
            labelFocusAnimator.setFloatValues(floatingLabelFraction, 1f);
        }
        return labelFocusAnimator;
    }

    public float getFloatingLabelFraction() {
        return floatingLabelFraction;
    }

    public void setFloatingLabelFraction(float fraction) {
        floatingLabelFraction = fraction;
        invalidate();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    public void setFloatingLabelAlwaysShown(boolean alwaysShown) {
        floatingLabelAlwaysShown = alwaysShown;
        // Applied without animation, then redrawn.
        updateLabelVisibility(false);
        invalidate();
    }

    public void setShowClearButton(boolean show) {
        // Avoids re-padding when nothing changes.
        if (showClearButton == show) {
            return;
        }
        showClearButton = show;
        applyPaddings();
        invalidate();
    }

    /**
     * Uses one text for both the hint and the floating label.
     */
    public void setBothText(String text) {
        setHintAndLabel(text, text);
    }

    public void setHintAndLabel(String hint, String label) {
        setHint(hint);
        setFloatingLabelText(label);
    }

    private boolean isClearButtonVisible() {
        // The cross shows only when enabled, focused, switched on and the field has text;
        // onTouchEvent uses the same test, so hidden buttons take no touches.
        return showClearButton && isEnabled() && hasFocus() && !TextUtils.isEmpty(getText());
    }

    private Rect clearButtonBounds() {
        // Sits in the extra right room added by applyPaddings. Scroll is added because drawing and
        // touches are compared in scrolled coordinates; for example, width 600, base right 24 and
        // size 72 give a box spanning 504..576.
        int right = getScrollX() + getWidth() - basePaddingRight;
        // Centred vertically in the padded content area.
        int centerY = getScrollY() + getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        return new Rect(right - clearButtonSize, centerY - clearButtonSize / 2, right, centerY + clearButtonSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (floatingLabelText != null && floatingLabelFraction > 0f) {
            // Accent colour while focused, otherwise the current hint colour.
            int color = hasFocus() ? getHighlightLabelColor() : getCurrentHintTextColor();
            labelPaint.setColor(color);
            // The colour's own alpha is scaled by the fraction: an opaque colour at 0.5 gets alpha
            // 127.
            labelPaint.setAlpha((int) (Color.alpha(color) * floatingLabelFraction));
            // As the label fades out it slides down by up to labelSpacing; at fraction 1 its
            // baseline sits labelTextSize below the base top padding.
            float shift = labelSpacing * (1f - floatingLabelFraction);
            float baseline = getScrollY() + basePaddingTop + labelTextSize + shift;
            int availableWidth = getWidth() - getPaddingLeft() - basePaddingRight;
            // Trimmed with an ellipsis to the width between the left padding and the base right
            // padding; a negative width is floored at 0.
            CharSequence label = TextUtils.ellipsize(floatingLabelText, labelPaint, Math.max(availableWidth, 0), TextUtils.TruncateAt.END);
            canvas.drawText(label, 0, label.length(), getScrollX() + getPaddingLeft(), baseline, labelPaint);
        }

        if (isClearButtonVisible()) {
            Rect bounds = clearButtonBounds();
            // A quarter-size inset makes the two diagonals span the middle half of the box.
            int inset = clearButtonSize / 4;
            clearPaint.setColor(getCurrentHintTextColor());
            canvas.drawLine(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, clearPaint);
            canvas.drawLine(bounds.right - inset, bounds.top + inset, bounds.left + inset, bounds.bottom - inset, clearPaint);
        }
    }

    private int getHighlightLabelColor() {
        TypedValue value = new TypedValue();
        // The accent colour is used only when it resolves to a plain colour value; otherwise the
        // hint colour is kept.
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return getCurrentHintTextColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearButtonVisible()) {
            Rect bounds = clearButtonBounds();
            // Event coordinates are relative to the view, so scroll is added to match the bounds
            // from clearButtonBounds.
            int x = (int) event.getX() + getScrollX();
            int y = (int) event.getY() + getScrollY();
            if (bounds.contains(x, y)) {
                // Every event inside the box is consumed so the text field does not handle it, but
                // only the lift clears the text.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
