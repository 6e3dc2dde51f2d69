/*
 * Text input layout that draws its own label above the field and its own error line below it, in
 * place of the built-in label and error text. The constructor reads required, labelEnabled and
 * labelText from XML attributes, builds both TextViews and applies the font. setLabel marks
 * required labels with a red asterisk, and setError recolors the label and box and shows or hides
 * the error line. The built-in error switch is turned into a no-op.
 */
package com.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrovik.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

public class LabeledTextInputLayout extends TextInputLayout {

    /**
     * Built from the same XML attributes in the constructor, and returned by getEditText only when
     * the layout has no edit text of its own.
     */
    private final TextInputEditText editText;
    private final TextView labelView, errorView;
    /**
     * Holds the label text without the asterisk that setLabel adds for required fields.
     */
    private String label;
    private boolean labelEnabled, required;

    public LabeledTextInputLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Recycled in the finally block so the attribute array is released even if building the
        // views throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabeledTextInputLayout, 0, 0);
        try {

            labelView = new TextView(context);
            labelView.setTextSize(14.2f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                labelView.setLineHeight(20);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // These params, with 3dp top and bottom margins, are shared by labelView and
            // errorView, so changing them affects both views.
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.spacing_3dp), 0, getResources().getDimensionPixelSize(R.dimen.spacing_3dp));
            labelView.setLayoutParams(layoutParams);

            addView(labelView, 0);

            editText = new TextInputEditText(context, attrs);

            boolean required = typedArray.getBoolean(R.styleable.LabeledTextInputLayout_required, false);
            boolean labelEnabled = typedArray.getBoolean(R.styleable.LabeledTextInputLayout_labelEnabled, true);
            // A missing labelText attribute becomes an empty string, which keeps label.length() in
            // setLabel from failing.
            String label = typedArray.getString(R.styleable.LabeledTextInputLayout_labelText) != null ? typedArray.getString(R.styleable.LabeledTextInputLayout_labelText) : "";

            setLabel(label, required);
            setLabelEnabled(labelEnabled);

            errorView = new TextView(context);
            errorView.setTextSize(14f);
            errorView.setLayoutParams(layoutParams);
            addView(errorView);
            errorView.setVisibility(GONE);

            editText.setTypeface(ResourcesCompat.getFont(context, R.font.nunito_sans), Typeface.NORMAL);
            labelView.setTypeface(ResourcesCompat.getFont(context, R.font.nunito_sans), Typeface.BOLD);
            errorView.setTypeface(ResourcesCompat.getFont(context, R.font.nunito_sans), Typeface.NORMAL);

        } finally {
            typedArray.recycle();
        }
    }

    public void setLabel(String label, boolean required) {
        this.label = label;
        this.required = required;
        if (required) {
            String str = label + "*";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan color = new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_06));
            // For the label "Name" the text is "Name*" and the span covers 4 to 5, so only the
            // asterisk turns red.
            spannableString.setSpan(color, label.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelView.setText(spannableString);
        } else {
            labelView.setText(label);
        }
    }

    @Override
    public EditText getEditText() {
        return super.getEditText() == null ? editText : super.getEditText();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        errorView.setText(error);
        if (error == null) {
            labelView.setTextColor(getContext().getResources().getColor(R.color.neutral_10));
            setBoxStrokeColorStateList(ContextCompat.getColorStateList(getContext(), R.color.text_input_layout_stroke_color));
            setBoxBackgroundColor(-1);
            errorView.setVisibility(GONE);
        } else {
            labelView.setTextColor(getContext().getResources().getColor(R.color.red_06));
            setBoxBackgroundColor(getContext().getResources().getColor(R.color.red_01));
            setBoxStrokeColor(getContext().getResources().getColor(R.color.red_06));
            errorView.setTextColor(getContext().getResources().getColor(R.color.red_06));
            errorView.setVisibility(VISIBLE);
        }
    }

    /**
     * Left empty so that enabling or disabling the built-in error area has no effect; errors
     * appear only through setError.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        // nothing to do
    }

    public void setLabelEnabled(boolean enabled) {
        this.labelEnabled = enabled;
        if (enabled) {
            labelView.setVisibility(VISIBLE);
        } else {
            labelView.setVisibility(GONE);
        }
    }
}
