package com.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that wraps one child (usually a button) and draws a touch ripple over it.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context) {
        super(context);
        init();
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Alpha 40 of 255 gives a faint black ripple. With no content and no mask drawable, the
        // ripple is not clipped to the child's shape.
        setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(40, 0, 0, 0)), null, null));
    }

    /**
     * The wrapped view: the first child of this layout, or null while it has none.
     */
    public View getChildView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The ripple follows the pressed state of the wrapped child, which takes the touches.
        View child = getChildView();
        if (child != null && getForeground() != null) {
            getForeground().setState(child.getDrawableState());
        }
    }

    @Override
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        // Only the first child drives the ripple. State changes from any other child go to super
        // and nothing more.
        if (child == getChildView() && getForeground() != null) {
            getForeground().setState(child.getDrawableState());
            invalidate();
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (getForeground() != null) {
            // Passing the hotspot on makes the ripple spread from the touch point instead of from
            // the centre.
            getForeground().setHotspot(x, y);
        }
    }
}
