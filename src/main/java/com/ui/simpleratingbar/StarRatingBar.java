/*
 * Row of five star buttons inflated from a layout, where tapping a star selects it and every star
 * before it. Each click handler stores the zero-based position in rating and tints the stars up to
 * that position. It tells the listener the one-based rating only when that rating differs from the
 * previous one.
 */
package com.ui.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torrovik.user.R;

import java.util.ArrayList;
import java.util.List;

public class StarRatingBar extends LinearLayout {

    private final List<ImageButton> starButtons = new ArrayList<>();
    /**
     * -1 means no star is chosen yet, so the first tap on any star always notifies the listener.
     */
    private int rating = -1;
    private OnRatingChangeListener ratingChangeListener;

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        for (int i = 0; i < 5; i++) {

            ImageButton button = createStarButton(context);
            starButtons.add(button);

            final int position = i;
            button.setOnClickListener(v -> {
                // Tapping the third star (position 2) reports 3; tapping it again reports nothing
                // but still reapplies the tints.
                if (rating != position && ratingChangeListener != null) {
                    ratingChangeListener.onRatingChanged(position + 1);
                }
                rating = position;
                for (ImageButton btn : starButtons) {
                    if (starButtons.indexOf(btn) <= rating) {
                        btn.setColorFilter(context.getResources().getColor(R.color.secondary_06));
                    } else {
                        btn.setColorFilter(context.getResources().getColor(R.color.neutral_02));
                    }
                }
            });

            addView(button);
        }
    }

    private ImageButton createStarButton(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the constructor adds the button itself with addView.
        ImageButton button = (ImageButton) inflater.inflate(R.layout.button_rating_star, this, false);
        button.setColorFilter(context.getResources().getColor(R.color.neutral_02));
        return button;
    }

    public void setRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int newRating);
    }
}
