/*
 * Does all its work in the constructor and keeps no state, so an instance is created only for its
 * effect on the view. The five-argument constructor delegates with isSelectable false, and
 * createDrawable builds each rounded rectangle.
 */
package com.ui;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Paints a rounded background on a view: a fill colour, a corner radius and a stroke. With
 * isSelectable the pressed and selected states are filled with the stroke colour.
 */
public class CreateRoundedView {

    public CreateRoundedView(int backgroundColor, int cornerRadius, int strokeWidth, int strokeColor, View view) {
        this(backgroundColor, cornerRadius, strokeWidth, strokeColor, view, false);
    }

    public CreateRoundedView(int backgroundColor, int cornerRadius, int strokeWidth, int strokeColor, View view, boolean isSelectable) {
        // A null view makes the whole call a no-op.
        if (view == null) {
            return;
        }
        GradientDrawable normal = createDrawable(backgroundColor, cornerRadius, strokeWidth, strokeColor);
        if (isSelectable) {
            GradientDrawable active = createDrawable(strokeColor, cornerRadius, strokeWidth, strokeColor);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, active);
            states.addState(new int[]{android.R.attr.state_selected}, active);
            // StateListDrawable uses the first state set that matches, and the empty set matches
            // every state. It must therefore stay last, or the pressed and selected fills would
            // never show.
            states.addState(new int[]{}, normal);
            view.setBackground(states);
        } else {
            view.setBackground(normal);
        }
    }

    /**
     * cornerRadius and strokeWidth are used as pixel values. A width of 0 or less leaves the shape
     * without a border.
     */
    private static GradientDrawable createDrawable(int color, int cornerRadius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
