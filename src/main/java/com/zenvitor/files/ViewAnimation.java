package com.zenvitor.files;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays one view animation resource on a view, with the given duration in milliseconds. With
 * fillAfter set, the view keeps the animation's end state. The view's visibility is left as the
 * caller set it.
 */
public class ViewAnimation {

    private final View view;
    private final Context context;
    private final int animationRes;
    private final int duration;
    private final boolean fillAfter;

    public ViewAnimation(View view, Context context, int animationRes, int duration, boolean fillAfter) {
        this.view = view;
        this.context = context;
        this.animationRes = animationRes;
        this.duration = duration;
        this.fillAfter = fillAfter;
    }

    public void start() {
        // A null view makes start a no-op. The animation is not even loaded.
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, animationRes);
        // The given duration replaces the one in the resource. fillAfter decides whether the view
        // snaps back when the animation ends.
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        view.startAnimation(animation);
    }
}
