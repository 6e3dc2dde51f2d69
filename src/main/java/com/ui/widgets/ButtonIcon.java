/*
 * Builds a vertical, centred tile that reacts to taps. Every constructor runs the same setup, so a
 * tile created in code and one inflated from a layout behave alike.
 */
package com.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A clickable tile holding an icon over a caption (the children come from the layout), with a
 * touch ripple.
 */
public class ButtonIcon extends LinearLayout {

    public ButtonIcon(Context context) {
        super(context);
        init();
    }

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Without the clickable and focusable flags, the tile would not take taps or focus, and
        // the ripple would never get a pressed state to draw.
        setClickable(true);
        setFocusable(true);
        // The ripple is the foreground, so it draws over the icon and caption and leaves any
        // layout background in place. Black at alpha 40 of 255 gives a faint grey press.
        setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(40, 0, 0, 0)), null, null));
    }
}
