package com.zenvitor.files;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on a field that must not be typed into (no focus, no cursor, no keyboard)
 * and turns the lifted finger into a click, so the field's click listener is the only way in.
 */
public class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A click happens once per gesture, on lift. Returning true for every action keeps focus,
        // cursor and keyboard away.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return true;
    }
}
